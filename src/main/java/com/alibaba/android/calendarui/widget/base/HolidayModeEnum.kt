/*
 * Marks a day as work, rest or neither, each with its string code.
 */
package com.alibaba.android.calendarui.widget.base

enum class HolidayModeEnum(
    val value: String
) {
    WORK("work"), REST("rest"), NONE("none");
}

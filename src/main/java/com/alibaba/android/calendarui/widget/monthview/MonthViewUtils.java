/*
 * Declares a final class with no members or constructors of its own.
 */
package com.alibaba.android.calendarui.widget.monthview;

public final class MonthViewUtils {}

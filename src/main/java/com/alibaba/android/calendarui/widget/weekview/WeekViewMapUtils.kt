/*
 * Reads a map entry and casts it, unchecked, to the type the caller asks for.
 */
package com.alibaba.android.calendarui.widget.weekview

@Suppress("UNCHECKED_CAST")
fun <T> Map<String, *>.getMapValue(key: String): T = this[key] as T

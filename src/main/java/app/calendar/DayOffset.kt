/*
 * Int wrapper type. minusMillis subtracts its value as milliseconds.
 */
package app.calendar

@JvmInline
internal value class DayOffset(val value: Int)

/*
 * Int wrapper type. It is usually represented as a plain Int at runtime.
 */
package app.calendar

@JvmInline
internal value class DayIndex(val value: Int)

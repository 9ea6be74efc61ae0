/*
 * Mutable start and end times that fillCache changes in place.
 */
package calendar.data

class TimePeriod(var start: Long, var end: Long)

/*
 * Read-only value holder for an event's timing, reminder, attendee and all-day settings.
 */
package calendar.params

class EventParams(
        val startMillis: Long,
        val endMillis: Long,
        val reminderMillis: Long,
        val attendeeCount: Int,
        val allDay: Boolean
)

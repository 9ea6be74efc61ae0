package app.calendar.ui

import app.calendar.EventCallback

/**
 * Receives range start and end notifications without acting on them.
 */
class DateRangeCallback : EventCallback() {
    override fun onEventStart(begin: Long, end: Long) {
        // nothing to do
    }

    override fun onEventEnd(begin: Long, end: Long) {
        // nothing to do
    }
}

/*
 * Overridable per-day hooks for labels and render and selection events. The defaults do nothing
 * and report no decoration.
 */
package app.calendar

import java.util.Calendar

open class DayDecorator {

    open fun getDateLabel(date: Calendar): String {
        return ""
    }

    open fun hasDecoration(): Boolean {
        return false
    }

    open fun onDayRendered(date: Calendar) {
    }

    open fun onDateSelected(date: Calendar) {
    }

}

/*
 * Computes the millis span fetched for a month view. The span runs from the first grid date of the
 * previous month to the last grid date of the next month, and each end falls back to the current
 * month's grid, which must exist.
 */
package com.alibaba.android.calendarui.widget.monthview

import java.util.Calendar

class MonthEventRangeHelper {
    companion object {
        fun getEventRange(year: Int, month: Int, cache: MonthDataCache): Pair<Long, Long> {
            val monthRange = cache.getMonthRange(year, month)
            val safeMonthRange = monthRange
                ?: throw RuntimeException("fetch month view data out of range")
            val start = findPreviousMonthStart(year, month, cache) ?: safeMonthRange.first
            val end = findNextMonthEnd(year, month, cache) ?: safeMonthRange.second
            return Pair(start.timeInMillis, end.timeInMillis)
        }

        private fun findPreviousMonthStart(year: Int, month: Int, cache: MonthDataCache): Calendar? {
            var offset = 1
            // Tries month - 1 first, then the month itself; month - 1 may be -1, which a lenient
            // Calendar reads as December of the previous year.
            while (offset >= 0) {
                val range = cache.getMonthRange(year, month - offset)
                if (range != null) return range.first
                offset--
            }
            return null
        }

        private fun findNextMonthEnd(year: Int, month: Int, cache: MonthDataCache): Calendar? {
            var offset = 1
            while (offset >= 0) {
                val range = cache.getMonthRange(year, month + offset)
                if (range != null) return range.second
                offset--
            }
            return null
        }
    }
}

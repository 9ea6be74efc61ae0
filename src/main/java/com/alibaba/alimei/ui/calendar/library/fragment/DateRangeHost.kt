/*
 * Contract for a host that supplies its fragment and takes a date, a time range, reload requests
 * and clock ticks.
 */
package com.alibaba.alimei.ui.calendar.library.fragment

import com.alibaba.mail.base.fragment.base.BaseFragment
import java.util.Calendar

interface DateRangeHost {

    fun getFragment(): BaseFragment

    fun setDate(date: Calendar)

    fun setTimeRange(startMillis: Long, endMillis: Long)

    fun reload()

    fun onTimeTick(now: Calendar)
}

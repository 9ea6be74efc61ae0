/*
 * Runs each submitted Runnable by posting it to the main handler from CalendarHolder's secondary
 * provider, so it runs later rather than inline.
 */
package com.alibaba.android.calendarui.widget.monthview

import android.os.Handler
import app.calendar.CalendarHolder
import java.util.concurrent.Executor

class MainThreadExecutor : Executor {
    private val handler: Handler = CalendarHolder.secondaryProvider.getMainHandler()
    override fun execute(command: Runnable) {
        handler.post(command)
    }
}

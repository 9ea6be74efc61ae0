/*
 * Puts a MonthView in a Robolectric activity and gives it a PagingAdapter that turns each
 * submitted string into a one-hour event at 09:00 today. It submits one title and then polls the
 * view tree until a visible TextView shows that title. Each poll sleeps in real time and then
 * advances the main looper by 500 ms, so work on other threads and delayed main-thread work both
 * get a chance to finish.
 */
package com.alibaba.android.calendarui.widget.monthview

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.calendar.CalendarHolder
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.Calendar

/** Month view: events handed to the month view's paging adapter show in today's day cell. */
@RunWith(RobolectricTestRunner::class)
@Config(application = testhost.HostApplication::class)
class MonthViewJobTest {

    private class TitleAdapter : PagingAdapter<String>() {
        override fun onCreateEntity(x: String): CalendarEvent {
            // getInstance keeps today's date and the current seconds; only the hour and minute are
            // set, so the event lies inside today's cell.
            val start = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0) }
            // Cloned so that adding the hour does not move the start Calendar as well.
            val end = (start.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, 1) }
            return CalendarEvent.Event.EventBuilder(x)
                .setId(x)
                .setTitle(x)
                .setDetailTitle(x)
                .setStartTime(start)
                .setEndTime(end)
                .build()
        }
    }

    /**
     * Walks the tree depth first. Visibility is checked on the TextView itself, not on its
     * parents, so text inside a hidden container is still collected.
     */
    private fun texts(view: View, out: MutableList<String>) {
        if (view is TextView && view.visibility == View.VISIBLE) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    @Test
    fun submittedEventsAppearInTheMonthGrid() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        CalendarHolder.application = activity.application
        val monthView = MonthView(activity, null)
        activity.setContentView(monthView)
        val adapter = TitleAdapter()
        monthView.setAdapter(adapter)
        // Submitted after setAdapter; onCreateEntity turns the string into the event.
        adapter.submitList(listOf("Design review"))

        val found = mutableListOf<String>()
        // Up to 50 polls, about 1 s of real sleep and 25 s of looper time, stopping at the first
        // poll that finds the title.
        for (i in 0 until 50) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            found.clear()
            texts(monthView, found)
            if (found.contains("Design review")) break
        }
        // The message lists what was found, showing what the grid drew instead.
        assertTrue("texts in the grid: $found", found.contains("Design review"))
    }
}

/*
 * Builds its whole layout in code: a top bar with a title and six buttons over a frame that stacks
 * the week view, the month view and the calendar list. onViewCreated creates the presenter and
 * hands its adapters to the two views; showMode then leaves exactly one of them visible. setDate,
 * setTimeRange, reload and onTimeTick move both views, retitle the bar and redraw. A refresh
 * flagged with setPendingRefresh waits for the next onTabSelected, while refresh and
 * onRestoreState go to the presenter at once.
 */
package com.alibaba.alimei.ui.calendar.library.fragment

import android.os.Bundle
import android.text.format.DateUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.contact.callback.ViewContainer
import app.calendar.ui.applyOneDayStyle
import app.calendar.ui.applyThreeDayStyle
import calendar.data.CalendarDataCenter
import calendar.data.EventNavigation
import com.alibaba.alimei.ui.calendar.library.fragment.base.CalendarBaseFragment
import com.alibaba.alimei.ui.calendar.library.widget.CalendarMenuView
import com.alibaba.android.calendarui.widget.monthview.MonthView
import com.alibaba.android.calendarui.widget.weekview.WeekView
import com.alibaba.mail.base.fragment.base.BaseFragment
import java.util.Calendar

/**
 * The main screen's Calendar tab: a day, three-day or week view ([WeekView]) or the month view
 * ([MonthView]), fed by [AllInOnePresenter]; the mode the user picks is kept by the presenter.
 * "☰" shows the calendar list ([CalendarMenuView]), where a calendar's events are shown or hidden.
 */
class AllInOneFragment : CalendarBaseFragment(), DateRangeHost, ViewContainer {

    private var listener: VisibilityListener? = null
    private var presenter: AllInOnePresenter? = null
    private var weekView: WeekView? = null
    private var monthView: MonthView? = null
    private var calendarList: CalendarMenuView? = null
    private var titleView: TextView? = null
    private var topBar: View? = null
    private var rootView: View? = null
    /**
     * Set through setPendingRefresh; consumed and cleared by the next onTabSelected, which then
     * refreshes once.
     */
    private var pendingRefresh = false

    fun setListener(listener: VisibilityListener?) {
        this.listener = listener
    }

    /**
     * The calendar list is added to the frame last, so when shown it draws over whichever of the
     * week or month view is visible.
     */
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val bar = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
        val title = TextView(context).apply { textSize = 17f; isSingleLine = true }
        bar.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        fun button(label: String, action: () -> Unit) {
            bar.addView(Button(context).apply { text = label; isAllCaps = false; minWidth = 0; minimumWidth = 0; setOnClickListener { action() } })
        }
        button("1") { switchMode(MODE_DAY) }
        button("3") { switchMode(MODE_THREE_DAYS) }
        button("7") { switchMode(MODE_WEEK) }
        button("31") { switchMode(MODE_MONTH) }
        button("\u2630") { toggleCalendarList() }
        // Creates an event starting at the next hour through EventNavigation, passing
        // "calendar_tab" along.
        button("+") { EventNavigation.createEventAt(activity, CalendarDataCenter.getNextHourMillis(), "calendar_tab") }
        root.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val frame = FrameLayout(context)
        val week = WeekView(context)
        val month = MonthView(context, null)
        frame.addView(week, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        frame.addView(month, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val calendars = CalendarMenuView(context).apply { visibility = View.GONE }
        frame.addView(calendars)
        root.addView(frame, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        calendarList = calendars
        weekView = week
        monthView = month
        titleView = title
        topBar = bar
        rootView = root
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val presenter = AllInOnePresenter(this)
        this.presenter = presenter
        presenter.create()
        // The week and month views report their range as the adapter is set: after create() binds the listeners.
        weekView?.adapter = presenter.editorState
        monthView?.setAdapter(presenter.host)
        // Applies the mode the presenter holds, so a recreated view comes back in the last chosen
        // mode.
        showMode(presenter.mode)
        listener?.onShow()
    }

    override fun onDestroyView() {
        // The presenter is destroyed and dropped before the view goes, so later refresh,
        // switchMode or onRestoreState calls do nothing until the next onViewCreated.
        presenter?.destroy()
        presenter = null
        super.onDestroyView()
    }

    /** The calendar list over the views: shown with the calendars' current state; hiding it saves what was toggled. */
    private fun toggleCalendarList() {
        val list = calendarList ?: return
        // Visible: save the toggles, then hide. Hidden: reload the calendars' state, then show.
        // The next line reads visibility again after the save or refresh.
        if (list.visibility == View.VISIBLE) list.saveVisibility() else list.refresh()
        list.visibility = if (list.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    private fun switchMode(mode: Int) {
        val presenter = presenter ?: return
        // Stored in the presenter first, so onViewCreated restores it when the view is rebuilt.
        presenter.mode = mode
        showMode(mode)
    }

    private fun showMode(mode: Int) {
        val week = weekView ?: return
        val month = monthView ?: return
        month.visibility = if (mode == MODE_MONTH) View.VISIBLE else View.GONE
        week.visibility = if (mode == MODE_MONTH) View.GONE else View.VISIBLE
        // Any mode but the three named here, MODE_WEEK included, gets seven visible days; month
        // mode reloads the month view instead of styling the week view.
        when (mode) {
            MODE_DAY -> applyOneDayStyle(week)
            MODE_THREE_DAYS -> applyThreeDayStyle(week)
            MODE_MONTH -> month.reload()
            else -> week.setNumberOfVisibleDays(7)
        }
    }

    /** The tab became the current page. */
    fun onTabSelected() {
        listener?.onHide()
        // Cleared before refreshing, so a later selection without a new flag does not refresh
        // again.
        if (pendingRefresh) {
            pendingRefresh = false
            refresh()
        }
    }

    override fun onPageShown() {
        super.onPageShown()
        listener?.onHide()
    }

    /** Back from another screen: the events may have changed there. */
    fun onRestoreState() {
        presenter?.refresh()
    }

    fun setPendingRefresh(pending: Boolean) {
        pendingRefresh = pending
    }

    override fun getFragment(): BaseFragment = this

    override fun setDate(date: Calendar) {
        // Both views move to the date whichever is visible, so switching mode keeps the place.
        weekView?.goToDate(date)
        monthView?.moveToDate(date)
    }

    override fun setTimeRange(startMillis: Long, endMillis: Long) {
        val context = context ?: return
        // maxOf keeps the range from running backwards; FORMAT_NO_YEAR drops the year from the
        // title.
        titleView?.text = DateUtils.formatDateRange(context, startMillis, maxOf(startMillis, endMillis),
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR)
    }

    override fun reload() {
        weekView?.invalidate()
        monthView?.reload()
    }

    override fun onTimeTick(now: Calendar) {
        // Only the week view is redrawn on a time tick; the month view is left as is.
        weekView?.invalidate()
    }

    override fun getTopView(): View? = topBar

    override fun getBottomView(): View? = null

    override fun refresh() {
        presenter?.refresh()
    }

    override fun getContentView(): View? = rootView

    companion object {
        /**
         * Mode values stored in the presenter; showMode treats any value but DAY, THREE_DAYS and
         * MONTH as a week.
         */
        const val MODE_WEEK = 100
        const val MODE_THREE_DAYS = 101
        const val MODE_DAY = 102
        const val MODE_MONTH = 103
    }
}

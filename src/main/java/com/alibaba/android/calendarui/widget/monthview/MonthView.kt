/*
 * Month calendar view that inflates a week-day bar and a paging month grid. The parts share one
 * parsed style object and one DayFilter helper. Tapping a day takes that day's chips from the
 * adapter cache, hands them to the helper's day popup and reports the time to the select listener.
 * Selecting a page loads that month's range on a paging adapter. Helper changes and scroll pauses
 * become delayed refreshes on a shared handler, so a burst of them collapses into one run. The
 * view needs an Activity context, and setAdapter links the adapter back to this view.
 */
package com.alibaba.android.calendarui.widget.monthview

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import app.calendar.CalendarHolder
import app.calendar.startOfDay
import calendarui.R
import com.alibaba.android.calendarui.widget.base.RecordPoint
import java.util.Calendar
import java.util.Collections

class MonthView constructor(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs), OnStateChangeListener {

    companion object {
        private fun handleItemClick(owner: MonthView, activity: Activity, view: View, calendar: Calendar) {
            // Chips are looked up by the day's start, so any time of day on the tapped date gives
            // the same chips. A missing adapter or cache gives an empty list.
            val list: List<MonthEventChip> = owner.getAdapter()?.monthEventChipsCache?.getChips(Collections.singletonList(calendar.startOfDay)) ?: ArrayList<MonthEventChip>()
            if (CalendarHolder.primaryProvider.isTodoEnabled()) {
                val resultList = ArrayList<MonthEventChip>();
                resultList.addAll(list.filter { it.event.aggregatedId == null });
                owner.getAdapter()?.monthEventChipsCache?.getTodoChips("TODO_ALL_DAY_" + calendar.startOfDay.timeInMillis)?.let { resultList.addAll(it) }
                owner.eventHelper.showDayEvents(
                        activity,
                        owner.viewState.gridWidth,
                        owner.viewState.titleOffset,
                        owner.pager,
                        view,
                        calendar, resultList
                )
            } else {
                owner.eventHelper.showDayEvents(
                        activity,
                        owner.viewState.gridWidth,
                        owner.viewState.titleOffset,
                        owner.pager,
                        view,
                        calendar, list
                )
            }

            // Sends the tapped calendar's own millis, not the day start.
            owner.dateSelectListener?.onTimeSelected(calendar.timeInMillis)
        }

        /**
         * A null calendar skips the range load. The record point is sent only while the pager
         * reports touch as active.
         */
        private fun handleItemSelect(owner: MonthView, calendar: Calendar?) {
            (owner.adapter as? PagingAdapter<*>)?.also {
                if (calendar != null) {
                    it.loadPageRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH))
                }
            }
            if (owner.pager?.isTouchActive() == true) {
                CalendarHolder.eventCallback.onRecordPointClicked(RecordPoint.FULL_MONTH_VIEW_CHANGED_MONTH)
            }
        }

        /**
         * The changed flag is ignored: every helper change asks for a non-animated refresh.
         */
        private fun onHelperChanged(owner: MonthView, changed: Boolean) {
            owner.onStateChanged(false)
        }

        private fun notifyPagerUpdate(owner: MonthView) {
            owner.pager?.refreshChildViews()
        }

        private fun refreshCurrentPage(owner: MonthView) {
            owner.pager?.refresh(CalendarBaseMonthViewPager.REFRESH_MODE.CURRENT_PAGE)
        }
    }

    /**
     * Parsed once from the XML attributes and shared by the pager, week-day bar, helper and
     * adapter. The setters below change it in place.
     */
    private val viewState: MonthViewStyle = MonthViewAttrs.parse(context, attrs)

    private val eventHelper = DayFilter(viewState)

    /**
     * A single instance, so onStateChanged can remove the pending run before posting it again.
     */
    private val refreshTask = Runnable {
        refreshCurrentPage(this);
    }

    private var pager: CalendarMonthViewPager? = null
    private var weekDayBar: MonthViewCalendarWeekDayBar? = null
    private var adapter: MonthViewAdapter<*>? = null
    private var dateSelectListener: OnTimeSelectListener? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    /**
     * The layout is attached to this view before the init methods look up its children. A
     * non-Activity context throws, because initPager and the click popup take an Activity.
     */
    init {
        if (context is Activity) {
            LayoutInflater.from(context).inflate(R.layout.month_view, this, true)
            initWeekDayBar()
            initPager(context)
        } else {
            throw RuntimeException("MonthView should be used in Activity")
        }
    }

    private fun initPager(activity: Activity) {
        pager = findViewById(R.id.month_view_pager);
        pager?.initialize(viewState, eventHelper, Calendar.getInstance())
        eventHelper.setStateChangeListener { changed ->
            onHelperChanged(this, changed);
        };
        pager?.setOnItemClickListener { view, calendar ->
            handleItemClick(this, activity, view, calendar)
        }
        pager?.setOnItemSelectListener { calendar ->
            handleItemSelect(this, calendar);
        }

        // Refreshes the pages once scrolling has paused for 300 ms
        val notifyTask = Runnable {
            notifyPagerUpdate(this);
        }

        // reload runs initPager again. Removing the earlier scroll listener keeps only one, so
        // each reload does not stack another handler.
        pageChangeListener?.let { pager?.removeOnPageChangeListener(it) }
        val listener = object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Each scroll callback restarts the countdown. For example, scroll events at 0,
                // 100 and 250 ms give one notifyPagerUpdate at about 550 ms.
                pager?.resetChildViews();
                CalendarHolder.secondaryProvider.getHandler().removeCallbacks(notifyTask);
                CalendarHolder.secondaryProvider.getHandler().postDelayed(notifyTask, 300);
            }
        }
        pageChangeListener = listener
        pager?.addOnPageChangeListener(listener)
    }


    private fun initWeekDayBar() {
        weekDayBar = findViewById(R.id.week_day_bar);
        weekDayBar?.bindAttrs(viewState)
    }

    /**
     * The adapter is stored both here and in the style, where the pager's pages can reach it. A
     * PagingAdapter gets the current year and zero-based Calendar.MONTH, for example 0 for
     * January.
     */
    private fun setAdapterInternal(adapter: MonthViewAdapter<*>?) {
        this.adapter = adapter;
        viewState.adapter = adapter
        adapter?.setMonthView(this);
        if (this.adapter is PagingAdapter<*>) {
            val c = Calendar.getInstance();
            (this.adapter as PagingAdapter<*>).loadPageRange(c.get(Calendar.YEAR), c.get(Calendar.MONTH))
        }
    }

    /**
     * Any queued refresh is removed first, so at most one is pending. Animated changes wait 200
     * ms; for example, calls at 0 and 50 ms give one refresh at about 250 ms. Other changes are
     * posted at once.
     */
    override fun onStateChanged(animated: Boolean) {
        CalendarHolder.secondaryProvider.getHandler().removeCallbacks(refreshTask);
        if (animated) {
            CalendarHolder.secondaryProvider.getHandler().postDelayed(refreshTask, 200)
        } else {
            CalendarHolder.secondaryProvider.getHandler().post(refreshTask)
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // A null configuration skips the resize.
        newConfig ?: return;
        refreshSize()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Each pass stores the size bits of the incoming specs in the style, whatever their
        // measure mode.
        viewState.setSize(
                View.MeasureSpec.getSize(View.MeasureSpec.makeMeasureSpec(widthMeasureSpec, View.MeasureSpec.EXACTLY)),
                View.MeasureSpec.getSize(View.MeasureSpec.makeMeasureSpec(heightMeasureSpec, View.MeasureSpec.EXACTLY))
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewState.setSize(w, h)
        // The new size is stored first, so pages rebuilt by the adapter read it.
        pager?.adapter?.notifyDataSetChanged();
    }

    fun refreshSize() {
        // Uses the whole display size, not this view's bounds, until the next measure or size
        // change writes over it.
        viewState.setSize(context.resources.displayMetrics.widthPixels, context.resources.displayMetrics.heightPixels)
        pager?.adapter?.notifyDataSetChanged()
    }

    fun reload() {
        weekDayBar?.bindAttrs(viewState)
        // Calls pager initialize again with the current date and swaps in the listeners once more.
        initPager(context as Activity)
    }

    fun getAdapter(): MonthViewAdapter<*>? {
        return adapter
    }

    fun setAdapter(adapter: MonthViewAdapter<*>?) {
        setAdapterInternal(adapter)
    }

    fun getSelectedDate(): Calendar? {
        return pager?.selectedCalendar
    }

    fun goToToday() {
        pager?.selectCalendar(Calendar.getInstance(), true);
    }

    fun moveToDate(calendar: Calendar) {
        pager?.selectCalendar(calendar, true);
    }

    fun setOnPageChangePreLoadListener(onPageChangePreLoadListener: CalendarMonthViewPager.OnPageChangePreLoadListener) {
        this.pager?.setOnPageChangePreLoadListener(onPageChangePreLoadListener)
    }


    fun getViewState(): MonthViewStyle {
        return viewState;
    }

    fun setMonthShowTodayText(showTodayText: Boolean) {
        // Only writes the shared style; this method asks for no refresh, and the same holds for
        // the week-start setter.
        viewState.monthShowTodayText = showTodayText
    }

    fun getMonthShowTodayText(): Boolean {
        return viewState.monthShowTodayText
    }

    fun setWeekStartDayDescription(value: String) {
        viewState.weekStartDay = value
    }

    fun getWeekStartDayDescription(): String {
        return viewState.weekStartDay;
    }

}

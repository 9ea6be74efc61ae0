/*
 * Month pager that shows one MonthView2 per page over a fixed range of 144 pages, where page 72
 * holds the month of the initial date and each other page is shifted from it by one month per
 * position. initialize must run first: it builds the day view factory, installs the page-change
 * listener and sets the adapter. The adapter reuses pooled MonthView2 instances where it can and
 * keys live ones by position in pageViews. It binds each page with selectedCalendar. Picking a day
 * inside a page, or swiping to another page, updates selectedCalendar, notifies the outer listener
 * and rebinds the current page through refresh.
 */
package com.alibaba.android.calendarui.widget.monthview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.calendar.CalendarHolder;

import java.util.Calendar;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class CalendarBaseMonthViewPager extends MotionTrackFixedViewPager {
    /**
     * Selects which attached pages refresh rebinds: the current one, every one but the current
     * one, or all of them.
     */
    public enum REFRESH_MODE {
        CURRENT_PAGE,
        OTHER_PAGES,
        ALL_PAGES
    }

    /**
     * Live pages keyed by adapter position; the Integer key is also the object that
     * instantiateItem hands back to the ViewPager.
     */
    private final Map<Integer, MonthView2> pageViews = new HashMap<>();
    /**
     * Pool of page views removed by destroyItem, taken from the front by getOrCreatePageView
     * before a new view is built.
     */
    private final Deque<MonthView2> recycledViews = new LinkedList<>();
    private final int centerPosition;
    private final boolean pageLoopEnabled;
    /**
     * Position of the selected page, assigned only in onPageSelected.
     */
    private int currentPosition;
    private MonthView2.OnItemClickListener onItemClickListener;
    private MonthView2.OnItemSelectListener onItemSelectListener;
    private MonthViewStyle attrs;
    private MonthDayViewFactory dayViewFactory;
    private Calendar initialCalendar;
    private Calendar selectedCalendar;
    private OnPageChangeListener pageChangeListener;

    public CalendarBaseMonthViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With 144 pages, pages 0..143 cover 72 months before through 71 months after the initial
        // month.
        this.centerPosition = 72;
        this.pageLoopEnabled = false;
    }

    private void setupPageChangeListener() {
        if (pageChangeListener != null) {
            // Removing the earlier listener keeps repeated initialize calls from stacking page
            // handlers.
            removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int p) {
                super.onPageSelected(p);
                currentPosition = p;
                MonthView2 monthView = pageViews.get(currentPosition);
                if (monthView != null) {
                    // findDisplayDate picks a date on the new page, which replaces the selection
                    // only when it is in a different month from the old one, so the selection
                    // follows the visible month.
                    Calendar newSelection = monthView.findDisplayDate(selectedCalendar);
                    if (!CalendarHolder.getSecondaryProviderValue().isSameMonth(newSelection, selectedCalendar)) {
                        selectedCalendar = newSelection;
                    }
                    // The listener, the day decorator and the subclass hook all run after
                    // selectedCalendar is updated, so each sees the date for the newly shown
                    // month.
                    if (onItemSelectListener != null) {
                        onItemSelectListener.onItemSelected(selectedCalendar);
                    }

                    refresh(REFRESH_MODE.CURRENT_PAGE);

                    CalendarHolder.getDayDecoratorValue().onDateSelected(selectedCalendar);
                    onCalendarPageSelected(selectedCalendar);
                }
            }
        };
        addOnPageChangeListener(pageChangeListener);
    }

    protected abstract void onCalendarPageSelected(Calendar calendar);

    private void setInitialCalendar(Calendar calendar) {
        this.initialCalendar = calendar;
        // Both fields start as the same Calendar object; later selections replace selectedCalendar
        // by reference, while initialCalendar stays the anchor for page offsets.
        this.selectedCalendar = initialCalendar;
        setAdapter(new PagerAdapter() {

            private MonthView2 getOrCreatePageView(Context context) {
                MonthView2 monthView;
                // Pooled views already carry the listeners and day view factory set below, because
                // every pooled view was first built here, so those are attached only once per
                // view.
                if (!recycledViews.isEmpty() && recycledViews.getFirst() != null) {
                    monthView = recycledViews.removeFirst();
                } else {
                    monthView = new MonthView2(context, attrs);
                    monthView.setOnItemSelectListener(new MonthView2.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(Calendar calendar) {
                            if (onItemSelectListener != null) {
                                onItemSelectListener.onItemSelected(calendar);
                            }
                            // A day picked inside a page becomes the selection without moving
                            // pages, since toRefreshOthers is false.
                            selectCalendar(calendar, false);
                        }
                    });
                    monthView.setOnItemClickListener(new MonthView2.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, Calendar calendar) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(view, calendar);
                            }
                        }
                    });

                    monthView.setICalendarDayViewAdapter(dayViewFactory);
                }

                return monthView;
            }

            // Position 74 gives the initial date plus two months and position 70 gives it minus
            // two; Calendar.add rolls the year and clamps the day, so day 31 moved into a 30-day
            // month becomes 30. The time of day is the moment of the call.
            private Calendar pageCalendar(int position) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(initialCalendar.get(Calendar.YEAR), initialCalendar.get(Calendar.MONTH), initialCalendar.get(Calendar.DAY_OF_MONTH));
                calendar.add(Calendar.MONTH, position - centerPosition);

                return calendar;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // object is the Integer position from instantiateItem, so it looks up the page
                // directly; the view goes back to the pool before its map entry is dropped.
                container.removeView(pageViews.get(object));
                recycledViews.addLast(pageViews.get(object));
                pageViews.remove(object);
            }

            @Override
            public int getItemPosition(Object object) {
                int p = 0;
                if (object instanceof Integer) {
                    p = (Integer) object;
                }

                // Only the current page reports unchanged, so after notifyDataSetChanged the
                // ViewPager destroys and re-creates the other pages.
                return (p == currentPosition) ? POSITION_UNCHANGED : POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                MonthView2 monthView = getOrCreatePageView(container.getContext());
                Calendar calendar = pageCalendar(position);
                // Data is set only when the style has an adapter; the month's days come from its
                // month event range cache, keyed by year and zero-based month.
                if (attrs.getAdapter() != null) {
                    List<Calendar> events = attrs.getAdapter().getMonthEventRangeCache().getMonthDays(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
                    monthView.setData(selectedCalendar, calendar, events, CalendarBaseMonthViewPager.this);
                }
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The position is kept both as the view tag and as the pageViews key returned to
                // the ViewPager.
                monthView.setTag(position);
                container.addView(monthView, lp);
                pageViews.put(position, monthView);

                return position;
            }

            @Override
            public int getCount() {
                return 144;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == pageViews.get(object);
            }
        });
        // Jumps straight to the initial month without animation.
        setCurrentItem(centerPosition, false);
        // One page is kept alive on each side of the current page.
        setOffscreenPageLimit(1);
    }

    /**
     * update detail month view content with selected calendar
     *
     * @param calendar the calendar to select
     * @param toRefreshOthers whether to switch to the page of the calendar's month
     */
    public void selectCalendar(Calendar calendar, boolean toRefreshOthers) {
        int dMonth = 0;
        if (toRefreshOthers) {
            // The month difference is taken against the old selection before it is overwritten; a
            // non-zero result scrolls that many pages from currentPosition, with animation.
            dMonth = CalendarHolder.getSecondaryProviderValue().monthDifference(selectedCalendar, calendar);
        }
        selectedCalendar = calendar;

        // The current page is rebound before any scroll; a page reached by the scroll is bound
        // later by onPageSelected.
        refresh(REFRESH_MODE.CURRENT_PAGE);

        if (dMonth != 0) {
            setCurrentItem(currentPosition + dMonth, true);
        }
    }

    public void refreshChildViews() {
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = this.getChildAt(i);
            if (view instanceof MonthView2) {
                ((MonthView2) view).hideTitle();
            }
        }
    }

    public void resetChildViews() {
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = this.getChildAt(i);
            if (view instanceof MonthView2) {
                ((MonthView2) view).bindTitle();
            }
        }
    }

    /**
     * initialize calendar with given params
     *
     * @param attrs        monthview attrs
     * @param dayFilter    calendar day filter
     * @param initialDate  initial date
     */
    public void initialize(MonthViewStyle attrs, DayFilter dayFilter, Calendar initialDate) {
        // Fails fast because the day view factory is built on the Activity.
        if (!(getContext() instanceof Activity)) {
            throw new RuntimeException("CalendarMonthViewPager should be used in Activity");
        }
        this.attrs = attrs;
        // The factory must exist before the adapter is set, because each newly built page view
        // receives it.
        this.dayViewFactory = new MonthDayViewFactory((Activity) getContext(), this.attrs, dayFilter);
        setupPageChangeListener();
        setInitialCalendar(initialDate);
    }

    public void refresh(REFRESH_MODE mode) {

        // CURRENT_PAGE passes true as the second argument of bindDayViews, while OTHER_PAGES and
        // ALL_PAGES pass false.
        if (mode == REFRESH_MODE.CURRENT_PAGE) {
            MonthView2 currentView = pageViews.get(currentPosition);
            if (currentView != null) {
                currentView.bindDayViews(selectedCalendar, true, CalendarBaseMonthViewPager.this);
            }
        } else if (mode == REFRESH_MODE.OTHER_PAGES) {
            for (Map.Entry<Integer, MonthView2> e : pageViews.entrySet()) {
                // Skips the entry at currentPosition; the Integer key is unboxed for the
                // comparison.
                if (e != null && e.getKey() != null && e.getKey() != currentPosition) {
                    if (e.getValue() != null) {
                        e.getValue().bindDayViews(selectedCalendar, false, CalendarBaseMonthViewPager.this);
                    }
                }
            }
        } else if (mode == REFRESH_MODE.ALL_PAGES) {
            for (Map.Entry<Integer, MonthView2> e : pageViews.entrySet()) {
                if (e != null) {
                    if (e.getValue() != null) {
                        e.getValue().bindDayViews(selectedCalendar, false, CalendarBaseMonthViewPager.this);
                    }
                }
            }
        }
    }

    public Calendar getSelectedCalendar() {
        return selectedCalendar;
    }

    public void setOnItemClickListener(MonthView2.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemSelectListener(MonthView2.OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }
}

/*
 * Lays out one month as a grid inside a ViewGroup. Child 0 is a large month-number view, followed
 * by day views from a MonthDayViewFactory, plus an optional title view added by bindTitle().
 * setData() copies the day list, picks the display date with findDisplayDate(), binds day views
 * through the factory and requests layout. onMeasure and onLayout then size and place the children
 * from the shared style object, filling day cells row by row. Day taps go to the select and click
 * listeners.
 */
package com.alibaba.android.calendarui.widget.monthview;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.calendar.CalendarHolder;
import res.DefaultResIds;
import res.DimenIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthView2 extends ViewGroup {
    private TextView monthIndexView;
    private TextView titleView;
    private MonthDayViewFactory dayViewAdapter;
    private OnItemSelectListener itemSelectListener;
    private OnItemClickListener itemClickListener;
    private int currentMonthIndex;
    private Calendar currentMonth;

    /**
     * Days in grid order. setData replaces the contents, and readers copy the list while holding
     * the lock on this view before iterating.
     */
    private List<Calendar> days = new ArrayList<Calendar>();

    /**
     * Size of the title view. When the style object is enabled the first positive size is kept;
     * otherwise it is recomputed on every measure and layout.
     */
    private int cellWidth;
    private int cellHeight;

    private final boolean layoutPending = false;
    private final com.alibaba.android.calendarui.widget.monthview.MonthViewStyle dataProvider;
    public MonthView2(Context context, com.alibaba.android.calendarui.widget.monthview.MonthViewStyle dataProvider) {
        super(context);
        setWillNotDraw(false);
        this.dataProvider = dataProvider;
    }

    /**
     * Creates the month-number view once, or reuses the child with the month_index id, and sets
     * its text to the 1-based month of dateHint. Calendar.MONTH is 0-based, so March (value 2)
     * shows "3". addViewInLayout adds the view without requesting another layout. The view is
     * always left INVISIBLE here; setMonthIndexAlpha makes it visible.
     */
    private void updateMonthIndex(Calendar dateHint, CalendarBaseMonthViewPager viewPager) {
        View v = findViewById(ViewIds.month_index);
        if (v == null) {
            monthIndexView = new TextView(getContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Declaring no overlapping rendering lets alpha changes skip an offscreen buffer.
                monthIndexView.forceHasOverlappingRendering(false);
            }
            monthIndexView.setId(ViewIds.month_index);
            monthIndexView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 250);
            monthIndexView.setGravity(Gravity.CENTER);
            monthIndexView.setIncludeFontPadding(false);
            monthIndexView.setTextColor(CalendarHolder.getPrimaryProviderValue().getColor(DefaultResIds.month_index_color));
            monthIndexView.setText(String.valueOf(dateHint.get(Calendar.MONTH) + 1));

            LayoutParams indexViewParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addViewInLayout(monthIndexView, -1, indexViewParam, true);
        } else {
            monthIndexView = (TextView) v;
            monthIndexView.setText(String.valueOf(dateHint.get(Calendar.MONTH) + 1));
        }

        monthIndexView.setVisibility(View.INVISIBLE);
    }

    /**
     * 计算本月最适应显示的日期
     */
    public Calendar findDisplayDate(Calendar dateHint) {
        // Returns the in-month day whose day of month matches dateHint. Failing that, it returns
        // the last in-month day in the list, or the first day when none is in the month, or a new
        // current-time Calendar when the list is empty. For example, with dateHint on the 31st and
        // a 28-day target month, nothing matches and the 28th is returned.
        if (days == null || days.isEmpty()) {
            return Calendar.getInstance();
        }
        List<Calendar> tmpList = new ArrayList<Calendar>(days.size());
        synchronized (this) {
            tmpList.addAll(days);
        }

        Calendar result = days.get(0);
        for (Calendar day : tmpList) {
            if (day == null) {
                continue;
            }
            if (day.get(Calendar.MONTH) == currentMonthIndex) {
                if (dateHint != null && day.get(Calendar.DAY_OF_MONTH) == dateHint.get(Calendar.DAY_OF_MONTH)) {
                    return day;
                }
                result = day;
            }
        }
        return result;
    }

    public void hideTitle() {
        if (titleView == null) {
            return;
        }
        titleView.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the target month and its 0-based index, then replaces the day list with a copy of
     * days; null leaves the list empty. The title is hidden until bindTitle() shows it again.
     */
    public void setData(Calendar dateHint, Calendar targetMonth, List<Calendar> days, CalendarBaseMonthViewPager viewPager) {
        currentMonth = targetMonth;
        currentMonthIndex = targetMonth.get(Calendar.MONTH);
        this.days.clear();
        if (days != null) {
            this.days.addAll(days);
        }
        if (titleView != null) {
            titleView.setVisibility(View.INVISIBLE);
        }
        bindDayViews(findDisplayDate(dateHint), false, viewPager);
        requestLayout();
    }

    /**
     * Binds each day through the factory in list order, passing the existing child at position i +
     * 1 for reuse; it does nothing without a factory or with an empty list. A different view
     * returned by the factory is appended as a new last child, not swapped in at that position.
     * Each tap calls onItemSelected only when the day differs from dateHint, and calls onItemClick
     * every time.
     */
    public void bindDayViews(final Calendar dateHint, boolean b, CalendarBaseMonthViewPager viewPager) {
        if (dayViewAdapter == null) {
            return;
        }
        if (days == null || days.isEmpty()) {
            return;
        }
        final List<Calendar> tmpList = new ArrayList<Calendar>(days.size());
        synchronized (this) {
            tmpList.addAll(days);
        }
        updateMonthIndex(dateHint, viewPager);

        int i = 0;
        for (final Calendar day : tmpList) {
            // child 0 is the month index view
            int childIndex = i + 1;
            final View childView = getChildAt(childIndex);
            final View dayView = dayViewAdapter.getDayView(childView, this, currentMonthIndex, i, day, dateHint, b);
            if (dayView != null) {
                if (dayView != childView) {
                    ViewGroup.LayoutParams layoutParams = dayView.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    }
                    addViewInLayout(dayView, -1, layoutParams, true);
                }
                dayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!CalendarHolder.getSecondaryProviderValue().isSameDay(day, dateHint)) {
                            if (itemSelectListener != null) {
                                itemSelectListener.onItemSelected(day);
                            }
                        }
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(dayView, day);
                        }
                    }
                });
            }
            // childIndex is i + 1, so i advances by one per day and stays equal to the day's
            // position in the list.
            i = childIndex;
        }
    }

    /**
     * Creates the title view on first call, then sets its text to the formatted current month and
     * shows it. It reads currentMonth, so setData must have run first.
     */
    public void bindTitle() {
        if (titleView == null) {
            titleView = new TextView(getContext());
            titleView.setId(ViewIds.month_title);
            titleView.setBackgroundColor(CalendarHolder.getPrimaryProviderValue().getColor(DefaultResIds.month_title_bg_color));
            titleView.setGravity(Gravity.CENTER);
            titleView.setIncludeFontPadding(false);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(CalendarHolder.getPrimaryProviderValue().getColor(DefaultResIds.month_title_text_color));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CalendarHolder.getApplication().getResources().getDimensionPixelOffset(DimenIds.month_title_text_size));
            addViewInLayout(titleView, -1, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        titleView.setText(CalendarHolder.getSecondaryProviderValue().formatMonthTitle(currentMonth.getTimeInMillis()));
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Places the month-number view at the origin, and the title at the origin with its stored
     * size. Every other child at index j goes in grid cell j - 1. With 7 columns, j = 10 gives
     * cell 9, column 9 % 7 = 2 and row 9 / 7 = 1, so left is 2 column widths and top is 1 row
     * height. A null child ends the pass.
     */
    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
        for (int j = 0; j < getChildCount(); j++) {
            View childView = getChildAt(j);
            if (childView == null) {
                return;
            }
            if (childView.getId() == ViewIds.month_index) {
                childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
            } else if (childView.getId() == ViewIds.month_title) {
                if (dataProvider.isEnabled()) {
                    if (cellWidth <= 0) cellWidth = childView.getMeasuredWidth();
                    if (cellHeight <= 0) cellHeight = childView.getMeasuredHeight();
                } else {
                    cellWidth = childView.getMeasuredWidth();
                    cellHeight = childView.getMeasuredHeight();
                }
                childView.layout(0, 0, cellWidth, cellHeight);
            } else {
                int dayInMonth = j - 1;
                int column = dayInMonth % dataProvider.getColumnsCount();
                int row = dayInMonth / dataProvider.getColumnsCount();
                int w = dataProvider.getColumnWidth();
                int h = dataProvider.getRowHeight();

                int l = column * w;
                int t = row * h;
                childView.layout(l, t, l + w, t + h);
            }
        }

    }

    /**
     * super.onMeasure sets a default size, which is kept while there are fewer than two children.
     * Otherwise this view takes its width and grid height from the style object and the
     * month-number view fills it exactly. The title uses cellWidth and cellHeight, and each day
     * view is refreshed through the factory and then measured to one column width by one row
     * height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildAt(1) == null) {
            return;
        }
        int width = dataProvider.getWidth();
        int height = dataProvider.getGridHeight();

        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView == null) {
                continue;
            }
            if (childView.getId() == ViewIds.month_index) {
                // MonthIndexView
                childView.measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                );
            } else if (childView.getId() == ViewIds.month_title) {
                // Title View
                if (dataProvider.isEnabled()) {
                    if (cellWidth <= 0) cellWidth = width;
                    if (cellHeight <= 0) cellHeight = height;
                } else {
                    cellWidth = width;
                    cellHeight = height;
                }
                childView.measure(
                        MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY)
                );
            } else {
                // Date View
                dayViewAdapter.refreshDayView(childView);
                childView.measure(
                        MeasureSpec.makeMeasureSpec(dataProvider.getColumnWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(dataProvider.getRowHeight(), MeasureSpec.EXACTLY)
                );
            }
        }
    }

    /**
     * Clamps alpha to the range 0 to 1 and shows the month-number view. It has no effect before
     * the month-number view has been created.
     */
    public void setMonthIndexAlpha(float alpha) {
        if (alpha > 1.0f) {
            alpha = 1.0f;
        } else if (alpha < 0) {
            alpha = 0.0f;
        }
        if (monthIndexView != null) {
            monthIndexView.setVisibility(View.VISIBLE);
            monthIndexView.setAlpha(alpha);
        }
    }

    /**
     * Must be set before setData, since bindDayViews does nothing without it.
     */
    public void setICalendarDayViewAdapter(MonthDayViewFactory adapter) {
        dayViewAdapter = adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    /**
     * Receives every tap on a day view, with the tapped view and its day.
     */
    public interface OnItemClickListener {
        void onItemClick(View dayView, Calendar calendar);
    }

    /**
     * Receives a tapped day only when it is not the same day as the hint used at bind time.
     */
    public interface OnItemSelectListener {
        void onItemSelected(Calendar day);
    }
}

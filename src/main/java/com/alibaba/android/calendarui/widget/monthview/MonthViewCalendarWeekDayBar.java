/*
 * Header row of weekday labels with a full-size overlay TextView that stays invisible until shown.
 * The constructor reads colour, text size and paddings from theme attributes, with provider
 * defaults. bindAttrs must then run before measuring or layout do anything, since both return
 * early while attrs is null. Measuring fixes the height to text size plus both paddings and writes
 * it back into the style as the header height. Layout places labels in grid cells by child index.
 */
package com.alibaba.android.calendarui.widget.monthview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import app.calendar.CalendarHolder;
import app.res.DefaultResIds;
import app.res.StyleableResIds;
import app.res.ViewIds;
import app.util3.DateFormatter2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthViewCalendarWeekDayBar extends ViewGroup {
    private MonthViewStyle attrs;
    private TextView foregroundView;
    private int textColor;
    private float textSize;
    private float topPadding;
    private float bottomPadding;
    private List<TextView> dayLabels;

    public MonthViewCalendarWeekDayBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults are set before the try block so they hold if reading the styled attributes
        // throws; the paddings then stay zero.
        textColor = CalendarHolder.getPrimaryProviderValue().getColor(DefaultResIds.textColor);
        dayLabels = new ArrayList<>();
        textSize = CalendarHolder.getPrimaryProviderValue().dp(11);
        TypedArray td = null;
        try {
            td = context.getTheme().obtainStyledAttributes(attrs, StyleableResIds.WeekDayBar, 0, 0);
            setBackgroundColor(td.getColor(StyleableResIds.backgroundColor, CalendarHolder.getPrimaryProviderValue().getColor(DefaultResIds.backgroundColor)));
            textColor = td.getColor(StyleableResIds.textColor, CalendarHolder.getPrimaryProviderValue().getColor(DefaultResIds.textColor));
            textSize = td.getDimension(StyleableResIds.textSize, CalendarHolder.getPrimaryProviderValue().dp(11));
            topPadding = td.getDimension(StyleableResIds.topPadding, CalendarHolder.getPrimaryProviderValue().dp(19));
            bottomPadding = td.getDimension(StyleableResIds.bottomPadding, CalendarHolder.getPrimaryProviderValue().dp(19));
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (td != null) {
                // The TypedArray is recycled whether or not reading it failed.
                td.recycle();
            }
        }
    }

    private void addForegroundView() {
        foregroundView = new TextView(getContext());
        foregroundView.setId(ViewIds.foregroundView);
        foregroundView.setTextColor(CalendarHolder.getPrimaryProviderValue().getColor(DefaultResIds.textColor));
        foregroundView.setIncludeFontPadding(false);
        foregroundView.setGravity(Gravity.CENTER_HORIZONTAL);
        foregroundView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ViewGroup.LayoutParams flp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        foregroundView.setBackgroundColor(getResources().getColor(DefaultResIds.foregroundColor));
        // Added without requesting a new layout; it is the last child, so it draws over the
        // labels.
        addViewInLayout(foregroundView, -1, flp, true);
        // Starts hidden until setForegroundVisible(true).
        foregroundView.setVisibility(View.INVISIBLE);
    }

    public void bindAttrs(MonthViewStyle style) {
        this.attrs = style;
        // Old labels and the overlay are removed first, so repeated calls do not pile up children.
        for (TextView tv : dayLabels) {
            removeView(tv);
        }
        dayLabels.clear();
        if (foregroundView != null) {
            removeView(foregroundView);
        }

        Calendar calendar = Calendar.getInstance();
        // Moves to the week start within the current week: a DAY_OF_WEEK of 4 with week start 2
        // adds -2, while week start 7 would add 3.
        calendar.add(Calendar.DAY_OF_WEEK, CalendarHolder.getPrimaryProviderValue().getWeekStart() - calendar.get(Calendar.DAY_OF_WEEK));
        for (int i = 0; i < 7; i++) {
            TextView dayLabelView = new TextView(getContext());
            dayLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            dayLabelView.setTextColor(textColor);
            if (CalendarHolder.getPrimaryProviderValue().useWeekdayNames()) {
                dayLabelView.setText(DateFormatter2.getWeekdayName(i, CalendarHolder.getPrimaryProviderValue().getWeekStart()));
            } else {
                // Label i is the date i days after the week start.
                dayLabelView.setText(CalendarHolder.getSecondaryProviderValue().formatTimestamp(calendar.getTimeInMillis() + DateUtils.DAY_IN_MILLIS * i));
            }
            dayLabelView.setGravity(Gravity.CENTER);
            dayLabelView.setIncludeFontPadding(false);
            ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addViewInLayout(dayLabelView, -1, llp, true);
            dayLabels.add(dayLabelView);
        }
        // The overlay is created here, so setForegroundColor and setForegroundVisible need
        // bindAttrs to have run first.
        addForegroundView();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (attrs == null) {
            return;
        }

        // Labels are children 0..6, so with 7 columns x is the index and y is 0; a width of 700
        // gives cells of 100, placing label 3 at left 300, shifted down by topPadding.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) {
                // A missing child stops layout of the remaining children.
                return;
            }

            if (child.getId() == ViewIds.foregroundView) {
                // The overlay is matched by id and covers the whole bar from the top-left corner.
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                continue;
            }

            int x = i % attrs.getColumnsCount();
            int y = i / attrs.getColumnsCount();
            int cellWidth = child.getMeasuredWidth();
            int cellHeight = child.getMeasuredHeight();
            int left = x * cellWidth;
            int top = y * cellHeight + (int) (topPadding);
            child.layout(left, top, left + cellWidth, top + cellHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When attrs is unset or there are no children, the size measured by super is kept.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (attrs == null) {
            return;
        }

        if (getChildAt(0) == null) {
            return;
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division leaves any remainder unused at the right: 1080 / 7 gives 154 per cell,
        // leaving 2 px.
        int cellWidth = width / attrs.getColumnsCount();
        // Text size 33 with paddings of 57 each gives a height of 147.
        int height = (int) (textSize + topPadding + bottomPadding);
        setMeasuredDimension(width, height);
        attrs.setHeaderHeight(height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            if (child.getId() == ViewIds.foregroundView) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                // Labels get an exact cell width and an unconstrained height, which onLayout then
                // uses as the cell height.
                child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
    }

    public void setForegroundColor(@ColorInt int color) {
        this.foregroundView.setBackgroundColor(color);
    }

    public void setForegroundVisible(boolean visible) {
        this.foregroundView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}

/*
 * Builds or reuses one day cell and binds it for a date with today, selected and enabled flags
 * plus a holiday mode. It may also notify the style's adapter when the bound date is the
 * selection. The DayView behind a cell is read back from the root view's tag. refreshDayView
 * rebinds a cell only when its visible event count has changed.
 */
package com.alibaba.android.calendarui.widget.monthview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.calendar.CalendarHolder;

import java.util.Calendar;

/**
 * create and refresh day view
 *
 */
public class MonthDayViewFactory {
    private final Activity activity;
    private final MonthViewStyle attrs;
    private final DayFilter dayFilter;

    public MonthDayViewFactory(Activity activity, MonthViewStyle attrs, DayFilter dayFilter) {
        this.activity = activity;
        this.attrs = attrs;
        this.dayFilter = dayFilter;
    }

    @Nullable
    public View getDayView(@Nullable View oldView, ViewGroup parent, int row, int col, @Nullable Calendar day, Calendar selectedDay, final boolean notifyOnSelect) {
        DayView dayView;

        if (oldView == null) {
            // A new cell's height is forced to the style's row height, which needs the root view
            // to already have layout params.
            dayView = new DayView(activity, parent, attrs, dayFilter);
            oldView = dayView.getRootView();
            ViewGroup.LayoutParams lp = oldView.getLayoutParams();
            lp.height = attrs.getRowHeight();
            oldView.setLayoutParams(lp);
        } else {
            // A reused view must be a root view built here, since its tag is cast to DayView.
            dayView = (DayView) oldView.getTag();
        }

        if (day == null) {
            // A cell with no date is returned without being bound.
            return oldView;
        }

        boolean isCurtDay = CalendarHolder.getSecondaryProviderValue().isToday(day);
        boolean isSelected = CalendarHolder.getSecondaryProviderValue().isSelected(day, selectedDay);
        boolean enabled = dayFilter.accept(day);

        if (attrs.getAdapter() != null) {
            // The adapter hears of the selected date only when this cell is the selection and the
            // caller asked for notification.
            if (isSelected && notifyOnSelect) {
                attrs.getAdapter().onSelectedDateChanged(day);
            }
        }

        dayView.bind(row, col, day, isCurtDay, isSelected, enabled, CalendarHolder.getHolidayProviderValue().getHolidayMode(day));
        return oldView;
    }

    public void refreshDayView(View rootView) {
        if (!(rootView != null && rootView.getTag() instanceof DayView)) {
            return;
        }

        DayView view = (DayView) rootView.getTag();
        // Rebinding is skipped when updating the count leaves it unchanged.
        int old = view.getVisibleEventCount();
        view.updateVisibleEventCount();
        if (old != view.getVisibleEventCount()) {
            view.rebind();
        }
    }
}

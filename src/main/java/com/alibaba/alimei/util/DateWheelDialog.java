package com.alibaba.alimei.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker dialog. When a day is picked, the date click listener gets a view whose tag is that
 * day (local midnight) in milliseconds as a Long.
 */
public class DateWheelDialog {

    private final Context context;
    private final Calendar initial;
    private View.OnClickListener dateClickListener;

    /**
     * @param mode the picker's mode as the callers pass it (3: a day)
     * @param initial the day shown first; null for today
     * @param textSize the wheel's text size as the callers pass it
     */
    public DateWheelDialog(Context context, int mode, Calendar initial, int textSize) {
        this.context = context;
        this.initial = initial != null ? initial : Calendar.getInstance();
    }

    public void setOnDateClickListener(View.OnClickListener listener) {
        dateClickListener = listener;
    }

    public void showDialog() {
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (dateClickListener == null) {
                    return;
                }
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, dayOfMonth);
                View result = new View(context);
                result.setTag(Long.valueOf(picked.getTimeInMillis()));
                dateClickListener.onClick(result);
            }
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
}

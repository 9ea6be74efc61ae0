/*
 * Inflates a check box, a date picker and a clock from alm_time_picker into itself. show then
 * moves this same view into a new AlertDialog, and the button listeners wrapped by closing dismiss
 * that dialog. getTime combines the two pickers into one Time.
 */
package com.alibaba.cloudmail.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.alibaba.cloudmail.R;

/**
 * Picks a reminder's date and time in a dialog (show). Confirm and clear call their listeners and
 * close it; the check box tells whether the mail already has a reminder.
 */
public class TimePicker extends LinearLayout {
    private final CheckBox reminderCheck;
    private final DatePicker date;
    private final android.widget.TimePicker clock;
    /**
     * Holds the dialog from the latest show call. It is null before then, so the buttons only run
     * their listeners.
     */
    private AlertDialog dialog;

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.alm_time_picker, this);
        reminderCheck = (CheckBox) findViewById(R.id.reminder_on);
        date = (DatePicker) findViewById(R.id.reminder_date);
        clock = (android.widget.TimePicker) findViewById(R.id.reminder_clock);
    }

    public void setReminderChecked(boolean checked) {
        reminderCheck.setChecked(checked);
    }

    public void setOnConfirmListener(View.OnClickListener l) {
        findViewById(R.id.reminder_confirm).setOnClickListener(closing(l));
    }

    public void setOnClearListener(View.OnClickListener l) {
        findViewById(R.id.reminder_cancel).setOnClickListener(closing(l));
    }

    /**
     * Wraps l so that the dialog closes after it runs. l is called without a null check, so it
     * must not be null.
     */
    private View.OnClickListener closing(final View.OnClickListener l) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
    }

    public Time getTime() {
        Time time = new Time();
        // Seconds are set to 0. DatePicker's month is 0-based, as Time's is, and the clock's hour
        // runs 0–23. For example, day 5 of March at 14:30 sets monthDay 5, month 2, hour 14 and
        // minute 30.
        time.set(0, clock.getMinute(), clock.getHour(), date.getDayOfMonth(), date.getMonth(), date.getYear());
        // normalize(true) fills in the weekday and year-day fields and ignores the daylight-saving
        // flag.
        time.normalize(true);
        return time;
    }

    public void show() {
        // A view can have only one parent, so it is taken off any earlier parent before the new
        // dialog uses it.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        dialog = new AlertDialog.Builder(getContext()).setView(this).create();
        dialog.show();
    }
}

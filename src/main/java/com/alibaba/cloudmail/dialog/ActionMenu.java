package com.alibaba.cloudmail.dialog;

import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

/**
 * An ActionDialog with a second grid of options (shown by stayOpen) and a panel to pick a date and
 * time with cancel and confirm buttons. dismiss(0) goes back to the first grid, dismiss(1) closes
 * the dialog, dismiss(2) shows the time panel.
 */
public class ActionMenu extends ActionDialog {
    private int optionCount;

    public ActionMenu(Context context) {
        super(context, 3);
        if (expandContainer instanceof DialogContainer) {
            ((DialogContainer) expandContainer).setColumns(3);
        }
    }

    public final void addOption(final ActionItem item) {
        View v = adapter.createView(optionCount, item);
        final int position = optionCount;
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, v, item);
                    if (item.enabled) {
                        dialog.dismiss();
                    }
                }
            }
        });
        expandContainer.addView(v, optionCount);
        optionCount++;
    }

    /** Keeps the dialog up and shows the options in place of the items. */
    public final void stayOpen() {
        showPanel(1);
    }

    public final void dismiss(int mode) {
        if (mode == 1) {
            dialog.dismiss();
        } else {
            showPanel(mode == 0 ? 0 : 2);
        }
    }

    private void showPanel(int panel) {
        container.setVisibility(panel == 0 ? View.VISIBLE : View.GONE);
        expandContainer.setVisibility(panel == 1 ? View.VISIBLE : View.GONE);
        expandContainer2.setVisibility(panel == 2 ? View.VISIBLE : View.GONE);
    }

    public final void setOnCancelListener(View.OnClickListener l) {
        rootView.findViewById(com.alibaba.cloudmail.R.id.reminder_cancel).setOnClickListener(l);
    }

    public final void setOnConfirmListener(final View.OnClickListener l) {
        rootView.findViewById(com.alibaba.cloudmail.R.id.reminder_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);
                dialog.dismiss();
            }
        });
    }

    /** The date and time set in the time panel, in the device's zone. */
    public final Time getSelectedTime() {
        DatePicker date = (DatePicker) rootView.findViewById(com.alibaba.cloudmail.R.id.reminder_date);
        TimePicker clock = (TimePicker) rootView.findViewById(com.alibaba.cloudmail.R.id.reminder_clock);
        Time time = new Time();
        time.set(0, clock.getMinute(), clock.getHour(), date.getDayOfMonth(), date.getMonth(), date.getYear());
        time.normalize(true);
        return time;
    }
}

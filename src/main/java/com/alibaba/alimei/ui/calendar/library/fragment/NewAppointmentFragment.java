/*
 * Appointment variant of the new-event form: it supplies the appointment title, progress and
 * success strings. It reports calendar type 1, so it owns the action bar only when no source is
 * set or the source type matches. Events are submitted with the appointment flag set.
 */
package com.alibaba.alimei.ui.calendar.library.fragment;

import com.alibaba.alimei.sdk.model.EventDetailModel;
import com.alibaba.alimei.ui.calendar.library.R;

public class NewAppointmentFragment extends AbsNewEventFragment {

    public NewAppointmentFragment() {
    }

    @Override
    public String title() {
        return getResources().getString(R.string.alm_cal_new_appointment);
    }

    /**
     * Leaves the collected event detail unchanged.
     */
    @Override
    protected void onInitEventDetail(EventDetailModel eventDetail) {
    }

    @Override
    protected int calendarType() {
        return 1;
    }

    @Override
    protected boolean isAppointment() {
        return true;
    }

    @Override
    protected String successMessage() {
        return getString(R.string.alm_cal_appointment_success);
    }

    @Override
    protected String creatingMessage() {
        return getString(R.string.alm_cal_creating_appointment);
    }
}

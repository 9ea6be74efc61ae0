package com.alibaba.alimei.sdk.calendar.common;

import android.text.TextUtils;

/**
 * The recurrence of one event as the Events table keeps it: its RRULE lines (several rules are
 * joined by newlines), and its EXDATE list (comma-separated RFC 2445 times) of dropped instances.
 * RDATE and EXRULE are accepted and kept as given.
 */
public class RecurrenceRule {
    public final EventRecurrence[] rrules;
    public final String rdate;
    public final String exrule;
    public final String[] exdates;

    public RecurrenceRule(String rrule, String rdate, String exrule, String exdate) {
        if (TextUtils.isEmpty(rrule)) {
            rrules = new EventRecurrence[0];
        } else {
            String[] lines = rrule.split("\n");
            rrules = new EventRecurrence[lines.length];
            for (int i = 0; i < lines.length; i++) {
                EventRecurrence recurrence = new EventRecurrence();
                recurrence.parse(lines[i].trim());
                rrules[i] = recurrence;
            }
        }
        this.rdate = rdate;
        this.exrule = exrule;
        exdates = TextUtils.isEmpty(exdate) ? new String[0] : exdate.split(",");
    }
}

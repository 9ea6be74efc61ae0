package calendarui;

import com.alibaba.cloudmail.R;

/**
 * The event editor's choices: durations (milliseconds), reminders (minutes) and repeat kinds (the
 * repeat types TimeUtils.buildRecurrenceRule takes, -1 for none), under the names its code uses.
 */
public final class ArrayRes {
    public static final int allDayDurationLabels = R.array.calendar_all_day_duration_labels;
    public static final int allDayDurationValues = R.array.calendar_all_day_duration_values;
    public static final int durationLabels = R.array.calendar_duration_labels;
    public static final int durationValues = R.array.calendar_duration_values;
    public static final int reminderLabels = R.array.calendar_reminder_labels;
    public static final int reminderValues = R.array.calendar_reminder_values;
    public static final int repeatLabels = R.array.calendar_repeat_labels;
    public static final int repeatValues = R.array.calendar_repeat_values;

    private ArrayRes() {
    }
}

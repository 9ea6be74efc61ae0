package calendarres;

import com.alibaba.cloudmail.R;

/**
 * The event detail screen's reminder choices (labels and minutes), under the names its code uses.
 */
public final class ArrayRes {
    public static final int reminder_texts = R.array.calendar_reminder_labels;
    public static final int reminder_values = R.array.calendar_reminder_values;

    private ArrayRes() {
    }
}

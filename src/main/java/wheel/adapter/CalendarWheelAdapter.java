package wheel.adapter;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

/**
 * The days around a date for a date wheel: item {@link #TODAY_INDEX} is the given day, item
 * TODAY_INDEX + n the day n days later (month and year ends roll over), shown as month, day and
 * weekday.
 */
public class CalendarWheelAdapter extends AbstractWheelAdapter {
    static final int TODAY_INDEX = 20000;
    private final Calendar base;
    private final String pattern;

    public CalendarWheelAdapter(Context context, Calendar calendar) {
        super(context, 0, 2 * TODAY_INDEX - 1, null);
        this.base = calendar;
        this.pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMdEEE");
    }

    @Override
    protected CharSequence getItemText(int index) {
        Calendar day = (Calendar) base.clone();
        day.add(Calendar.DATE, index - TODAY_INDEX);
        return DateFormat.format(pattern, day);
    }
}

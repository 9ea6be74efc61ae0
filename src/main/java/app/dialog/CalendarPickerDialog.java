/*
 * Bottom-anchored picker whose date wheel and cyclic hour and minute wheels together choose a
 * point in time. The constructor fixes a base time, either the one given or now, and then builds
 * the views. Every wheel change rebuilds the result from that base plus the wheel positions and
 * stores it in the shared Time field. The OK and cancel buttons run their optional callbacks and
 * then dismiss. getTime returns the stored value with seconds zeroed and clamped to any range
 * given to setTimeRange.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.log4.Logger2;
import app.resource.ColorRes2;
import app.resource.IdRes;
import app.resource.LayoutIds;
import app.resource.StyleRes2;

import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.widget.calendar.WheelView;

import java.util.Calendar;

import wheel.ValueChangeListener;
import wheel.adapter.AbstractWheelAdapter;
import wheel.adapter.CalendarWheelAdapter;

public class CalendarPickerDialog extends BaseDialog2 {
    Context context2;
    TextView okButton;
    WheelView dateWheel;
    WheelView hourWheel;
    WheelView minuteWheel;
    TextView cancelButton;

    /**
     * Text size handed to each NumberWheelAdapter that the hour and minute wheels use.
     */
    int textSize = 18;

    TextView clearButton;
    int day = 0;
    int hour = 0;
    int minute = 0;

    /**
     * Set from the base date in initViews to one of seven single-character labels; it stays as it
     * was if the weekday matches no case.
     */
    String weekdayLabel = "";

    View.OnClickListener okListener;
    View.OnClickListener cancelListener;
    /**
     * Holds the picked result. syncTime overwrites it on every wheel change, and getTime returns
     * this same object, so later picks also change a Time the caller already holds.
     */
    private Time time = new Time();
    private String timezone;
    /**
     * Fixed origin for every recomputation; the date wheel's item offsets count days from its
     * date.
     */
    private Time baseTime;
    private View contentView2;

    /**
     * Builds no views; the public constructor sets timezone and baseTime first because initViews
     * reads both.
     */
    private CalendarPickerDialog(Context context, boolean animated) {
        super(context, animated);

        this.context2 = context;
    }

    /**
     * Copies the base fields straight across, which works because Time and Calendar both number
     * months from 0 and days of the month from 1. Fields not set here, such as seconds, keep the
     * values Calendar.getInstance took from the current moment.
     */
    private Calendar buildCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, baseTime.year);
        calendar.set(Calendar.MONTH, baseTime.month);
        calendar.set(Calendar.DAY_OF_MONTH, baseTime.monthDay);
        calendar.set(Calendar.HOUR_OF_DAY, baseTime.hour);
        calendar.set(Calendar.MINUTE, baseTime.minute);
        return calendar;
    }

    private void setWeekdayLabel(int weekday) {
        switch (weekday) {
            case Calendar.SATURDAY:
                this.weekdayLabel = "六";
                break;
            case Calendar.SUNDAY:
                this.weekdayLabel = "天";
                break;
            case Calendar.FRIDAY:
                this.weekdayLabel = "五";
                break;
            case Calendar.THURSDAY:
                this.weekdayLabel = "四";
                break;
            case Calendar.WEDNESDAY:
                this.weekdayLabel = "三";
                break;
            case Calendar.TUESDAY:
                this.weekdayLabel = "二";
                break;
            case Calendar.MONDAY:
                this.weekdayLabel = "一";
                break;
        }
    }

    /**
     * Must run after baseTime and timezone are set. Field initializers such as wheelListener and
     * time have already run by then, so the wheels receive a non-null listener.
     */
    private void initViews() {
        LayoutInflater inf = (LayoutInflater) context2.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inf.inflate(LayoutIds.dialogCalendarPicker, null);

        // Puts the result Time in the same default zone the constructor read, before syncTime
        // fills it from epoch milliseconds.
        time.switchTimezone(timezone);
        Calendar calendar = buildCalendar();
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);

        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        this.setWeekdayLabel(weekday);

        view.findViewById(IdRes.firstHiddenView).setVisibility(View.GONE);
        view.findViewById(IdRes.secondHiddenView).setVisibility(View.GONE);

        dateWheel = (WheelView) view.findViewById(IdRes.dateWheel);
        contentView2 = view.findViewById(IdRes.pickerContent);
        hourWheel = (WheelView) view.findViewById(IdRes.hourWheel);
        minuteWheel = (WheelView) view.findViewById(IdRes.minuteWheel);

        okButton = (TextView) view.findViewById(IdRes.okButton);
        cancelButton = (TextView) view.findViewById(IdRes.cancelButton);

        clearButton = (TextView) view.findViewById(IdRes.clearButton);

        // The callback runs before dismiss, so it can still read getTime from this dialog.
        okButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                }
                CalendarPickerDialog.this.dismiss();
            }
        });
        cancelButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                CalendarPickerDialog.this.dismiss();
            }
        });

        refreshLabels();
        // hour
        int hourValue = calendar.get(Calendar.HOUR_OF_DAY);
        // Wheel item i shows value i because the range starts at 0, which is why the hour itself
        // is used as the item index here and read back as the hour in syncTime.
        hourWheel.setViewAdapter(new NumberWheelAdapter(context2, 0, 23, hourValue));
        hourWheel.setCurrentItem(hourValue);
        hourWheel.setCyclic(true);
        // minute
        int minuteValue = calendar.get(Calendar.MINUTE);
        // The %02d format pads single digits, so minute 5 shows as 05.
        minuteWheel.setViewAdapter(new NumberWheelAdapter(context2, 0, 59, minuteValue, "%02d"));
        minuteWheel.setCyclic(true);
        minuteWheel.setCurrentItem(minuteValue);
        // day
        dateWheel.setCyclic(true);
        dateWheel.setViewAdapter(new CalendarWheelAdapter(context2, (Calendar) calendar.clone()));
        // item 20000 stands for the base date; other items are day offsets from it
        dateWheel.setCurrentItem(20000);
        // Width 0 with weight 4 gives the date wheel four weight shares of the row's width rather
        // than its own measured width.
        dateWheel.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4));
        // Listeners are added after the initial positions are set, and syncTime then runs once by
        // hand so time holds the base value even if no wheel ever moves.
        hourWheel.addValueChangeListener(wheelListener);
        minuteWheel.addValueChangeListener(wheelListener);
        dateWheel.addValueChangeListener(wheelListener);
        // sync
        syncTime(dateWheel, hourWheel, minuteWheel);
        // init view
        setCustomView(view);
        int titleBarColor = context2.getResources().getColor(ColorRes2.titleBarBackground);
        setTitleBarColor(titleBarColor);
        // An outside touch closes the dialog without the cancel button, so cancelListener does not
        // run in that case.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Seconds are zeroed because buildCalendar carries over the current second. The value is then
     * pulled to minTime or maxTime if it falls outside them. For example, with minTime at 09:00
     * and a pick of 08:30 on the same day, time itself is set to 09:00 and returned.
     */
    public Time getTime() {
        if (time != null) {
            time.second = 0;
            // A pick outside the range set by setTimeRange gives the bound.
            if (minTime != null && Time.compare(time, minTime) < 0) {
                time.set(minTime);
            } else if (maxTime != null && Time.compare(time, maxTime) > 0) {
                time.set(maxTime);
            }
        }

        Logger2.debug("CalendarPickupDialog",
            "mTime = " + time + "   " + time.year + "-" + time.month + "-" + time.monthDay + "  " + time.hour + ":" + time.minute + ":" + time.second);
        return time;
    }

    /**
     * Passing true shows OK and hides the clear button; passing false hides OK and leaves the
     * clear button as it was.
     */
    public void setActionsVisible(boolean show) {
        okButton.setVisibility(show ? View.VISIBLE : View.GONE);
        clearButton.setVisibility(show ? View.GONE : clearButton.getVisibility());

    }

    int selectedValue = 0;

    /**
     * Whichever wheel moves, time is recomputed from all three positions, so the order in which
     * the user turns them does not matter.
     */
    ValueChangeListener wheelListener = new ValueChangeListener() {

        @Override
        public void onValueChanged(WheelView wheel, int oldValue, int newValue) {
            syncTime(dateWheel, hourWheel, minuteWheel);
            refreshLabels();
        }
    };

    /**
     * Numeric wheel adapter that takes its text size and its normal and selected colors from the
     * enclosing dialog.
     */
    public class NumberWheelAdapter extends AbstractWheelAdapter {

        int currentPosition;
        int selectedValue;

        public NumberWheelAdapter(Context context, int min, int max, int value) {
            this(context, min, max, value, null);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Remembers the index of the item view built most recently.
            currentPosition = index;
            return super.getItem(index, cachedView, parent);
        }

        public NumberWheelAdapter(Context context, int min, int max, int value, String padding) {
            super(context, min, max, padding);
            this.selectedValue = value;
            setTextSize(textSize);
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
            textView.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public int getTextColor() {
            return context2.getResources().getColor(ColorRes2.wheelText);
        }

        @Override
        public int getSelectedTextColor() {
            return context2.getResources().getColor(ColorRes2.wheelSelectedText);
        }
    }

    /**
     * Starts from the base date every time rather than from time, so offsets never accumulate.
     * Example: date item 20003, hour item 14 and minute item 5 give the base date plus three days
     * at 14:05. Calendar.add rolls over months and years, so an offset past the month's end lands
     * in the next month.
     */
    void syncTime(WheelView dateWheel, WheelView hourWheel, WheelView minuteWheel) {
        Calendar calendar = buildCalendar();
        calendar.add(Calendar.DATE, dateWheel.getCurrentItem() - 20000);
        calendar.set(Calendar.HOUR_OF_DAY, hourWheel.getCurrentItem());
        calendar.set(Calendar.MINUTE, minuteWheel.getCurrentItem());
        this.time.set(calendar.getTimeInMillis());
    }

    private void refreshLabels() {
        // Intentionally left empty.
    }

    @Override
    public void show() {
        setAnimated(false);
        super.show();
        Window window = getWindow();
        window.setLayout(context2.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(StyleRes2.bottomDialogAnimation);
    }

    /**
     * A null time means start from now in the current default zone. A non-null Time is kept by
     * reference as the base.
     */
    public CalendarPickerDialog(Context context, Time time) {
        this(context, true);
        timezone = Time.getCurrentTimezone();
        if (time == null) {
            time = new Time(timezone);
            time.setToNow();
        }
        baseTime = time;

        initViews();
    }

    public static CalendarPickerDialog create3(Context context, Time time) {
        return new CalendarPickerDialog(context, time);
    }

    private Time minTime;
    private Time maxTime;

    /** Bounds the picked time; a null bound leaves that side open. */
    public void setTimeRange(Time min, Time max) {
        // The bounds are read only in getTime, so they clamp the returned value but do not limit
        // how far the wheels turn.
        minTime = min;
        maxTime = max;
    }

    public void setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}

/*
 * Binds one day cell of a month grid. The constructor inflates the cell layout, finds its child
 * views and wires the mask click. bind() then fills in the day number, weather icon, date label,
 * holiday text, up to three event rows with a "more" line, the range marker, the selection mask
 * and the cell background. The arguments of the last bind() are kept in fields so rebind() can
 * replay them, and the weather click reads the stored date at click time. The number of event rows
 * that fit comes from the row height in the shared style object, so bind() refreshes that count
 * before binding events.
 */
package com.alibaba.android.calendarui.widget.monthview;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.calendar.CalendarHolder;
import res.DimenIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;
import app.util3.DateFormatter2;
import app.util3.DisplayUtils;
import app.util3.FontScaleUtils;

import com.alibaba.android.calendarui.widget.base.HolidayModeEnum;
import com.alibaba.android.calendarui.widget.base.IconFontTextView;
import com.alibaba.android.calendarui.widget.base.WeatherRecordFrom;
import app.util3.CalendarPool;
import app.util4.StringUtils2;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class DayView {
    private View dayBackground;
    private final View rootView;
    private final Activity activity;
    private TextView lunarText;
    private TextView dayText;
    private RoundCornerTextView eventView1;
    private RoundCornerTextView eventView2;
    private RoundCornerTextView eventView3;
    private TextView moreText;
    private TextView holidayText;
    private final DayFilter   callback;
    private boolean inMonth;
    private boolean selected;
    private View            selectedMask;
    private HolidayModeEnum holidayMode;
    private int             monthIndex;
    private int             dayIndex;
    private Calendar        date;
    private IconFontTextView iconText;
    private ImageView        weatherIcon;
    private boolean          hasWeather;
    private int              visibleEventCount;
    private View             inRangeMarker;
    private final MonthViewStyle dataProvider;

    /**
     * Inflates without attaching to the parent, so the caller adds the root view itself. The root
     * is tagged with this object so code holding only the view can get back to its DayView.
     * bindViews must run before bindClickListeners, because the listener is set on the mask view
     * that bindViews looks up.
     */
    DayView(Activity activity, ViewGroup parent, MonthViewStyle dataProvider, DayFilter callback) {
        this.activity = activity;
        this.rootView = LayoutInflater.from(activity).inflate(getLayoutId(), parent, false);
        this.rootView.setTag(this);
        this.dataProvider = dataProvider;
        this.callback = callback;
        bindViews();
        bindClickListeners();
    }

    /**
     * Maps a pixel height to the number of event rows that fit: at least 89dp gives 3, at least
     * 73dp gives 2, and anything smaller gives 1, so the result is never 0. For example, at a
     * density of 2 a 160px height passes 146px (73dp) but not 178px (89dp) and yields 2.
     */
    private int calcVisibleEventCount(int height) {
        if (height >= DisplayUtils.dpToPx(activity, 89)) {
            return 3;
        } else if (height >= DisplayUtils.dpToPx(activity, 73)) {
            return 2;
        } else {
            return 1;
        }
    }

    private void bindViews() {
        weatherIcon = rootView.findViewById(ViewIds.weather_icon);
        dayBackground = rootView.findViewById(ViewIds.day_background);

        dayText = rootView.findViewById(ViewIds.day_text);
        lunarText = rootView.findViewById(ViewIds.lunar_text);
        holidayText = rootView.findViewById(ViewIds.holiday_text);
        eventView1 = rootView.findViewById(ViewIds.event_1);
        eventView2 = rootView.findViewById(ViewIds.event_2);
        eventView3 = rootView.findViewById(ViewIds.event_3);
        moreText = rootView.findViewById(ViewIds.more_text);
        inRangeMarker = rootView.findViewById(ViewIds.in_range_marker);
        selectedMask = rootView.findViewById(ViewIds.selected_mask);
        iconText = rootView.findViewById(ViewIds.icon_text);
        // The icon text is set once here from the style object, not on each bind.
        iconText.setText(dataProvider.getEventTitle());
    }

    /**
     * Picks the cell background from the selected, in-month and default resources, with selected
     * taking priority over in-month. When the inflated background is a GradientDrawable, its fill
     * is then recoloured from the style object in the same priority order.
     */
    private void updateBackground(boolean inMonth, boolean selected) {
        rootView.setBackgroundResource(selected ? DrawableIds.cell_bg_selected : (inMonth ?
                DrawableIds.cell_bg_in_month : DrawableIds.cell_bg_default));
        Drawable drawable = rootView.getBackground();
        if (drawable instanceof GradientDrawable) {
            GradientDrawable shape = (GradientDrawable) drawable;
            shape.setColor(selected ? dataProvider.getCellWidth() : (inMonth ?
                    dataProvider.getCellHeight() : dataProvider.getChipHeight()));
        }
    }

    private void bindDayText(int monthIndex, @Nullable Calendar calendar, boolean inMonth,
                             boolean selected) {
        if (calendar == null) {
            return;
        }
        if (dayText == null) {
            return;
        }
        // Compares this cell's month with the month being shown; this drives the activated state,
        // while inMonth separately drives bold text and the enabled state.
        boolean isCurrentMonth = monthIndex == calendar.get(Calendar.MONTH);
        Paint paint = dayText.getPaint();
        if (inMonth) {
            paint.setFakeBoldText(true);
            // In RTL mode with a non-empty month title, in-month cells show that title in place of
            // the day number.
            if (dataProvider.isRtl() && !TextUtils.isEmpty(dataProvider.getMonthTitle())) {
                dayText.setText(dataProvider.getMonthTitle());
            } else {
                dayText.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            }
        } else {
            paint.setFakeBoldText(false);
            dayText.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        }
        if (dataProvider.getTextColor() != null) {
            dayText.setTextColor(dataProvider.getTextColor());
        }
        dayText.setSelected(selected);
        dayText.setEnabled(inMonth);
        dayText.setActivated(isCurrentMonth);
        // Uses the same selected-over-in-month priority as the cell background, applied to the
        // small background behind the day number.
        dayBackground.setBackgroundResource(selected ? DrawableIds.day_bg_selected : (inMonth ? DrawableIds.day_bg_in_month : DrawableIds.day_bg_default));
        Drawable drawable = dayBackground.getBackground();
        if (drawable instanceof GradientDrawable) {
            GradientDrawable shape = (GradientDrawable) drawable;
            shape.setColor(
                    selected ? dataProvider.getDayNumberTextSize() : (inMonth ?
                            dataProvider.getChipTextSize() : dataProvider.getEventTextSize()));
        }
    }

    /**
     * Shows one event chip in the given row view, or hides the view with GONE when there is no
     * chip or no activity. The raw title is set first so the all-star check below can read it. It
     * is then replaced by a transformed title when the primary provider enables transforms and
     * returns a non-blank result. dateInMillis is the start of the day and is passed to that
     * transform.
     */
    private void bindEventView(
            @NonNull RoundCornerTextView eventView,
            @Nullable com.alibaba.android.calendarui.widget.monthview.MonthEventChip eventChip, long dateInMillis) {
        if (activity == null || eventChip == null) {
            eventView.setVisibility(View.GONE);
            return;
        }
        Resources resources = activity.getResources();
        eventView.setVisibility(View.VISIBLE);
        eventView.setText(eventChip.getEvent().getTitle());

        CharSequence text = eventView.getText();
        if (!TextUtils.isEmpty(text)) {
            // titles made only of '*' get an extra top padding
            boolean allStar = true;
            char[] chars = text.toString().toCharArray();
            for (char target : chars) {
                if ('*' != target) {
                    allStar = false;
                    break;
                }
            }
            if (allStar) {
                eventView.setPadding(eventView.getPaddingLeft(),
                        resources.getDimensionPixelSize(DimenIds.event_star_padding_top),
                        0, 0
                );
            } else {
                // Other titles reset the top padding to 0, since bind can run again on the same
                // view and it may still carry the star padding.
                eventView.setPadding(eventView.getPaddingLeft(),
                        0,
                        0, 0
                );
            }
        }

        Paint eventViewPaint = eventView.getPaint();
        if (null != eventViewPaint) {
            // Clears or sets only the strike-through bit, keeping the paint's other flags.
            if (!eventChip.getEvent().getShouldShowStrikeThrough()) {
                eventViewPaint.setFlags(eventViewPaint.getFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            } else {
                eventViewPaint.setFlags(eventViewPaint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            eventView.setTextColor(eventChip.getEvent().getStyle().getFillColor());
        }
        if (CalendarHolder.getPrimaryProviderValue().isTitleTransformEnabled()) {
            CharSequence transformTitle = CalendarHolder.getPrimaryProviderValue().transformTitle(
                    eventChip.getEvent().getEventData(), dateInMillis, true, false);
            if (transformTitle != null && !StringUtils2.isBlank(transformTitle.toString())) {
                eventView.setText(transformTitle);
            } else {
                eventView.setText(eventChip.getEvent().getTitle());
            }
        } else {
            eventView.setText(eventChip.getEvent().getTitle());
        }

        // Only in this mode is the text size overridden, from the event text dimension scaled for
        // the font scale; otherwise the layout's size is kept.
        if (dataProvider.isDrawWeekend()) {
            eventView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    FontScaleUtils.scaleFont(activity.getResources()
                            .getDimension(DimenIds.event_text_size)));
        }
        // A null pattern passes a null drawable to setStyle.
        CalendarEvent.EventStyle eventStyle = eventChip.getEvent().getStyle();
        Drawable drawable = eventStyle.getPattern() == null ? null : eventStyle.getPattern().getDrawable();
        eventView.setStyle(eventStyle.getTextColor(), drawable, eventStyle.getBorderColor(), eventStyle.getWidth());
    }

    /**
     * Fills the three event rows for the day containing calendar, and does nothing when the style
     * object has no adapter.
     */
    private void bindEvents(@NonNull Calendar calendar) {
        if (dataProvider.getAdapter() == null) {
            return;
        }
        // Works on a clone so the caller's Calendar keeps its time of day; the chip cache is
        // queried with the day's midnight.
        Calendar dayBegin = (Calendar) calendar.clone();
        dayBegin.set(Calendar.HOUR_OF_DAY, 0);
        dayBegin.set(Calendar.MINUTE, 0);
        dayBegin.set(Calendar.SECOND, 0);
        dayBegin.set(Calendar.MILLISECOND, 0);
        List<MonthEventChip> eventViewData = dataProvider.getAdapter().getMonthEventChipsCache().getChips(Collections.singletonList(dayBegin));
        Collections.sort(eventViewData, DayFilter.CHIP_COMPARATOR);
        int showEventCount = visibleEventCount;
        // When chips outnumber the rows, the "more" line takes space, so the row count is
        // recomputed from the row height minus that line's measured height and 6dp. Example at
        // density 2: a 180px row allows 3 rows. With 5 chips and a 30px "more" line, 180 - 30 - 12
        // = 138px is below 146px, so 1 chip is shown and the text counts the other 4.
        if (eventViewData.size() > visibleEventCount) {
            moreText.setVisibility(View.VISIBLE);
            // measure(0, 0) uses UNSPECIFIED specs, giving the text's natural height.
            moreText.measure(0, 0);
            showEventCount = calcVisibleEventCount(
                    dataProvider.getRowHeight() - moreText.getMeasuredHeight()
                            - DisplayUtils.dpToPx(activity, 6));
            moreText.setText(CalendarHolder.getPrimaryProviderValue().getMoreEventsText(
                    eventViewData.size() - showEventCount));
            if (dataProvider.isDrawWeekend()) {
                moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FontScaleUtils.scaleFont(activity.getResources()
                                .getDimension(DimenIds.more_text_size)));
            }
        } else {
            // INVISIBLE rather than GONE keeps the line's space, so rows do not shift between days
            // with and without overflow.
            moreText.setVisibility(View.INVISIBLE);
        }
        // Rows within the count start INVISIBLE so they hold their space, and bindEventView makes
        // each row that gets a chip VISIBLE. Rows beyond the count are GONE, while a row within
        // the count that has no chip stays INVISIBLE.
        eventView1.setVisibility(showEventCount >= 1 ? View.INVISIBLE : View.GONE);
        eventView2.setVisibility(showEventCount >= 2 ? View.INVISIBLE : View.GONE);
        eventView3.setVisibility(showEventCount >= 3 ? View.INVISIBLE : View.GONE);

        // Both checks are needed: the list may hold fewer chips than rows, and the row count may
        // be smaller than the list.
        if (eventViewData.size() >= 1 && showEventCount >= 1) {
            bindEventView(eventView1, eventViewData.get(0), dayBegin.getTimeInMillis());
        }
        if (eventViewData.size() >= 2 && showEventCount >= 2) {
            bindEventView(eventView2, eventViewData.get(1), dayBegin.getTimeInMillis());
        }
        if (eventViewData.size() >= 3 && showEventCount >= 3) {
            bindEventView(eventView3, eventViewData.get(2), dayBegin.getTimeInMillis());
        }
    }

    /**
     * WORK and REST each set a text and a colour from the style object; any other mode clears the
     * text and leaves the previous colour.
     */
    private void bindHoliday(@Nullable Calendar calendar, @NonNull HolidayModeEnum holidayMode) {
        if (calendar == null) {
            return;
        }
        if (holidayText == null) {
            return;
        }
        if (holidayMode == HolidayModeEnum.WORK) {
            holidayText.setText(dataProvider.getYearText());
            holidayText.setTextColor(dataProvider.getDayCount());
        } else if (holidayMode == HolidayModeEnum.REST) {
            holidayText.setText(dataProvider.getDateText());
            holidayText.setTextColor(dataProvider.getWeekStart());
        } else {
            holidayText.setText(null);
        }
    }

    private void bindLunar(int monthIndex, @Nullable Calendar calendar, boolean inMonth, boolean selected) {
        if (calendar == null) {
            return;
        }
        if (lunarText == null) {
            return;
        }
        boolean isCurrentMonth = monthIndex == calendar.get(Calendar.MONTH);
        // The colour is overridden only when the style object supplies one; the label text comes
        // from the day decorator provider.
        if (dataProvider.getSelectedTextColor() != null) {
            lunarText.setTextColor(dataProvider.getSelectedTextColor());
        }
        lunarText.setText(CalendarHolder.getDayDecoratorValue().getDateLabel(calendar));
        lunarText.setSelected(selected);
        lunarText.setEnabled(inMonth);
        lunarText.setActivated(isCurrentMonth);
    }

    /**
     * Stores every argument for rebind() and then binds each part. updateVisibleEventCount must
     * run before bindEvents, which reads visibleEventCount as its starting row count. The
     * selection mask appears only for a cell that is both selected and has weather.
     */
    public void bind(int monthIndex, int dayIndex, @NonNull Calendar calendar, boolean inMonth,
                     boolean selected, boolean hasWeather, @NonNull HolidayModeEnum holidayMode) {
        this.monthIndex = monthIndex;
        this.dayIndex = dayIndex;
        this.date = calendar;
        this.inMonth = inMonth;
        this.selected = selected;
        this.hasWeather = hasWeather;
        this.holidayMode = holidayMode;
        updateVisibleEventCount();
        bindDayText(monthIndex, calendar, inMonth, selected);
        bindWeather(calendar);
        bindLunar(monthIndex, calendar, inMonth, selected);
        bindHoliday(calendar, holidayMode);
        bindEvents(calendar);
        updateInRangeMarker(dayIndex);
        setMaskVisible(selected && hasWeather);
        updateBackground(inMonth, selected);
    }

    /**
     * Recomputes the count from the current row height; call it after the row height changes,
     * before rebinding.
     */
    public void updateVisibleEventCount() {
        visibleEventCount = calcVisibleEventCount(dataProvider.getRowHeight());
    }

    /**
     * Hides the icon when date or activity is null, when weather is turned off, or when there is
     * no weather for the start of that day. Otherwise it shows the icon and asks the weather
     * provider to load a square image sized by the weather_icon_size dimension.
     */
    protected void bindWeather(@NonNull Calendar date) {
        if (date == null || activity == null) {
            weatherIcon.setVisibility(View.GONE);
            return;
        }
        if (!CalendarHolder.getWeatherProviderValue().isWeatherEnabled()) {
            weatherIcon.setVisibility(View.GONE);
            return;
        }
        if (!CalendarHolder.getWeatherProviderValue().hasWeather(
                DateFormatter2.startOfDayMillis(date))) {
            weatherIcon.setVisibility(View.GONE);
            return;
        }
        // The listener reads DayView.this.date at click time, not the date parameter, so after a
        // later bind it opens the detail for the cell's current date; a pooled Calendar is set to
        // the start of that day.
        weatherIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = CalendarPool.getCalendar();
                calendar.setTimeInMillis(DateFormatter2.startOfDayMillis(DayView.this.date));
                CalendarHolder.getWeatherProviderValue()
                        .openWeatherDetail(calendar, WeatherRecordFrom.FROM_MONTH);
            }
        });
        weatherIcon.setVisibility(View.VISIBLE);
        weatherIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int weatherSize = activity.getResources().getDimensionPixelOffset(
                DimenIds.weather_icon_size);
        CalendarHolder.getWeatherProviderValue().loadWeatherImage(
                DateFormatter2.startOfDayMillis(date),
                weatherIcon, weatherSize, weatherSize);
    }

    private void bindClickListeners() {
        // The mask is hidden before the callback runs, so the callback already sees it gone.
        selectedMask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                setMaskVisible(false);

                callback.onMaskClick();
            }
        });
    }

    private void updateInRangeMarker(int dayIndex) {
        // only the first 35 cells show the marker
        boolean visible = dayIndex < 0 || dayIndex >= 35;
        // INVISIBLE keeps the marker's space; for example, dayIndex 34 shows the marker, while 35
        // or -1 hides it.
        inRangeMarker.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Subclasses may override this to inflate another layout. The constructor calls it, so an
     * override cannot rely on fields the subclass sets in its own constructor.
     */
    protected int getLayoutId() {
        return LayoutIds.day_view;
    }

    public int getVisibleEventCount() {
        return visibleEventCount;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Replays the arguments of the last bind(), which also recomputes the visible event count from
     * the current row height.
     */
    public void rebind() {
        bind(monthIndex, dayIndex, date, inMonth, selected, hasWeather, holidayMode);
    }


    public void setMaskVisible(boolean isVisible) {
        selectedMask.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}

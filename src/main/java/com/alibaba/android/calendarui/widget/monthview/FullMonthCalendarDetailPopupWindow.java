/*
 * Shows a day-detail window next to a tapped cell of a month view, listing that day's chips, an
 * optional weather panel and buttons to create an entry. The constructor inflates the content,
 * wires the buttons and fixes the window size. initAdapter has to run before show is given a
 * non-empty chip list, because updateDetailList hands the chips to the adapter it creates. show
 * stores the anchor, target and date, updates the arrow, weather panel and list, and then places
 * the window using offsets from the window positions of the anchor and target. currentDate is
 * shared by the click listeners and the text updaters, and only show sets it.
 */
package com.alibaba.android.calendarui.widget.monthview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.calendar.CalendarHolder;
import app.util3.DateFormatter2;
import app.util3.DisplayUtils;
import app.util3.FontScaleUtils;

import com.alibaba.android.calendarui.widget.base.IconFontTextView;
import com.alibaba.android.calendarui.widget.base.RecordPoint;
import com.alibaba.android.calendarui.widget.base.WeatherRecordFrom;
import app.util3.CalendarPool;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FullMonthCalendarDetailPopupWindow extends DDPopupWindow {
    private final String tag;
    private final Activity activity;
    private final View contentView;
    private final int maxHeight;

    private View emptyView;
    private TextView dayText;
    private TextView lunarText;
    private ImageView weatherIcon;
    private TextView weatherText;
    private ListView listView;
    private TextView createButton;
    private TextView emptyText;
    private View footerView;
    private View detailPanel;
    private View arrowBottom;
    private View arrowTop;

    /**
     * The chips view passed to show. The arrow, offset and below-or-above checks dereference it,
     * so they work only after show has set it.
     */
    @Nullable
    private View targetView;
    private Calendar currentDate;
    private DetailListAdapter adapter;
    /**
     * The view passed to show; its window position and height are used for horizontal placement
     * and for the below-or-above test.
     */
    private View anchorView;

    private final MonthViewStyle style;

    @SuppressLint("InflateParams")
    public FullMonthCalendarDetailPopupWindow(
            final Activity activity,
            final int spawnWidth,
            final int maxHeight,
            final String typeTag,
            final MonthViewStyle monthStyle
    ) {
        this.activity = activity;
        this.maxHeight = maxHeight;
        this.tag = typeTag;
        this.style = monthStyle;

        LayoutInflater inflater = LayoutInflater.from(activity);
        contentView = inflater.inflate(res.LayoutResIds.detailPopup, null);
        setContentView(contentView);

        // initViews must run before bindClickListeners, which uses the create button, detail panel
        // and footer view that initViews finds or inflates.
        initViews();
        bindClickListeners();

        // A width of zero or less falls back to the screen width. The height is at least dpToPx of
        // 260dp: if that gives 780 and maxHeight is 500, the height becomes 780.
        setWidth(spawnWidth <= 0 ? DisplayUtils.getScreenWidth(activity) : spawnWidth);
        int minHeight = DisplayUtils.dpToPx(activity, 260.0F);
        setHeight(maxHeight < minHeight ? minHeight : maxHeight);
    }

    private int computeLeftOffset() {
        // Starts at the anchor's window X and moves left only when the window would pass the right
        // edge of the screen, stopping at 0. With x 700 and screen 1080, a width of 500 gives 580
        // and a width of 1200 gives 0.
        int x = ViewPositionUtils.getWindowX(anchorView);
        int windowWidth = getWidth();
        int screenWidth = DisplayUtils.getScreenWidth(activity);

        // Calculate the final X position
        // Prevent popup from going off screen
        int finalX = x;
        if (finalX + windowWidth > screenWidth) {
            finalX = screenWidth - windowWidth;
            if (finalX < 0) {
                finalX = 0;
            }
        }
        return finalX;
    }

    /**
     * When the target is below, the popup starts its window height above the target's top. Otherwise
     * it starts at the target's bottom edge. targetView must already be set by show.
     */
    private int computeTopOffset() {
        int baseY;
        // With the target at window Y 900, a target height of 60 and a popup height of 780, the
        // below case gives 120 and the other case gives 960.
        if (isTargetBelow()) {
            baseY = ViewPositionUtils.getWindowY(targetView) - getHeight();
        } else {
            baseY = ViewPositionUtils.getWindowY(targetView) + targetView.getHeight();
        }
        return baseY;
    }

    private void bindClickListeners() {
        // The create button and the footer both pass currentDate to the style's adapter, record
        // different points and dismiss. When the style has no adapter, only the adapter call is
        // skipped.
        createButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (style.getAdapter() != null) {
                    style.getAdapter().onCalendarChanged(currentDate);
                }
                CalendarHolder.getEventCallbackValue().onRecordPointClicked(RecordPoint.FULL_MONTH_POPUP_WINDOW_CREATE_CLICK);
                dismiss();
            }
        });

        detailPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A pooled calendar is set to the start of currentDate's day, so the weather
                // detail gets a day-start instant and not the time of day held in currentDate.
                Calendar detailDate = CalendarPool.getCalendar();
                detailDate.setTimeInMillis(DateFormatter2.startOfDayMillis(currentDate));
                CalendarHolder.getWeatherProviderValue().openWeatherDetail(detailDate, WeatherRecordFrom.FROM_MONTH_DETAIL);
                dismiss();
            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (style.getAdapter() != null) {
                    style.getAdapter().onCalendarChanged(currentDate);
                }
                CalendarHolder.getEventCallbackValue().onRecordPointClicked(RecordPoint.FULL_MONTH_POPUP_WINDOW_EMPTY_CREATE_CLICK);
                dismiss();
            }
        });
    }

    private void initViews() {
        arrowTop = contentView.findViewById(res.IdResIds.arrowTop);
        arrowBottom = contentView.findViewById(res.IdResIds.arrowBottom);
        View shadowView = contentView.findViewById(res.IdResIds.shadow);
        emptyView = contentView.findViewById(res.IdResIds.emptyLayout);
        ImageView calendarHead = (ImageView) contentView.findViewById(res.IdResIds.calendarHead);
        createButton = (TextView) contentView.findViewById(res.IdResIds.createButton);
        emptyText = (TextView) contentView.findViewById(res.IdResIds.emptyText);
        listView = (ListView) contentView.findViewById(res.IdResIds.detailList);

        // The stub is inflated once here, so the panel's children exist for updateDetailPanel even
        // while the panel is hidden.
        ViewStub stub = (ViewStub) contentView.findViewById(res.IdResIds.detailPanelStub);
        detailPanel = stub.inflate();
        dayText = (TextView) detailPanel.findViewById(res.IdResIds.dayText);
        lunarText = (TextView) detailPanel.findViewById(res.IdResIds.lunarText);
        weatherIcon = (ImageView) detailPanel.findViewById(res.IdResIds.weatherIcon);
        weatherText = (TextView) detailPanel.findViewById(res.IdResIds.weatherText);

        //绘制添加日程
        createButton.setText(style.getTodayLabel());
        // getTodayColor and getSelectedColor are used as resource ids, and each is applied only
        // when it is non-null.
        if (style.getTodayColor() != null) {
            createButton.setBackgroundResource(style.getTodayColor());
        }
        if (style.isDrawWeekend()) {
            float size = activity.getResources().getDimension(res.DimenResIds.createTextSize);
            size = FontScaleUtils.scaleFont(size);
            createButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }

        //绘制空页面
        if (style.getSelectedColor() != null) {
            calendarHead.setImageResource(style.getSelectedColor());
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        // The footer is inflated against listView with attachToRoot false, so its layout params
        // come from the list. It is added as a footer here, before initAdapter sets the adapter,
        // and it follows every list of chips.
        footerView = inflater.inflate(res.LayoutResIds.detailFooter, listView, false);
        TextView calendarText = (TextView) footerView.findViewById(res.IdResIds.footerText);
        IconFontTextView selectedImaageView = (IconFontTextView) footerView.findViewById(res.IdResIds.footerIcon);
        calendarText.setText(style.getTodayLabel());
        selectedImaageView.setText(style.getSelectedLabel());
        calendarText.setTextColor(style.getWeekDayTextSize());
        if (style.isDrawWeekend()) {
            float size = activity.getResources().getDimension(res.DimenResIds.createTextSize);
            size = FontScaleUtils.scaleFont(size);
            calendarText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        selectedImaageView.setTextColor(style.getWeekDayTextSize());
        listView.addFooterView(footerView);

        Resources resources = activity.getResources();
        // Draws the rounded, shadowed popup background on the shadow view, taking the background
        // color, corner radius, shadow color, radius and offset from resources.
        ShadowDrawable.applyShadow(shadowView,
                resources.getColor(res.DefaultResIds.popupBackground),
                resources.getDimensionPixelSize(res.DimenResIds.popupCornerRadius),
                resources.getColor(res.DefaultResIds.popupShadow),
                resources.getDimensionPixelSize(res.DimenResIds.popupShadowRadius),
                resources.getDimensionPixelSize(res.DimenResIds.popupShadowOffset), 0, 0);
    }

    // Unfinished events come before finished or done ones
    public final Comparator<MonthEventChip> itemComparator = (o1, o2) -> {
        return compareItems(o1, o2);
    };

    private static int compareItems(MonthEventChip o1, MonthEventChip o2) {
        // Each chip maps to 1 when its event is finished or done and to 0 otherwise; a null chip
        // or event counts as unfinished. Collections.sort is stable and ties return 0, so
        // unfinished, done, unfinished becomes unfinished, unfinished, done and the given order
        // holds within each group.
        long o1Done = (o1 != null && o1.getEvent() != null && o1.getEvent().isTaskFinishOrDone()) ? 1 : 0;
        long o2Done = (o2 != null && o2.getEvent() != null && o2.getEvent().isTaskFinishOrDone()) ? 1 : 0;

        if (o1Done < o2Done) {
            return -1;
        } else if (o1Done > o2Done) {
            return 1;
        } else {
            return 0;
        }
    }

    private void updateArrow() {
        // The arrow X is the target's horizontal center in window coordinates minus the style
        // padding. A target at X 300 with width 100 and padding 20 gives a translation of 330.
        int targetCenterX = ViewPositionUtils.getWindowX(targetView) + targetView.getWidth() / 2;
        int arrowX = targetCenterX - style.getPadding();

        // The arrow on the side facing the target is shown. The other arrow is set INVISIBLE
        // rather than GONE, so it still takes up its space in the layout.
        if (isTargetBelow()) {
            arrowTop.setVisibility(View.INVISIBLE);
            arrowBottom.setVisibility(View.VISIBLE);
            arrowBottom.setTranslationX(arrowX);
        } else {
            arrowTop.setVisibility(View.VISIBLE);
            arrowBottom.setVisibility(View.INVISIBLE);
            arrowTop.setTranslationX(arrowX);
        }
    }

    /**
     * Shows the day-of-month number in the today color for today and in the normal day color
     * otherwise; a null currentDate leaves the text unchanged.
     */
    private void updateDayText(boolean isToday) {
        if (currentDate == null) {
            return;
        }
        dayText.setText(String.valueOf(currentDate.get(Calendar.DAY_OF_MONTH)));
        dayText.setTextColor(CalendarHolder.getPrimaryProviderValue().getColor(
                isToday ? res.DefaultResIds.todayText : res.DefaultResIds.dayText));
    }

    private void updateLunarText(boolean isToday) {
        if (currentDate == null) {
            return;
        }
        lunarText.setText(CalendarHolder.getDayDecoratorValue().getDateLabel(currentDate));
        lunarText.setTextColor(CalendarHolder.getPrimaryProviderValue().getColor(
                isToday ? res.DefaultResIds.todayText : res.DefaultResIds.lunarText));
    }

    private void updateDetailList(@Nullable List<MonthEventChip> events) {
        // Null or empty chips show the empty view. Today gets the style's holiday text value;
        // other days get the secondary provider's empty text, built from the primary provider's
        // date text and the style's lunar text value.
        if (events == null || events.isEmpty()) {
            if (CalendarHolder.getSecondaryProviderValue().isToday(currentDate)) {
                emptyText.setText(style.getHolidayTextValue());
            } else {
                if (currentDate != null) {
                    emptyText.setText(CalendarHolder.getSecondaryProviderValue().formatEmptyText(
                            CalendarHolder.getPrimaryProviderValue().getDateText(currentDate.getTimeInMillis()),
                            style.getLunarTextValue()));
                }
            }

            if (style.isDrawWeekend()) {
                float size = activity.getResources().getDimension(res.DimenResIds.emptyTextSize);
                size = FontScaleUtils.scaleFont(size);
                emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }

            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            if (CalendarHolder.getPrimaryProviderValue().shouldSortFinishedLast()) {
                // The sort works in place, so the list passed to show is reordered before setItems
                // copies it into the adapter.
                Collections.sort(events, itemComparator);
            }
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setItems(events);
        }
    }

    private boolean isTargetBelow() {
        // The target counts as below when its top is lower than 5dp above the anchor's vertical
        // middle. With anchor Y 100, anchor height 800 and 5dp as 15px, the threshold is 485, so a
        // target at 486 is below.
        int anchorY = ViewPositionUtils.getWindowY(anchorView);
        int targetY = ViewPositionUtils.getWindowY(targetView);
        return targetY > anchorY + anchorView.getHeight() / 2 - DisplayUtils.dpToPx(activity, 5.0F);
    }

    protected void updateDetailPanel(long currentTimeMillis) {
        boolean isWeatherEnable = CalendarHolder.getWeatherProviderValue().isWeatherEnabled();
        // When weather is off, only the panel is hidden. When there is no weather for the given
        // time, the icon and text are cleared as well. The day, lunar text and weather are
        // refreshed only when both checks pass.
        if (!isWeatherEnable) {
            detailPanel.setVisibility(View.GONE);
            return;
        }
        boolean isAcceptTimestamp = CalendarHolder.getWeatherProviderValue().hasWeather(currentTimeMillis);
        if (!isAcceptTimestamp) {
            detailPanel.setVisibility(View.GONE);
            weatherIcon.setVisibility(View.GONE);
            weatherText.setText("");
            return;
        }
        detailPanel.setVisibility(View.VISIBLE);

        boolean isToday = CalendarHolder.getSecondaryProviderValue().isToday(currentDate);
        updateDayText(isToday);
        updateLunarText(isToday);
        updateWeather(currentTimeMillis);
    }

    private void updateWeather(long currentTimeMillis) {
        weatherIcon.setVisibility(View.VISIBLE);
        // The same dimension is passed as both width and height for the weather image.
        int weatherIconSize = activity.getResources().getDimensionPixelSize(res.DimenResIds.weatherIconSize);
        CalendarHolder.getWeatherProviderValue().loadWeatherImage(currentTimeMillis, weatherIcon, weatherIconSize, weatherIconSize);
        CalendarHolder.getWeatherProviderValue().bindWeatherText(currentTimeMillis, weatherText);
    }

    /**
     * Each call creates a new adapter that carries the given time for row formatting. A row tap
     * dismisses the window, and the holder then removes the chip through the style's adapter.
     */
    public void initAdapter(long showTimeMillis) {
        adapter = new DetailListAdapter(activity, style);
        adapter.setTimeMillis(showTimeMillis);
        adapter.setOnItemClickListener(new DetailItemHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                dismiss();
            }
        });
        listView.setAdapter(adapter);
    }

    @SuppressLint("RtlHardcoded")
    public void show(View anchorView, @Nullable View chipsView, Calendar date, List<MonthEventChip> chips) {
        // A null chipsView returns without showing anything and leaves the earlier anchor, target
        // and date in place.
        if (chipsView == null) {
            return;
        }

        this.anchorView = anchorView;
        this.targetView = chipsView;
        this.currentDate = date;

        // updateArrow and the offset methods read anchorView and targetView, so the assignments
        // above must come first. The panel is given the start of the date's day.
        updateArrow();
        updateDetailPanel(DateFormatter2.startOfDayMillis(date));
        updateDetailList(chips);

        int xAxis = computeLeftOffset();
        int yAxis = computeTopOffset();

        CalendarHolder.getEventCallbackValue().log("FullMonthCalendarDetailPopupWindow show, y:", String.valueOf(yAxis));
        // Gravity.LEFT is absolute, so the offsets are applied from the top-left corner whatever
        // the layout direction.
        showAtLocation(chipsView, Gravity.TOP | Gravity.LEFT, xAxis, yAxis);
    }

    /**
     * Returns the type tag given to the constructor.
     */
    public String getTag() {
        return tag;
    }
}

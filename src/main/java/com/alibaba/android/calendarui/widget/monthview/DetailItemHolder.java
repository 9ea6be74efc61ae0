/*
 * Binds one chip's event into a row of the detail list and handles taps on that row. The
 * constructor finds the child views once and attaches two click listeners. bind stores the chip
 * and fills the icon, tag, action area, title, time and subtitle from its event. bindTitle and
 * bindTime read timeMillis, so setTimeMillis has to run before bind. The row listener reads
 * clickListener only when a tap happens. A row tap records a point, notifies the listener and
 * removes the chip through the style's adapter; a tap on the action area passes the chip's entity
 * to that adapter's loadData.
 */
package com.alibaba.android.calendarui.widget.monthview;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import app.calendar.Callback2;
import app.calendar.CalendarHolder;
import app.util3.FontScaleUtils;

import com.alibaba.android.calendarui.widget.base.IconFontTextView;
import com.alibaba.android.calendarui.widget.base.RecordPoint;
import app.util4.StringUtils2;

import java.util.Calendar;

public class DetailItemHolder {
    private final Activity activity;

    private final View itemView;
    private IconFontTextView statusIcon;
    private TextView tagText;

    private LinearLayout actionLayout;

    private IconFontTextView extraIcon;
    private TextView titleText;
    private TextView timeText;
    private LinearLayout subtitleLayout;
    private TextView subtitleText;

    private OnItemClickListener clickListener;

    /**
     * Reference time passed to the provider's title and time-range formatting; it stays zero until
     * setTimeMillis is called.
     */
    private long timeMillis;
    private final MonthViewStyle style;
    /**
     * Chip from the last bind call. It is null before the first bind or after binding null, and
     * both click listeners then skip their adapter calls.
     */
    @Nullable
    private MonthEventChip item;

    public DetailItemHolder(final Activity activity, final View itemView, final MonthViewStyle monthViewStyle) {
        this.activity = activity;
        this.itemView = itemView;
        this.style = monthViewStyle;

        // findViews must run before bindListeners, because bindListeners dereferences
        // actionLayout.
        findViews();
        bindListeners();
    }

    private void bindListeners() {
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Recorded on every row tap, before the listener runs and whether or not a chip is
                // bound.
                CalendarHolder.getEventCallbackValue().onRecordPointClicked(RecordPoint.FULL_MONTH_POPUP_WINDOW_ITEM_CLICK);
                if (clickListener != null) {
                    clickListener.onItemClick(view);
                }

                // style.getAdapter is read again on each tap, so an adapter set on the style after
                // construction is still used.
                if (item != null && style.getAdapter() != null) {
                    style.getAdapter().removeChip(item);
                }
            }
        });

        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonthViewAdapter adapter = style.getAdapter();
                // Passes the adapter's entityOf result for the bound chip to loadData, and does
                // nothing when either the chip or the adapter is missing.
                if (item != null && adapter != null) {
                    style.getAdapter().loadData(adapter.entityOf(item), new Callback2<Void>() {

                    });
                }
            }
        });
    }

    /**
     * Each cast assumes the inflated layout holds a view of that exact type under that id; a
     * mismatch throws ClassCastException while the holder is being constructed.
     */
    private void findViews() {
        statusIcon = (IconFontTextView) itemView.findViewById(res.IdResIds.statusIcon);
        tagText = (TextView) itemView.findViewById(res.IdResIds.tagText);
        actionLayout = (LinearLayout) itemView.findViewById(res.IdResIds.actionLayout);
        extraIcon = (IconFontTextView) itemView.findViewById(res.IdResIds.extraIcon);
        titleText = (TextView) itemView.findViewById(res.IdResIds.titleText);
        timeText = (TextView) itemView.findViewById(res.IdResIds.timeText);
        subtitleLayout = (LinearLayout) itemView.findViewById(res.IdResIds.subtitleLayout);
        subtitleText = (TextView) itemView.findViewById(res.IdResIds.subtitleText);
    }

    private void bindIcon(CalendarEvent event) {
        CalendarEvent.IconStyle iconStyle = event.getDetailStyle();
        // A null pattern clears the background explicitly, so a recycled row does not keep the
        // drawable of the event it showed before.
        if (iconStyle.getPattern() != null) {
            ViewCompat.setBackground(statusIcon, iconStyle.getPattern().getDrawable());
        } else {
            ViewCompat.setBackground(statusIcon, null);
        }

        if (item != null) {
            statusIcon.setAlpha(iconStyle.getAlpha());
        }

        statusIcon.setText(iconStyle.getDotIcon());
    }

    /**
     * Tag text is optional: empty or null text hides the view and returns before any size change.
     */
    private void bindTag(CalendarEvent event) {
        CharSequence text = event.getDetailFromTitle();
        if (TextUtils.isEmpty(text)) {
            tagText.setVisibility(View.GONE);
            return;
        }
        tagText.setVisibility(View.VISIBLE);
        tagText.setText(text);
        if (style.isDrawWeekend()) {
            // getDimension returns pixels, so the scaled value is applied with COMPLEX_UNIT_PX.
            // The plain setTextSize overload would read it as sp and scale it again by density.
            float size = activity.getResources().getDimension(res.DimenResIds.tagTextSize);
            size = FontScaleUtils.scaleFont(size);
            tagText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private void bindSubtitle(CalendarEvent event) {
        CharSequence text = event.getDetailLocationTitle();
        // The whole subtitle layout is hidden, not just the text, when the event has no location
        // title.
        if (TextUtils.isEmpty(text)) {
            subtitleLayout.setVisibility(View.GONE);
            return;
        }
        subtitleLayout.setVisibility(View.VISIBLE);
        subtitleText.setText(text);
        if (style.isDrawWeekend()) {
            float size = activity.getResources().getDimension(res.DimenResIds.subtitleTextSize);
            size = FontScaleUtils.scaleFont(size);
            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private void bindTime(CalendarEvent event) {
        // The real start and end times are preferred, with a fallback to the plain ones. Each end
        // is chosen separately, so a real start can be paired with a plain end.
        Calendar start = event.getRealStartTime() == null ? event.getStartTime() : event.getRealStartTime();
        long startTimestamp = start.getTimeInMillis();
        Calendar end = event.getRealEndTime() == null ? event.getEndTime() : event.getRealEndTime();
        long endTimestamp = end.getTimeInMillis();

        // The provider formats the range against the holder's timeMillis, not against the current
        // clock.
        timeText.setText(CalendarHolder.getPrimaryProviderValue().formatTimeRange(event, startTimestamp, endTimestamp, timeMillis));
        if (style.isDrawWeekend()) {
            float size = activity.getResources().getDimension(res.DimenResIds.timeTextSize);
            size = FontScaleUtils.scaleFont(size);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private void bindTitle(CalendarEvent event) {
        // When title formatting is enabled, a null or blank formatted title falls back to the
        // detail title, and long titles are cut in the middle. Otherwise the detail title is set
        // as it is.
        if (CalendarHolder.getPrimaryProviderValue().isTitleFormatEnabled()) {
            CharSequence title = CalendarHolder.getPrimaryProviderValue().formatTitle(event.getEventData(), timeMillis, true, false);
            if (title == null || StringUtils2.isBlank(title.toString())) {
                title = event.getDetailTitle();
            }
            titleText.setText(title);
            titleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        } else {
            titleText.setText(event.getDetailTitle());
        }

        // Padding is decided from the text the view now holds, so it follows whichever title
        // branch ran. An empty title leaves the padding from the previous bind in place.
        CharSequence text = titleText.getText();
        if (!TextUtils.isEmpty(text)) {
            // Titles made only of '*' get an extra top padding
            char[] chars = text.toString().toCharArray();
            boolean isStar = true;
            for (char c : chars) {
                if ('*' != c) {
                    isStar = false;
                    break;
                }
            }

            // For example, "***" gets titleStarPaddingTop pixels on top, while "a*" stops at its
            // first character and resets the padding to zero.
            if (isStar) {
                int topPadding = activity.getResources().getDimensionPixelSize(res.DimenResIds.titleStarPaddingTop);
                titleText.setPadding(0, topPadding, 0, 0);
            } else {
                titleText.setPadding(0, 0, 0, 0);
            }
        }
        // Strike-through is switched by OR-ing in or masking out the single flag, which keeps the
        // paint's other flags. It has to be cleared explicitly because the paint belongs to a view
        // that is reused for other events.
        if (titleText.getPaint() != null) {
            if (event.getShouldShowStrikeThrough()) {
                titleText.getPaint().setFlags(titleText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                titleText.getPaint().setFlags(titleText.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            titleText.setTextColor(event.getDetailStyle().getColor());
            if (style.isDrawWeekend()) {
                float size = activity.getResources().getDimension(res.DimenResIds.titleTextSize);
                size = FontScaleUtils.scaleFont(size);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }

    private void bindExtra(CalendarEvent event) {
        if (event == null) {
            return;
        }
        // For a merge event with a null detail style, the method returns before touching
        // visibility, so the action area keeps its previous state. A blank merge icon leaves
        // extraIcon's previous text in place.
        if (event.isMergeEvent()) {
            CalendarEvent.IconStyle iconStyle = event.getDetailStyle();
            if (iconStyle == null) {
                return;
            }
            actionLayout.setVisibility(View.VISIBLE);
            if (!StringUtils2.isBlank(iconStyle.getMergeIcon())) {
                extraIcon.setText(iconStyle.getMergeIcon());
            }
        } else {
            actionLayout.setVisibility(View.GONE);
        }
    }

    public void bind(@Nullable MonthEventChip monthEventItem) {
        // The chip is stored before the null check. Binding null therefore disables the adapter
        // calls in both listeners while the views keep showing the last event.
        this.item = monthEventItem;

        if (monthEventItem == null) {
            return;
        }
        CalendarEvent event = monthEventItem.getEvent();
        bindIcon(event);

        bindTag(event);
        bindExtra(event);
        bindTitle(event);
        bindTime(event);
        bindSubtitle(event);
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Fired on a row tap, before the chip is removed from the style's adapter.
     */
    public interface OnItemClickListener {
        void onItemClick(View view);
    }
}

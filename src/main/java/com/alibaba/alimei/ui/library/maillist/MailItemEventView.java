/*
 * Renders a calendar-event row in the mail list. createThumbnailView inflates the shared summary
 * layout and keeps its star icon, event time and event location views. onBindContent later fills
 * the time and location from the snippet's calendar model. Binding writes through those kept
 * references, so the thumbnail view must be created before any content is bound. No extra or
 * preview view is built, and both of those factory methods return null.
 */
package com.alibaba.alimei.ui.library.maillist;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.alimei.sdk.model.MailCalendarModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.widget.IconFontTextView;
import com.alibaba.mail.base.widget.SingleLineView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.ViewUtils2;

import maillist.MailListDataSource;

import app.account.util.TimeUtils;

public class MailItemEventView extends AbsMailItemView {
    /**
     * Override hook used by the methods below. When AndroidInstantRuntime.support accepts a
     * method's key, the call and its arguments go to this object instead, and the method's own
     * body is skipped.
     */
    private static transient IpChange $ipChange;

    /**
     * time
     */
    private SingleLineView timeView3;

    /**
     * location
     */
    private SingleLineView locationView;

    public MailItemEventView(Context context) {
        super(context);
    }

    @Override
    protected void onBindContent(MailListDataSource mailListDataSource, MailSnippetModel data) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1745553475")) {
            ipChange.ipc$dispatch("1745553475", new Object[]{this, mailListDataSource, data});
            return;
        }

        // Only snippets that carry a calendar model are bound; otherwise the time and location
        // views are not written to.
        MailCalendarModel event = data.calendar;
        if (event != null) {

            Resources resources = getContext().getResources();

            String location = event.location;
            // A null or empty location falls back to the no-location string, so the location
            // format is always filled with some text rather than an empty argument.
            if(TextUtils.isEmpty(location)) {
                location = resources.getString(UiResourceIds.noLocationText);
            }
            location = String.format(resources.getString(UiResourceIds.locationFormat), location);

            String timeStr = app.util2.TimeUtils.formatDateTimeRange(getContext(), event.startTime, event.endTime);
            timeStr = String.format(resources.getString(UiResourceIds.dateFormat), timeStr);

            Context context = getContext().getApplicationContext();
            // The text set on the time view comes from this call. It receives start, end, the
            // current clock time and the all-day flag, so the range can be worded relative to now
            // and to whole-day events.
            timeStr = TimeUtils.formatTimeRange(event.startTime, event.endTime, System.currentTimeMillis(), event.allDayEvent, context);

            // Bind data
            timeView3.setText(timeStr);
            locationView.setText(location);

        }

    }

    @Override
    protected View createThumbnailView(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "364171085")) {
            return (View) ipChange.ipc$dispatch("364171085", new Object[]{this, context});
        }
        View itemView = AbsMailItemView.createSummaryLayout(context);

        /** star */
        this.starButton = (IconFontTextView) ViewUtils2.findView(itemView, ResourceIds.starIcon);

        // Both event lines are forced to a single line. These are the references onBindContent
        // writes to, and it fails if this method has not run first.
        this.timeView3 = (SingleLineView) ViewUtils2.findView(itemView, ResourceIds.eventTime);
        this.timeView3.setSingleLine(true);

        this.locationView = (SingleLineView) ViewUtils2.findView(itemView, ResourceIds.eventLocation);
        this.locationView.setSingleLine(true);


        return itemView;
    }


    public MailItemEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MailItemEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createExtraView(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1715413832")) {
            return (View) ipChange.ipc$dispatch("1715413832", new Object[]{this, context});
        }
        return null;
    }

    @Override
    protected View createPreviewView(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1150715222")) {
            return (View) ipChange.ipc$dispatch("-1150715222", new Object[]{this, context});
        }
        return null;
    }

}

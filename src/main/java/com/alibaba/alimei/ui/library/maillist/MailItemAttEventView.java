/*
 * Renders a mail-list row for a mail that carries a calendar event and may carry attachments.
 * createThumbnailView and createExtraView build the summary layout and the attachment strip and
 * keep references to their child views. The bind methods then use those references, so the create
 * methods must run before any bind call. onBind wires the strip's click handling, onBindContent
 * fills in the event's time and location, and onBindPosition decides whether the strip is shown
 * and fetches the mail's attachment list asynchronously. Because that fetch finishes later, each
 * callback first checks that the row still shows the mail the fetch was started for.
 */
package com.alibaba.alimei.ui.library.maillist;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.account.util.AttachmentForbiddenChecker;
import app.account.util.TimeUtils;

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachHorizontalListView;
import com.alibaba.alimei.biz.base.ui.library.attachment.DefaultAttachmentLoadListener;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailCalendarModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.widget.IconFontTextView;
import com.alibaba.mail.base.widget.SingleLineView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.ViewUtils2;

import app.account.api.Callback2;

import app.log4.Logger2;

import java.util.List;

import app.account4.AlimeiSdkProxy;

import maillist.MailListDataSource;

public class MailItemAttEventView extends AbsMailItemView {
    private static transient IpChange $ipChange;
    /**
     * Created in createExtraView, then used without a null check in onBind and in the shown branch
     * of onBindPosition.
     */
    private AttachHorizontalListView attachmentList;
    /**
     * Both are taken from the summary layout in createThumbnailView; onBindContent writes the
     * formatted event time and location into them.
     */
    private SingleLineView timeView2;
    private SingleLineView locationView;

    public MailItemAttEventView(Context context) {
        super(context);
    }

    @Override
    protected void onBind(MailListDataSource dataSource) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-610984661")) {
            ipChange.ipc$dispatch("-610984661", new Object[]{this, dataSource});
            return;
        }
        // Reapplied on every bind, so the strip always uses the data source's current attachment
        // format and a fresh click listener.
        this.attachmentList.setAttachmentFormat(dataSource.getAttachmentModel());
        this.attachmentList.setOnAttachmentLoadListener(new DefaultAttachmentLoadListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onAttachmentClick(@Nullable AttachHorizontalListView attachHorizontalListView, int i, @Nullable String str, @Nullable AttachmentModel attachmentModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1122892861")) {
                    ipChange.ipc$dispatch("1122892861", new Object[]{this, attachHorizontalListView, Integer.valueOf(i), str, attachmentModel});
                    return;
                }
                // Opens the preview for the tapped attachment at index i within the strip's whole
                // model list. It uses the account currently active in the SDK, not this row's
                // accountName, and takes the forbidden flag from the strip's extend object.
                MailPageRouter.openAttachmentPreview(attachHorizontalListView.getContext(), AlimeiSdkProxy.getAccountApi().getCurrentAccountName(), str, attachHorizontalListView.getAttachmentModelList(), i, AttachmentForbiddenChecker.isForbidden(attachHorizontalListView.getExtendObject()), false);
            }
        });
    }

    @Override
    protected void onBindPosition(final MailListDataSource mailListDataSource, int i, final MailSnippetModel mailSnippetModel) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1558886959")) {
            ipChange.ipc$dispatch("1558886959", new Object[]{this, mailListDataSource, Integer.valueOf(i), mailSnippetModel});
            return;
        }
        // In selection mode, when the snippet reports no attachments, or when the data source has
        // an empty name, the strip is hidden and no query is made. The null check covers a bind
        // that happens before createExtraView has run.
        if (mailListDataSource.isSelectionMode() || !mailSnippetModel.hasAttachment || TextUtils.isEmpty(mailListDataSource.getName())) {
            AttachHorizontalListView attachHorizontalListView = this.attachmentList;
            if (attachHorizontalListView != null) {
                attachHorizontalListView.setVisibility(View.GONE);
            }
            return;
        }
        // The strip is shown before the query returns, enabled only when the data source is not
        // empty, and onSuccess settles its final state.
        if (!mailListDataSource.isEmpty()) {
            this.attachmentList.setEnabled(true);
        } else {
            this.attachmentList.setEnabled(false);
        }
        this.attachmentList.setVisibility(View.VISIBLE);
        Callback2 callback = new Callback2<List<AttachmentModel>>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(List<AttachmentModel> list) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1628209713")) {
                    ipChange.ipc$dispatch("1628209713", new Object[]{this, list});
                    return;
                }
                // Rows are reused for other mails while the query runs, so a result is applied
                // only if the row still shows this snippet.
                if (isSameMail() && MailItemAttEventView.this.attachmentList != null) {
                    AttachHorizontalListView listView;
                    // A null or empty result still hands the strip this mail's serverId and header
                    // with no list, and then hides it.
                    if (list == null || list.size() <= 0) {
                        listView = MailItemAttEventView.this.attachmentList;
                        listView.loadAttachments(mailSnippetModel.serverId, null, mailSnippetModel.headerModel);
                        MailItemAttEventView.this.attachmentList.setVisibility(View.GONE);
                        return;
                    }
                    listView = MailItemAttEventView.this.attachmentList;
                    listView.loadAttachments(mailSnippetModel.serverId, list, mailSnippetModel.headerModel);
                    MailItemAttEventView.this.attachmentList.setVisibility(View.VISIBLE);
                    // Touch handling on the strip follows the data source: all three flags are on
                    // when it is not empty and all off when it is.
                    if (!mailListDataSource.isEmpty()) {
                        MailItemAttEventView.this.attachmentList.setEnabled(true);
                        MailItemAttEventView.this.attachmentList.setClickable(true);
                        MailItemAttEventView.this.attachmentList.setLongClickable(true);
                    } else {
                        MailItemAttEventView.this.attachmentList.setEnabled(false);
                        MailItemAttEventView.this.attachmentList.setClickable(false);
                        MailItemAttEventView.this.attachmentList.setLongClickable(false);
                    }
                }
            }

            @Override
            public void onException(AlimeiSdkException alimeiSdkException) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1816769447")) {
                    ipChange.ipc$dispatch("-1816769447", new Object[]{this, alimeiSdkException});
                    return;
                }
                // On failure the strip is hidden for this mail only; the exception is printed and
                // logged at verbose level, and nothing is retried.
                if (isSameMail() && MailItemAttEventView.this.attachmentList != null) {
                    MailItemAttEventView.this.attachmentList.setVisibility(View.GONE);
                    alimeiSdkException.printStackTrace();
                    Logger2.verbose("MailItemAttEventView", "onException tr = " + alimeiSdkException);
                }
            }

            private boolean isSameMail() {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-976828331")) {
                    return ((Boolean) ipChange.ipc$dispatch("-976828331", new Object[]{this})).booleanValue();
                }
                MailSnippetModel currentMail = MailItemAttEventView.this.currentMail;
                // Compares by id, so rebinding the same mail to this row still accepts the result,
                // while a null currentMail rejects it.
                return currentMail != null && currentMail.getId() == mailSnippetModel.getId();
            }
        };
        // The query is keyed by the snippet's serverId under this row's accountName, and the
        // callback above runs when it completes.
        AlimeiSdkProxy.getMailApi(this.accountName).queryMailNormalAttachments(mailSnippetModel.serverId, callback);
    }

    @Override
    protected void onBindContent(MailListDataSource mailListDataSource, MailSnippetModel mailSnippetModel) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-169821792")) {
            ipChange.ipc$dispatch("-169821792", new Object[]{this, mailListDataSource, mailSnippetModel});
            return;
        }
        // With no calendar on the snippet, the time and location views are left untouched.
        MailCalendarModel mailCalendarModel = mailSnippetModel.calendar;
        if (mailCalendarModel != null) {
            Resources resources = getContext().getResources();
            // Falls back to the no-location text when the event's location is null or empty, then
            // wraps whichever string results in the location format.
            String string = resources.getString(UiResourceIds.noLocationText);
            String str = mailCalendarModel.location;
            if (!TextUtils.isEmpty(str)) {
                string = str;
            }
            string = String.format(resources.getString(UiResourceIds.locationFormat), new Object[]{string});
            Context applicationContext = getContext().getApplicationContext();
            // The range is formatted relative to the current time and the all-day flag, using the
            // application context.
            String formatTimeRange = TimeUtils.formatTimeRange(mailCalendarModel.startTime, mailCalendarModel.endTime, System.currentTimeMillis(), mailCalendarModel.allDayEvent, applicationContext);
            this.timeView2.setText(formatTimeRange);
            this.locationView.setText(string);
        }
    }

    @Override
    protected View createThumbnailView(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-688394736")) {
            return (View) ipChange.ipc$dispatch("-688394736", new Object[]{this, context});
        }
        // Also assigns starButton, a field declared outside this class, from the same summary
        // layout.
        View view = AbsMailItemView.createSummaryLayout(context);
        this.starButton = (IconFontTextView) ViewUtils2.findView(view, ResourceIds.starIcon);
        this.timeView2 = (SingleLineView) ViewUtils2.findView(view, ResourceIds.eventTime);
        this.locationView = (SingleLineView) ViewUtils2.findView(view, ResourceIds.eventLocation);
        return view;
    }

    public MailItemAttEventView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MailItemAttEventView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected View createPreviewView(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-582860537")) {
            return (View) ipChange.ipc$dispatch("-582860537", new Object[]{this, context});
        }
        // This row type has no preview view.
        return null;
    }

    @Override
    protected View createExtraView(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1962919525")) {
            return (View) ipChange.ipc$dispatch("1962919525", new Object[]{this, context});
        }
        // Keeps the created strip so that onBind and onBindPosition can configure it, and returns
        // the same view as the row's extra view.
        this.attachmentList = AbsMailItemView.createAttachView(context);
        return this.attachmentList;
    }
}

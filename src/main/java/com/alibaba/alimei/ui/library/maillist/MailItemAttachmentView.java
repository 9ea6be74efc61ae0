/*
 * Renders a mail-list row that adds a horizontal attachment strip to the regular item view.
 * createExtraView builds the strip and keeps it in attachmentList. onBind then configures it with
 * the data source's attachment format and a click handler that opens the preview. onBindPosition
 * either hides the strip, or shows it and queries the mail's attachments asynchronously, applying
 * the answer only while the row still shows the same mail.
 */
package com.alibaba.alimei.ui.library.maillist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.account.util.AttachmentForbiddenChecker;

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachHorizontalListView;
import com.alibaba.alimei.biz.base.ui.library.attachment.DefaultAttachmentLoadListener;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.Callback2;

import app.log4.Logger2;

import java.util.List;

import app.account4.AlimeiSdkProxy;

import maillist.MailListDataSource;

public class MailItemAttachmentView extends MailItemView {
    private static transient IpChange $ipChange;
    private AttachHorizontalListView attachmentList;

    @Override
    protected View createExtraView(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1456557317")) {
            return (View) ipChange.ipc$dispatch("-1456557317", new Object[]{this, context});
        }
        // The strip must exist before onBind runs, because onBind uses attachmentList without a
        // null check.
        this.attachmentList = AbsMailItemView.createAttachView(context);
        return this.attachmentList;
    }

    public MailItemAttachmentView(Context context) {
        // Chains down to the three-argument constructor with no attributes and a style argument of
        // -1.
        this(context, null);
    }

    public MailItemAttachmentView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public MailItemAttachmentView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void onBind(MailListDataSource dataSource) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1091421761")) {
            ipChange.ipc$dispatch("1091421761", new Object[]{this, dataSource});
            return;
        }
        // Applied again on every bind, giving the strip the data source's current format and a new
        // click listener.
        this.attachmentList.setAttachmentFormat(dataSource.getAttachmentModel());
        this.attachmentList.setOnAttachmentLoadListener(new DefaultAttachmentLoadListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onAttachmentClick(@Nullable AttachHorizontalListView attachHorizontalListView, int i, @Nullable String str, @Nullable AttachmentModel attachmentModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1630607443")) {
                    ipChange.ipc$dispatch("1630607443", new Object[]{this, attachHorizontalListView, Integer.valueOf(i), str, attachmentModel});
                    return;
                }
                // Previews the tapped attachment at index i among all of the strip's models, using
                // the SDK's current account name; the forbidden flag comes from the strip's extend
                // object.
                MailPageRouter.openAttachmentPreview(attachHorizontalListView.getContext(), AlimeiSdkProxy.getAccountApi().getCurrentAccountName(), str, attachHorizontalListView.getAttachmentModelList(), i, AttachmentForbiddenChecker.isForbidden(attachHorizontalListView.getExtendObject()), false);
            }
        });
    }

    @Override
    protected void onBindPosition(final MailListDataSource mailListDataSource, int i, final MailSnippetModel mailSnippetModel) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1392049979")) {
            ipChange.ipc$dispatch("-1392049979", new Object[]{this, mailListDataSource, Integer.valueOf(i), mailSnippetModel});
            return;
        }
        // No query runs and the strip is hidden in selection mode, when the snippet has no
        // attachments, or when the data source's name is empty. attachmentList may be null here if
        // createExtraView has not run.
        if (mailListDataSource.isSelectionMode() || !mailSnippetModel.hasAttachment || TextUtils.isEmpty(mailListDataSource.getName())) {
            AttachHorizontalListView attachHorizontalListView = this.attachmentList;
            if (attachHorizontalListView != null) {
                attachHorizontalListView.setVisibility(View.GONE);
            }
            return;
        }
        // The strip is shown straight away, enabled only for a non-empty data source, until
        // onSuccess sets its final state.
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
                if (AndroidInstantRuntime.support(ipChange, "-357567141")) {
                    ipChange.ipc$dispatch("-357567141", new Object[]{this, list});
                    return;
                }
                // The row may have been rebound to another mail before the query returned, so a
                // stale result is dropped.
                if (isSameMail() && MailItemAttachmentView.this.attachmentList != null) {
                    AttachHorizontalListView listView;
                    // A null or empty list still loads the strip with this serverId and header and
                    // no list, then hides it.
                    if (list == null || list.size() <= 0) {
                        listView = MailItemAttachmentView.this.attachmentList;
                        listView.loadAttachments(mailSnippetModel.serverId, null, mailSnippetModel.headerModel);
                        MailItemAttachmentView.this.attachmentList.setVisibility(View.GONE);
                        return;
                    }
                    listView = MailItemAttachmentView.this.attachmentList;
                    listView.loadAttachments(mailSnippetModel.serverId, list, mailSnippetModel.headerModel);
                    MailItemAttachmentView.this.attachmentList.setVisibility(View.VISIBLE);
                    // Here touch handling follows selection mode: enabled, clickable and
                    // long-clickable are all on outside it and all off inside it.
                    if (!mailListDataSource.isSelectionMode()) {
                        MailItemAttachmentView.this.attachmentList.setEnabled(true);
                        MailItemAttachmentView.this.attachmentList.setClickable(true);
                        MailItemAttachmentView.this.attachmentList.setLongClickable(true);
                    } else {
                        MailItemAttachmentView.this.attachmentList.setEnabled(false);
                        MailItemAttachmentView.this.attachmentList.setClickable(false);
                        MailItemAttachmentView.this.attachmentList.setLongClickable(false);
                    }
                }
            }

            @Override
            public void onException(AlimeiSdkException alimeiSdkException) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-114363025")) {
                    ipChange.ipc$dispatch("-114363025", new Object[]{this, alimeiSdkException});
                    return;
                }
                // Failure hides the strip for the current mail and prints and logs the exception;
                // there is no retry.
                if (isSameMail() && MailItemAttachmentView.this.attachmentList != null) {
                    MailItemAttachmentView.this.attachmentList.setVisibility(View.GONE);
                    alimeiSdkException.printStackTrace();
                    Logger2.verbose("MailItemAttachmentView", "onException tr = " + alimeiSdkException);
                }
            }

            private boolean isSameMail() {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "762619499")) {
                    return ((Boolean) ipChange.ipc$dispatch("762619499", new Object[]{this})).booleanValue();
                }
                MailSnippetModel currentMail = MailItemAttachmentView.this.currentMail;
                // Matches on snippet id, so a null currentMail or a different mail rejects the
                // callback.
                return currentMail != null && currentMail.getId() == mailSnippetModel.getId();
            }
        };
        // Queries by the snippet's serverId under this row's accountName; results arrive through
        // the callback above.
        AlimeiSdkProxy.getMailApi(this.accountName).queryMailNormalAttachments(mailSnippetModel.serverId, callback);
    }
}

/*
 * Turns the outcome of an inherited transfer into a content-URI record for a calendar attachment.
 * On completion it writes the target URI, or null on failure, into the attachment row matching the
 * attachment id. It then mirrors that value on the in-memory attachment, sets the task status, and
 * hands the task to the transfer queue. It also supplies the fixed key "3" and uses the parent
 * item's server id.
 */
package com.alibaba.alimei.sdk.attachment;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.sdk.db.calendar.entry.CalendarAttachment;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class AttachmentContentUriUploader extends AttachmentDownloader {
    private static transient IpChange $ipChange;

    @Override
    protected void onDownloadFinished(boolean successed, AlimeiSdkException exception) {
        if (AndroidInstantRuntime.support($ipChange, "-1904396208")) {
            $ipChange.ipc$dispatch("-1904396208", new Object[]{this, Boolean.valueOf(successed), exception});
            return;
        }
        // The update targets the Attachments table of calendar.db and maps rows to
        // CalendarAttachment.
        Update update = new Update(CalendarAttachment.class, "calendar.db", "Attachments");
        // On failure the column is set to null, which clears any URI stored by an earlier success.
        String path = successed ? this.targetUri.toString() : null;
        update.addUpdateColumn("content_uri", path);
        update.where("_id=?", new Object[]{Long.valueOf(this.attachment.id)});
        // The row is written before the task status changes and before dispatch, so the stored
        // value is already in place when the queue receives the task.
        update.execute();
        if (successed) {
            this.attachment.contentUri = path;
            this.task.data = this.attachment;
            // On success the task carries the updated attachment and gets status 1; the failure
            // branch sets status 2 and leaves task.data untouched.
            this.task.status = 1;
        } else {
            this.task.status = 2;
        }
        // The task is dispatched on both paths.
        this.transferQueue.dispatch(this.task);
    }

    public AttachmentContentUriUploader(String accountName, AttachmentModel attachment) {
        super(accountName, null, attachment);
    }

    @Override
    protected String getDefaultSecretKey() {
        if (AndroidInstantRuntime.support($ipChange, "802779480")) {
            return (String) $ipChange.ipc$dispatch("802779480", new Object[]{this});
        }
        return "3";
    }

    @Override
    protected String getServerId() {
        if (AndroidInstantRuntime.support($ipChange, "-62009529")) {
            return (String) $ipChange.ipc$dispatch("-62009529", new Object[]{this});
        }
        return this.attachment.parentItemServerId;
    }
}

/*
 * Packages an account, a mail server id and an attachment into a parcelable command whose
 * MailPreviewDocTask receives all three. Its deduplication key is made from the account name and
 * the attachment id only.
 */
package com.alibaba.alimei.sdk.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.sdk.model.AttachmentModel;

import app.sync.MailPreviewDocTask;

public class MailPreviewDocCommand extends AbstractTaskCommand {
    public static final Parcelable.Creator<MailPreviewDocCommand> CREATOR = new Parcelable.Creator<MailPreviewDocCommand>() {
        @Override
        public MailPreviewDocCommand createFromParcel(Parcel source) {
            return new MailPreviewDocCommand(source);
        }

        @Override
        public MailPreviewDocCommand[] newArray(int size) {
            return new MailPreviewDocCommand[size];
        }
    };
    private static final String TAG = "MailPreviewDocCommand";
    private AttachmentModel mAttachmentModel;
    private String mMailServerId;

    public MailPreviewDocCommand(String accountName, String mailServerId, AttachmentModel attachmentModel) {
        super(accountName);
        this.mAttachmentModel = attachmentModel;
        this.mMailServerId = mailServerId;
    }

    /**
     * Reads parent state, then the attachment, then the server id, matching the order
     * writeToParcel uses.
     */
    public MailPreviewDocCommand(Parcel src) {
        buildFromParcel(src);
        this.mAttachmentModel = (AttachmentModel) src.readParcelable(AttachmentModel.class.getClassLoader());
        this.mMailServerId = src.readString();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        // mAccountName here is the inherited field, filled by super(accountName) or by
        // buildFromParcel.
        return new MailPreviewDocTask(this.mAccountName, this.mMailServerId, this.mAttachmentModel);
    }

    @Override
    public String genBizUUID(Context context) {
        StringBuilder biz = new StringBuilder();
        biz.append("MailPreviewDocCommand:").append(this.mAccountName).append(":");
        // A null attachment falls back to id 0, so a key is still built. For example, account
        // acct1 with attachment id 42 gives "MailPreviewDocCommand:acct1:42", and any other
        // command for the same pair gets the same key whatever its server id.
        long attachmentId = this.mAttachmentModel != null ? this.mAttachmentModel.id : 0;
        biz.append(attachmentId);
        return biz.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelParent(dest, flags);
        dest.writeParcelable(this.mAttachmentModel, flags);
        dest.writeString(this.mMailServerId);
    }
}

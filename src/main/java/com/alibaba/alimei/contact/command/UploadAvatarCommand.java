/*
 * Asks for an avatar, given by a URL and a size, to be uploaded for an account, by building an
 * UploadAvatarTask. The account name is passed to the parent, which supplies mAccountName.
 * writeToParcel writes the parent's fields first, then the URL and the size, and the Parcel
 * constructor reads them back in that order. The key depends only on the account.
 */
package com.alibaba.alimei.contact.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.contact.task.UploadAvatarTask;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

/**
 * 上传当前联系人的头像
 *
 */
public class UploadAvatarCommand extends AbstractTaskCommand {
    private static final String TAG = "UploadAvatarCommand";

    private String avatarUrl;

    private int avatarSize;

    public static final Parcelable.Creator<UploadAvatarCommand> CREATOR = new Parcelable.Creator<UploadAvatarCommand>() {
        @Override
        public UploadAvatarCommand createFromParcel(Parcel inParcel) {
            return new UploadAvatarCommand(inParcel);
        }

        @Override
        public UploadAvatarCommand[] newArray(int size) {
            return new UploadAvatarCommand[size];
        }
    };

    public UploadAvatarCommand(String accountName, String avatarUrl, int avatarSize) {
        // Sets the inherited mAccountName that buildCommandTask and genBizUUID read.
        super(accountName);
        this.avatarSize = avatarSize;
        this.avatarUrl = avatarUrl;
    }

    private UploadAvatarCommand(Parcel inParcel) {
        // Parent fields come first, then the URL string, then the int size. This order must match
        // writeToParcel exactly.
        buildFromParcel(inParcel);
        this.avatarUrl = inParcel.readString();
        this.avatarSize = inParcel.readInt();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new UploadAvatarTask(this.mAccountName, this.avatarUrl, this.avatarSize);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelParent(dest, flags);
        dest.writeString(this.avatarUrl);
        dest.writeInt(this.avatarSize);
    }

    @Override
    public String genBizUUID(Context context) {
        // For example, account "a" yields "UploadAvatarCommand:a:avatar". Uploads that differ only
        // in URL or size share this key.
        return TAG + ":" + this.mAccountName + ":avatar";
    }
}

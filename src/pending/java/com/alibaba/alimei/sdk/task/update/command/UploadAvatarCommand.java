/*
 * Builds an avatar upload for an account from a URL and a size. It parcels them after the parent's
 * state and restores them after buildFromParcel. buildCommandTask hands the account name, URL and
 * size to UploadAvatarTask.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.sdk.task.update.UploadAvatarTask;

public class UploadAvatarCommand extends AbstractTaskCommand {

    private static final String TAG = "UploadAvatarCommand";

    private String avatarUrl;

    /**
     * Avatar size
     *
     */
    private int avatarSize;

    /**
     * Calls super(accountName), so the inherited mAccountName used by buildCommandTask and
     * genBizUUID is set here; the URL and size are stored as given.
     */
    public UploadAvatarCommand(String accountName, String avatarUrl, int avatarSize) {
        super(accountName);

        this.avatarSize = avatarSize;
        this.avatarUrl = avatarUrl;
    }

    /**
     * Reads the URL and then the size only after buildFromParcel has consumed the parent's part,
     * matching writeToParcel's order.
     */
    private UploadAvatarCommand(Parcel in) {
        super.buildFromParcel(in);

        avatarUrl = in.readString();
        avatarSize = in.readInt();
    }

    public static final Parcelable.Creator<UploadAvatarCommand> CREATOR = new Parcelable.Creator<UploadAvatarCommand>() {

        @Override
        public UploadAvatarCommand createFromParcel(Parcel source) {
            return new UploadAvatarCommand(source);
        }

        @Override
        public UploadAvatarCommand[] newArray(int size) {
            return new UploadAvatarCommand[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcelParent(dest, flags);
        dest.writeString(avatarUrl);
        dest.writeInt(avatarSize);
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new UploadAvatarTask(mAccountName, avatarUrl, avatarSize);
    }

    /**
     * URL and size are left out, so every avatar command for account "acct" yields
     * "UploadAvatarCommand:acct:avatar".
     */
    @Override
    public String genBizUUID(Context context) {
        StringBuilder uuid = new StringBuilder();
        uuid.append(TAG).append(":");
        uuid.append(mAccountName).append(":");
        uuid.append("avatar");
        return uuid.toString();
    }

}

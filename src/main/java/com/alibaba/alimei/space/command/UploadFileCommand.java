/*
 * Describes the upload of one local file, identified by a numeric file id, to a space target as a
 * parcelable command. The target is derived from a primary account name at construction. The
 * account name given to the parent is the one the upload runs under. At run time that name is
 * resolved to an account record, and the record's id goes to UploadFileTask with the name, target
 * and file id.
 */
package com.alibaba.alimei.space.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.space.utils.SpaceUtils;

import com.alibaba.alimei.space.task.UploadFileTask;

public class UploadFileCommand extends AbstractTaskCommand {

    private long mFileId;
    private String mTarget;

    public static final Parcelable.Creator<UploadFileCommand> CREATOR = new Parcelable.Creator<UploadFileCommand>() {
        @Override
        public UploadFileCommand[] newArray(int size) {
            return new UploadFileCommand[size];
        }

        @Override
        public UploadFileCommand createFromParcel(Parcel in) {
            return new UploadFileCommand(in);
        }
    };

    @Override
    public AbsTask buildCommandTask(Context context) {
        // Resolves the account name synchronously, because the task takes the account's numeric id
        // as well as its name.
        UserAccountModel user = FrameworkFacade.getAccountApi().queryAccountByNameSync(mAccountName);
        return new UploadFileTask(user.getId() , mAccountName, mTarget, mFileId);
    }

    @Override
    public String genBizUUID(Context context) {
        // Has the same shape as the download command's id but ends in the numeric file id, for
        // example "a:t:42".
        return new StringBuilder(mAccountName)
                .append(":")
                .append(mTarget)
                .append(":")
                .append(mFileId)
                .toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccountName);
        dest.writeString(mTarget);
        dest.writeLong(mFileId);
    }

    public UploadFileCommand(String primaryAccountName, String accountName, long fileId) {
        super(accountName);
        mTarget = SpaceUtils.getTarget(primaryAccountName);
        this.mFileId = fileId;
    }

    private UploadFileCommand(Parcel in) {
        this.buildFromParcel(in);
        mTarget = in.readString();
        mFileId = in.readLong();
    }
}

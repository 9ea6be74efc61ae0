/*
 * Carries a request to update a file, given by a local path, a temporary id, a space id and a file
 * name, as a parcelable command that buildCommandTask turns into a new UpdateFileTask. The account
 * name is not passed in; it is taken from the default account at construction, so it reflects
 * whichever account was the default at that moment. All five strings go into the parcel after the
 * parent state.
 */
package com.alibaba.alimei.big.task.cmmd;

import android.content.Context;
import android.os.Parcel;

import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.big.task.file.UpdateFileTask;

public class UpdateFileCommand extends AbstractTaskCommand {
    public static final String TAG = "UpdateFileCommand";

    private String localUrl;

    private String fileName;

    private String tempId;

    private String spaceId;

    private String accountName;

    public UpdateFileCommand(String localUrl, String tempId, String spaceId, String fileName) {
        this.fileName = fileName;
        this.localUrl = localUrl;
        this.tempId = tempId;
        this.spaceId = spaceId;
        // The name is looked up once here; a command restored from a parcel keeps the stored name
        // and does not ask again.
        this.accountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
    }

    @Override
    public String genBizUUID(Context context) {
        // No colon follows "updateFile", so account "a", path "/x", tempId "t" and space "s" give
        // "UpdateFileCommand:a:updateFile/x:t:s".
        return TAG + ":" + accountName + ":" + "updateFile" + localUrl + ":" + tempId + ":" + spaceId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent state goes first, then the strings in the order the Parcel constructor reads
        // them.
        writeToParcelParent(dest, flags);
        dest.writeString(localUrl);
        dest.writeString(fileName);
        dest.writeString(tempId);
        dest.writeString(spaceId);
        dest.writeString(accountName);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<UpdateFileCommand> CREATOR = new Creator<UpdateFileCommand>() {

        @Override
        public UpdateFileCommand createFromParcel(Parcel in) {
            return new UpdateFileCommand(in);
        }

        @Override
        public UpdateFileCommand[] newArray(int size) {
            return new UpdateFileCommand[size];
        }
    };

    private UpdateFileCommand(Parcel dest) {
        // Reads localUrl, fileName, tempId, spaceId, accountName after the parent state, matching
        // the write order.
        buildFromParcel(dest);
        localUrl = dest.readString();
        fileName = dest.readString();
        tempId = dest.readString();
        spaceId = dest.readString();
        accountName = dest.readString();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        // Only the four file fields reach the task; accountName is not passed on.
        return new UpdateFileTask(localUrl, tempId, spaceId, fileName);
    }
}

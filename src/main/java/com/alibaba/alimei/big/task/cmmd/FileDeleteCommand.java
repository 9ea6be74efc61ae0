/*
 * Packages a request to delete one file, given by link id, numeric id and space id, as a
 * Parcelable task command. buildCommandTask turns it into a DeleteFileTask with the same three
 * values. genBizUUID joins the default account name and those values into a key string.
 */
package com.alibaba.alimei.big.task.cmmd;

import android.content.Context;
import android.os.Parcel;

import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.big.task.file.DeleteFileTask;

public class FileDeleteCommand extends AbstractTaskCommand {

    private static final String TAG = "FileDeleteCommand";

    private String accountName;
    private String linkId;
    private long id;
    private String spaceId;

    /**
     * The default account name is captured here, at construction, so the key reflects the account
     * that was active when the command was created.
     */
    public FileDeleteCommand(String linkId, long id, String spaceId) {
        this.linkId = linkId;
        this.id = id;
        this.spaceId = spaceId;

        this.accountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
    }

    public static final Creator<FileDeleteCommand> CREATOR = new Creator<FileDeleteCommand>() {
        @Override
        public FileDeleteCommand createFromParcel(Parcel source) {
            return new FileDeleteCommand(source);
        }

        @Override
        public FileDeleteCommand[] newArray(int size) {
            return new FileDeleteCommand[size];
        }
    };

    /**
     * Parent state goes first through writeToParcelParent; the private Parcel constructor reads it
     * back with buildFromParcel before reading the three fields in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcelParent(dest, flags);
        dest.writeString(linkId);
        dest.writeLong(id);
        dest.writeString(spaceId);
    }

    private FileDeleteCommand(Parcel in) {
        super.buildFromParcel(in);
        linkId = in.readString();
        id = in.readLong();
        spaceId = in.readString();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new DeleteFileTask(linkId, id, spaceId);
    }

    /**
     * For linkId L1, id 7, spaceId S1 and account u, the key is
     * FileDeleteCommand:u:deleteFile:L1:7:S1.
     */
    @Override
    public String genBizUUID(Context context) {
        return "FileDeleteCommand:" + accountName + ":deleteFile:" + linkId + ":" + id + ":" + spaceId;
    }
}

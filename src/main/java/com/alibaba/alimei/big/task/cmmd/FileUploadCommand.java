/*
 * Wraps the upload of one local file, given by its local path and a numeric id, as a Parcelable
 * task command. buildCommandTask creates an UploadTask from those two values, and genBizUUID
 * combines the default account name, the path and the id into a key.
 */
package com.alibaba.alimei.big.task.cmmd;

import android.content.Context;
import android.os.Parcel;

import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.big.task.file.UploadTask;

public class FileUploadCommand extends AbstractTaskCommand {

    public static final String TAG = "FileUploadCommand";

    private String localUrl;
    private String accountName;
    private long id;

    /**
     * The account name comes from the default account at construction time.
     */
    public FileUploadCommand(String localUrl, long id) {
        this.localUrl = localUrl;
        this.id = id;

        this.accountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
    }

    public static final Creator<FileUploadCommand> CREATOR = new Creator<FileUploadCommand>() {
        @Override
        public FileUploadCommand createFromParcel(Parcel source) {
            return new FileUploadCommand(source);
        }

        @Override
        public FileUploadCommand[] newArray(int size) {
            return new FileUploadCommand[size];
        }
    };

    /**
     * Parent state is written first; the private Parcel constructor then reads localUrl before id,
     * in the same order they are written here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcelParent(dest, flags);
        dest.writeString(localUrl);
        dest.writeLong(id);
    }

    private FileUploadCommand(Parcel in) {
        super.buildFromParcel(in);
        localUrl = in.readString();
        id = in.readLong();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new UploadTask(localUrl, id);
    }

    /**
     * With localUrl /sdcard/a.jpg, id 3 and account u, the key is
     * FileUploadCommand:u:uploadFile:/sdcard/a.jpg:ID:3.
     */
    @Override
    public String genBizUUID(Context context) {
        return "FileUploadCommand:" + accountName + ":uploadFile:" + localUrl + ":ID:" + id;
    }
}

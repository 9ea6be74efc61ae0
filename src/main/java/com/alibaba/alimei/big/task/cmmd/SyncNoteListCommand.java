/*
 * Wraps a note-list sync request for one project and folder as a parcelable command that the task
 * framework can carry and later turn into a SyncNoteListTask. Both ids are set at construction,
 * written after the parent state by writeToParcel, and read back in the same order by the private
 * Parcel constructor; buildCommandTask builds a fresh task from them on each call.
 */
package com.alibaba.alimei.big.task.cmmd;

import android.content.Context;
import android.os.Parcel;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.big.task.sync.SyncNoteListTask;

public class SyncNoteListCommand extends AbstractTaskCommand {

    private String projectId;

    private String foldId;

    @Override
    public String genBizUUID(Context context) {
        // The parts are joined with no separator, so account "a", folder "f1" and project "p2"
        // give "af1p2"; a null projectId appears as the text "null".
        return mAccountName + foldId + projectId;
    }

    public SyncNoteListCommand(String foldId) {
        // Leaves projectId null, and the task receives it as is.
        this(null, foldId);
    }

    public SyncNoteListCommand(String projectId, String foldId) {
        this.projectId = projectId;
        this.foldId = foldId;
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new SyncNoteListTask(projectId, foldId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelParent(dest, flags);
        dest.writeString(projectId);
        dest.writeString(foldId);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<SyncNoteListCommand> CREATOR = new Creator<SyncNoteListCommand>() {

        @Override
        public SyncNoteListCommand createFromParcel(Parcel in) {
            return new SyncNoteListCommand(in);
        }

        @Override
        public SyncNoteListCommand[] newArray(int size) {
            return new SyncNoteListCommand[size];
        }
    };

    private SyncNoteListCommand(Parcel dest) {
        // The parent state must be read first because writeToParcel writes it before the two ids.
        buildFromParcel(dest);
        projectId = dest.readString();
        foldId = dest.readString();
    }
}

/*
 * Requests the full detail of one note, optionally scoped to a project, as a Parcelable task
 * command. buildCommandTask builds a SyncNoteDetailTask, and genBizUUID concatenates mAccountName,
 * which this class does not declare, with the note and project ids to form a key.
 */
package com.alibaba.alimei.big.task.cmmd;

import android.content.Context;
import android.os.Parcel;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.big.task.sync.SyncNoteDetailTask;

public class SyncNoteDetailCommand extends AbstractTaskCommand {

    private String noteId;
    private String projectId;


    public SyncNoteDetailCommand(String projectId, String noteId) {
        this.projectId = projectId;
        this.noteId = noteId;
    }

    /**
     * This form leaves projectId null; string concatenation turns a null into the text null, so
     * the key then ends in null.
     */
    public SyncNoteDetailCommand(String noteId) {
        this(null, noteId);
    }

    /* Parcelable */

    public static final Creator<SyncNoteDetailCommand> CREATOR = new Creator<SyncNoteDetailCommand>() {

        @Override
        public SyncNoteDetailCommand createFromParcel(Parcel source) {
            return new SyncNoteDetailCommand(source);
        }

        @Override
        public SyncNoteDetailCommand[] newArray(int size) {
            return new SyncNoteDetailCommand[size];
        }
    };

    /**
     * After the parent state, projectId is written before noteId, and the Parcel constructor reads
     * them in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcelParent(dest, flags);
        dest.writeString(projectId);
        dest.writeString(noteId);
    }

    private SyncNoteDetailCommand(Parcel in) {
        super.buildFromParcel(in);
        projectId = in.readString();
        noteId = in.readString();
    }

    /* command task */

    @Override
    public AbsTask buildCommandTask(Context context) {
        // SyncNoteDetailTask takes noteId before projectId, the reverse of this class's
        // two-argument constructor.
        return new SyncNoteDetailTask(noteId, projectId);
    }

    /**
     * The parts are joined with no separators: account u, noteId n1 and projectId p2 give un1p2.
     */
    @Override
    public String genBizUUID(Context context) {
        return mAccountName + noteId + projectId;
    }
}

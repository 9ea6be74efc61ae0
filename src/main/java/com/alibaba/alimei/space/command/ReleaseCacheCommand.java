/*
 * Wraps a cache release as a parcelable command that holds no fields of its own and builds a
 * ReleaseCacheTask when run.
 */
package com.alibaba.alimei.space.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.space.task.ReleaseCacheTask;

public class ReleaseCacheCommand extends AbstractTaskCommand {

    @Override
    public String genBizUUID(Context context) {
        // This is a fixed string, so every instance of this command reports the same business id
        // whatever the account.
        return "ReleaseCacheCommand";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Parcelable.Creator<ReleaseCacheCommand> CREATOR = new Parcelable.Creator<ReleaseCacheCommand>() {
        @Override
        public ReleaseCacheCommand[] newArray(int size) {
            return new ReleaseCacheCommand[size];
        }

        @Override
        public ReleaseCacheCommand createFromParcel(Parcel in) {
            return new ReleaseCacheCommand(in);
        }
    };

    private ReleaseCacheCommand(Parcel in) {
        this.buildFromParcel(in);
    }

    public ReleaseCacheCommand() {
        // No account name is passed, so the command is tied to no account.
        super(null);
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new ReleaseCacheTask();
    }
}

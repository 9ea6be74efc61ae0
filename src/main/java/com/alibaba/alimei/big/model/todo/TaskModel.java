/*
 * Holds one task with its account key, sync key, name, type, status, sort field, timestamp and a
 * list of Plan entries, and moves it through an Android Parcel. The protected constructor, reached
 * from CREATOR, reads back the eight scalar fields in the order writeToParcel emits them and then
 * fills mPlans. Because the list is last on both sides, a new scalar field placed before it in
 * both methods keeps the list read at the end.
 */
package com.alibaba.alimei.big.model.todo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.big.db.todo.entry.Plan;
import com.alibaba.alimei.big.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class TaskModel extends BaseModel {

    public long id;
    public long mAccountKey;
    public String mSyncKey;
    public String mTaskName;
    public String mTaskType;
    public String mTaskStatus;
    public String mTaskSortBy;
    public long mTaskTimestamp;

    public List<Plan> mPlans;

    protected TaskModel(Parcel in) {
        id = in.readLong();
        mAccountKey=  in.readLong();
        mSyncKey = in.readString();
        mTaskName = in.readString();
        mTaskType = in.readString();
        mTaskStatus = in.readString();
        mTaskSortBy = in.readString();
        mTaskTimestamp = in.readLong();
        // readList adds into the given list, so it must exist first
        mPlans = new ArrayList<>();
        // Each Plan is rebuilt through the Parcel's generic value encoding using this class's
        // loader; a null list written by writeToParcel yields an empty mPlans, not null.
        in.readList(mPlans, TaskModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<TaskModel> CREATOR = new Parcelable.Creator<TaskModel>() {
        @Override
        public TaskModel createFromParcel(Parcel source) {
            return new TaskModel(source);
        }

        @Override
        public TaskModel[] newArray(int size) {
            return new TaskModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(id);
        dest.writeLong(mAccountKey);
        dest.writeString(mSyncKey);
        dest.writeString(mTaskName);
        dest.writeString(mTaskType);
        dest.writeString(mTaskStatus);
        dest.writeString(mTaskSortBy);
        dest.writeLong(mTaskTimestamp);
        // writeList stores the count and then each Plan by its runtime type, so every element must
        // be a type that Parcel can write.
        dest.writeList(mPlans);
    }
}

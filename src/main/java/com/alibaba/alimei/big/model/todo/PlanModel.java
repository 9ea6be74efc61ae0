/*
 * Holds one plan with a task id, two time values, a name, attachment text, a status string and a
 * list of member strings, and passes it through an Android Parcel. The protected constructor, used
 * by CREATOR, reads the fields in the order writeToParcel writes them, with the member list last
 * on both sides.
 */
package com.alibaba.alimei.big.model.todo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.big.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class PlanModel extends BaseModel {

    public long id;
    public long mTaskId;
    public long mPlanTime;
    public long mPlanTimestamp;
    public String mPlanName;
    public String mPlanAttachements;
    public String mPlanStatus;
    public List<String> mPlanMembers;

    protected PlanModel(Parcel in) {
        id = in.readLong();
        mTaskId = in.readLong();
        mPlanTime = in.readLong();
        mPlanTimestamp = in.readLong();
        mPlanName = in.readString();
        mPlanAttachements = in.readString();
        mPlanStatus = in.readString();
        // readList adds into the given list, so it must exist first
        mPlanMembers = new ArrayList<>();
        // readList rebuilds the members that writeList stored, using this class's loader to
        // resolve element types; a list written as null leaves mPlanMembers empty rather than
        // null.
        in.readList(mPlanMembers, PlanModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<PlanModel> CREATOR = new Parcelable.Creator<PlanModel>() {
        @Override
        public PlanModel createFromParcel(Parcel source) {
            return new PlanModel(source);
        }

        @Override
        public PlanModel[] newArray(int size) {
            return new PlanModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(mTaskId);
        dest.writeLong(mPlanTime);
        dest.writeLong(mPlanTimestamp);
        dest.writeString(mPlanName);
        dest.writeString(mPlanAttachements);
        dest.writeString(mPlanStatus);
        // writeList stores the element count and then each member; a null list stores only a
        // marker with no elements.
        dest.writeList(mPlanMembers);
    }
}

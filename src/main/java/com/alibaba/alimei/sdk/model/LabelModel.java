/*
 * Describes one mail label of an account, with its display data, counters and paging state for
 * fetched mail, and moves it across Android parcels. Static and instance checks recognise special
 * labels by comparing mLabelId with fixed strings; the static form also returns false for a null
 * label. writeToParcel and the private parcel constructor must list the fields in one identical
 * order, so a field added to one needs the same slot in the other.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;

public class LabelModel extends AbsBaseModel implements Identifiable {

    /**
     * Null-tolerant form of isFollowTag. TextUtils.equals treats a null mLabelId as unequal to
     * "1", so a label without an id is never a follow tag.
     */
    public static boolean isFollowTag(LabelModel label) {
        return label != null && TextUtils.equals("1", label.mLabelId);
    }

    public static boolean isCompleteTag(LabelModel label) {
        return label != null && TextUtils.equals("2", label.mLabelId);
    }

    public static boolean isUnreadTag(LabelModel label) {
        return label != null && TextUtils.equals("unread", label.mLabelId);
    }

    @Override
    public long getId() {
        return this.mId;
    }

    public boolean isFollowTag() {
        return TextUtils.equals("1", mLabelId);
    }

    public boolean isCompleteTag() {
        return TextUtils.equals("2", mLabelId);
    }

    public boolean isUnreadTag() {
        return TextUtils.equals("unread", mLabelId);
    }

    public long mId;
    //展现名称
    public String mDisplayName;
    //lable实际用与服务器交互的id
    public String mLabelId;
    //账号key
    public long mAccountKey;
    //颜色
    public int mColor;
    //是否为系统label
    public boolean mSystemLabel;
    //是否被隐藏
    public boolean mHidden;
    //邮件总数
    public int mCount;
    //拉取到本地的最老的邮件id
    public String mOldestSerId;
    //拉取到本地的最老的邮件的时间戳
    public long mTimeStamp;
    //是否有更多邮件未拉取
    public boolean mHasMoreMail;
    //未读邮件总数
    public int mUnreadCount;
    //上次拉取时的mOldestTimeStamp
    public long mOldestTimeStamp;
    //最后更新时间
    public long mLastSyncTime;
    //标记一个内容是否被关心
    public long mCareOrder;
    //上次访问时间
    public long mLastVisitTime;

    /**
     * A stored colour of 0 is replaced by the fixed fallback 0xffcccccc, so 0 acts as "not set".
     * Any other value is returned unchanged.
     */
    public int getColor() {
        return mColor == 0 ? 0xffcccccc : mColor;
    }

    /**
     * A label counts as cared for only when mCareOrder is positive; zero and negative values both
     * mean not cared.
     */
    public boolean isCareTag() {
        return mCareOrder > 0;
    }

    public static final Parcelable.Creator<LabelModel> CREATOR
            = new Parcelable.Creator<LabelModel>() {
        public LabelModel createFromParcel(Parcel in) {
            return new LabelModel(in);
        }

        public LabelModel[] newArray(int size) {
            return new LabelModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mDisplayName);
        dest.writeString(mLabelId);
        dest.writeLong(mAccountKey);
        dest.writeInt(mColor);
        // Booleans go into the parcel as ints through getIntValue and come back through
        // getBooleanValue in the constructor, so the two helpers must stay paired.
        dest.writeInt(getIntValue(mSystemLabel));
        dest.writeInt(getIntValue(mHidden));
        dest.writeInt(mCount);
        dest.writeInt(mUnreadCount);
        dest.writeString(mOldestSerId);
        dest.writeLong(mTimeStamp);
        dest.writeInt(getIntValue(mHasMoreMail));
        dest.writeLong(mOldestTimeStamp);
        dest.writeLong(mCareOrder);
        dest.writeLong(mLastVisitTime);
        dest.writeLong(mLastSyncTime);
    }

    public LabelModel() {
        super();
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. mUnreadCount follows mCount
     * here, unlike the field declaration order, and mLastSyncTime comes last.
     */
    private LabelModel(Parcel in) {
        mId = in.readLong();
        mDisplayName = in.readString();
        mLabelId = in.readString();
        mAccountKey = in.readLong();
        mColor = in.readInt();
        mSystemLabel = getBooleanValue(in.readInt());
        mHidden = getBooleanValue(in.readInt());
        mCount = in.readInt();
        mUnreadCount = in.readInt();
        mOldestSerId = in.readString();
        mTimeStamp = in.readLong();
        mHasMoreMail = getBooleanValue(in.readInt());
        mOldestTimeStamp = in.readLong();
        mCareOrder = in.readLong();
        mLastVisitTime = in.readLong();
        mLastSyncTime = in.readLong();
    }

    @Override
    public String toString() {
        return "LabelModel = [mId = " + mId + ", mDisplayName = " + mDisplayName + ", mLabelId = " + mLabelId + ", mAccountKey = " + mAccountKey + ", mColor = " + mColor + ", mIsSystemLabel = " + mSystemLabel + ", mHidden = " + mHidden + ", mCount = " + mCount + ", mUnreadCount = " + mUnreadCount + ", mOldestSerId = " + mOldestSerId + ", mTimeStamp = " + mTimeStamp +
                ", mHasMoreMail = " + mHasMoreMail + ", mOldestTimeStamp = " + mOldestTimeStamp + ", mCareOrder = " + mCareOrder + "]";
    }
}

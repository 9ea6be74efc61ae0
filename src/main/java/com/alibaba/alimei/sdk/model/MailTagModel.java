/*
 * Describes one mail tag (flag) of an account: its ids, display name, color, hidden and system
 * flags, mail and unread counts, a paging marker for older mail, and sync and visit times.
 * Predicates classify a tag by comparing mTagId with fixed strings or, for the important tag, with
 * the app id from FrameworkEntry; three of them exist both as instance methods and as static
 * null-tolerant versions. writeToParcel and the private Parcel constructor move the sixteen fields
 * in one fixed order, storing booleans as ints through getIntValue and getBooleanValue from the
 * superclass, and CREATOR connects them to Android's Parcelable machinery.
 */
package com.alibaba.alimei.sdk.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.FrameworkEntry;

public class MailTagModel extends AbsBaseModel implements Identifiable {
    // Instant-run patch hook
    private static transient IpChange $ipChange;

    /**
     * 旗标id
     */
    public long mId;

    /**
     * 旗标显示名
     */
    public String mDisplayName;

    /**
     * TagId
     */
    public String mTagId;
    /**
     * 账号ID
     */
    public long mAccountKey;
    /**
     * 旗标颜色
     */
    public int mColor;

    /**
     * 是否是系统标签
     */
    public boolean mSystemTag;

    /**
     * 是否隐藏
     */
    public boolean mHidden;

    /**
     * 旗标中邮件数
     */
    public int mCount;

    /**
     * 旗标中未读邮件数
     */
    public int mUnreadCount;

    /**
     * 旗标中最早邮件serverId
     */
    public String mOldestSerId;

    /**
     * 时间戳
     */
    public long mTimeStamp;

    /**
     * 标签下是否还有更多邮件
     */
    public boolean mHasMoreMail;

    /**
     * 旗标中最早邮件时间戳
     */
    public long mOldestTimeStamp;

    /**
     * 旗标最后同步的时间
     */
    public long mLastSyncTime;

    /**
     * Positive values mark the tag as cared for (see isCareTag); zero, the default, or a negative
     * value means it is not.
     */
    public long mCareOrder;

    public long mLastVisitTime;

    /**
     * The important tag is the one whose mTagId equals the app id from FrameworkEntry. The app id
     * is fetched before the null check, so it is looked up even for a null tag, which then yields
     * false. TextUtils.equals treats two nulls as equal, so a tag with a null mTagId matches when
     * the app id is also null.
     */
    public static boolean isImportantTag(MailTagModel tag) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-542243198")) {
            return ((Boolean) change.ipc$dispatch("-542243198", new Object[]{tag})).booleanValue();
        }
        String appId = FrameworkEntry.getInstance().getAppId();
        return tag != null && TextUtils.equals(appId, tag.mTagId);
    }

    /**
     * Matches only an mTagId of exactly "2"; a null or differently spelled id gives false.
     */
    public boolean isCompleteTag() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2019827086")) {
            return ((Boolean) change.ipc$dispatch("2019827086", new Object[]{this})).booleanValue();
        }
        return TextUtils.equals("2", mTagId);
    }

    /**
     * Matches only an mTagId of exactly "1", with the same exact-string rule as isCompleteTag.
     */
    public boolean isFollowTag() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "752405382")) {
            return ((Boolean) change.ipc$dispatch("752405382", new Object[]{this})).booleanValue();
        }
        return TextUtils.equals("1", mTagId);
    }

    /**
     * Matches only the literal id "unread"; comparison is case-sensitive, so "Unread" is not an
     * unread tag.
     */
    public boolean isUnreadTag() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "466586884")) {
            return ((Boolean) change.ipc$dispatch("466586884", new Object[]{this})).booleanValue();
        }
        return TextUtils.equals("unread", mTagId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1193936780")) {
            change.ipc$dispatch("-1193936780", new Object[]{this, dest, flags});
            // Returning here keeps a patched method from also writing the fields.
            return;
        }
        // The field order here is the wire format. The Parcel constructor reads the same sixteen
        // values in exactly this order, so adding or moving a field needs the same change there,
        // or every later field is read from the wrong slot.
        dest.writeLong(mId);
        dest.writeString(mDisplayName);
        dest.writeString(mTagId);
        dest.writeLong(mAccountKey);
        dest.writeInt(mColor);
        // Booleans are stored as ints through getIntValue and restored by getBooleanValue in the
        // constructor; the same applies to mHidden and mHasMoreMail.
        dest.writeInt(getIntValue(mSystemTag));
        dest.writeInt(getIntValue(mHidden));
        dest.writeInt(mCount);
        dest.writeInt(mUnreadCount);
        dest.writeString(mOldestSerId);
        dest.writeLong(mTimeStamp);
        dest.writeInt(getIntValue(mHasMoreMail));
        dest.writeLong(mOldestTimeStamp);
        dest.writeLong(mLastSyncTime);
        dest.writeLong(mCareOrder);
        dest.writeLong(mLastVisitTime);
    }

    public MailTagModel() {

    }

    /**
     * Static form for callers holding a possibly null tag: null gives false instead of a
     * NullPointerException.
     */
    public static boolean isCompleteTag(MailTagModel tag) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1396758239")) {
            return ((Boolean) change.ipc$dispatch("1396758239", new Object[]{tag})).booleanValue();
        }
        return tag != null && TextUtils.equals("2", tag.mTagId);
    }

    public static boolean isFollowTag(MailTagModel tag) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1988632039")) {
            return ((Boolean) change.ipc$dispatch("1988632039", new Object[]{tag})).booleanValue();
        }
        return tag != null && TextUtils.equals("1", tag.mTagId);
    }

    public static boolean isUnreadTag(MailTagModel tag) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "899586473")) {
            return ((Boolean) change.ipc$dispatch("899586473", new Object[]{tag})).booleanValue();
        }
        return tag != null && TextUtils.equals("unread", tag.mTagId);
    }

    /**
     * Private, so it is reached only through CREATOR; each read must line up type for type with
     * writeToParcel, for example a readLong where a writeLong was made.
     */
    private MailTagModel(Parcel source) {
        mId = source.readLong();
        mDisplayName = source.readString();
        mTagId = source.readString();
        mAccountKey = source.readLong();
        mColor = source.readInt();
        mSystemTag = getBooleanValue(source.readInt());
        mHidden = getBooleanValue(source.readInt());
        mCount = source.readInt();
        mUnreadCount = source.readInt();
        mOldestSerId = source.readString();
        mTimeStamp = source.readLong();
        mHasMoreMail = getBooleanValue(source.readInt());
        mOldestTimeStamp = source.readLong();
        mLastSyncTime = source.readLong();
        mCareOrder = source.readLong();
        mLastVisitTime = source.readLong();
    }

    /**
     * A stored color of 0, which is the field's default and also fully transparent black, is
     * treated as unset and replaced with Color.LTGRAY. Any other value is returned as stored, even
     * one with zero alpha such as 0x00FF0000.
     */
    public int getColor() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2120353393")) {
            return ((Integer) change.ipc$dispatch("-2120353393", new Object[]{this})).intValue();
        }
        return mColor == 0 ? Color.LTGRAY : mColor;
    }

    /**
     * Satisfies Identifiable with the local numeric id mId, not the string mTagId that the
     * predicates compare.
     */
    @Override
    public long getId() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1584975804")) {
            return ((Long) change.ipc$dispatch("-1584975804", new Object[]{this})).longValue();
        }
        return mId;
    }

    /**
     * True only when mCareOrder is greater than 0: a value of 3 makes a care tag, while 0 (the
     * default) or -1 does not.
     */
    public boolean isCareTag() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "443465830")) {
            return ((Boolean) change.ipc$dispatch("443465830", new Object[]{this})).booleanValue();
        }
        return mCareOrder > 0;
    }

    @Override
    public String toString() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-814903869")) {
            return (String) change.ipc$dispatch("-814903869", new Object[]{this});
        }
        // The output labels mSystemTag as mIsSystemTag.
        return "TagModel = [mId = " + mId + ", mDisplayName = " + mDisplayName + ", mTagId = "
                + mTagId + ", mAccountKey = " + mAccountKey + ", mColor = " + mColor
                + ", mIsSystemTag = " + mSystemTag + ", mHidden = " + mHidden + ", mCount = "
                + mCount + ", mUnreadCount = " + mUnreadCount + ", mOldestSerId = "
                + mOldestSerId + ", mTimeStamp = " + mTimeStamp + ", mHasMoreMail = "
                + mHasMoreMail + ", mOldestTimeStamp = " + mOldestTimeStamp
                + ", mLastSyncTime = " + mLastSyncTime
                + ", mCareOrder = " + mCareOrder
                + ", mLastVisitTime = " + mLastVisitTime
                + "]";
    }

    /**
     * Android looks up this static CREATOR to rebuild tags; it delegates to the private
     * constructor, so reading stays in step with writeToParcel.
     */
    public static final Parcelable.Creator<MailTagModel> CREATOR = new Parcelable.Creator<MailTagModel>() {
        private static transient IpChange $ipChange;

        @Override
        public MailTagModel createFromParcel(Parcel source) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1235589963")) {
                return (MailTagModel) change.ipc$dispatch("-1235589963", new Object[]{this, source});
            }
            return new MailTagModel(source);
        }

        @Override
        public MailTagModel[] newArray(int size) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-495545690")) {
                return (MailTagModel[]) change.ipc$dispatch("-495545690", new Object[]{this, size});
            }
            return new MailTagModel[size];
        }
    };
}

/*
 * Carries one tag's id, name, creator and times, plus an account key, as public fields that move
 * through an Android Parcel. writeToParcel fixes the order, and the protected Parcel constructor,
 * reached through CREATOR, reads the values back in that order. accountKey is written last, after
 * the two times, even though it is an account value and is declared after them.
 */
package com.alibaba.alimei.big.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 标签数据模型
 */
public class TagModel extends BaseModel {
	/** 标签ID */
    public String tagId;
    /** 标签名称*/
    public String tagName;
    /** 创建者ID*/
    public String creatorId;
    /** 创建者昵称*/
    public String creatorNick;
    /** 创建时间 */
    public long createTime  ;
    /** 修改时间*/
    public long modifiedTime ;
    /** 帐户ID */
    public long accountKey;
    
    public TagModel() {
        super();
    }

    /**
     * The Parcel constructor reads back exactly this sequence: one long, four strings, then three
     * longs.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(tagId);
        dest.writeString(tagName);
        dest.writeString(creatorId);
        dest.writeString(creatorNick);
        dest.writeLong(createTime);
        dest.writeLong(modifiedTime);
        dest.writeLong(accountKey);
    }

    /**
     * Android looks this field up by the name CREATOR; newArray yields an array in which every
     * slot is null.
     */
    public static final Parcelable.Creator<TagModel> CREATOR = new Parcelable.Creator<TagModel>() {
        @Override
        public TagModel createFromParcel(Parcel source) {
            return new TagModel(source);
        }

        @Override
        public TagModel[] newArray(int size) {
            return new TagModel[size];
        }
    };

    /**
     * Each read must match the type of the write at the same position, since a Parcel stores no
     * field names; reading a string where a long was written misaligns everything after it.
     */
    protected TagModel(Parcel in) {
        id = in.readLong();
        tagId = in.readString();
        tagName = in.readString();
        creatorId = in.readString();
        creatorNick = in.readString();
        createTime = in.readLong();
        modifiedTime = in.readLong();
        accountKey = in.readLong();
    }
}

/*
 * Holds a space's keys and bookkeeping values (account, space type and id, business type, mailbox
 * key, relation id, two sync keys, local timestamp, load-more id) and moves them through an
 * Android Parcel. writeToParcel and the protected Parcel constructor, called from CREATOR, walk
 * the same sequence of types: long, long, three strings, int, three strings, long, string. Any
 * change to one side must be mirrored on the other, or every value after the change is read into
 * the wrong field.
 */
package com.alibaba.alimei.big.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SpaceModel extends BaseModel {
	/** 账户ID */
	public long accountId;
	/** 空间类型 */
	public int spaceType;
	/** 空间ID */
	public String spaceId;
	/** 业务类型 */
	public String bizType;
	/** 邮件信箱ID */
	public String mimeBoxKey;
	/** 业务ID */
	public String relationId;
	/** 同步Key */
	public String syncKey;
	/** 文件夹同步key*/
	public String folderSyncKey;
	/** 本地时间戳 */
	public long localTimestamp;
	/** 加载更多ID */
	public String loadMoreId ;

	public SpaceModel() {
		super();
	}

	/**
	 * spaceType is written sixth even though it is declared second; the constructor reads it at
	 * that same sixth position, so the write order is what counts, not the declaration order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(accountId);
		dest.writeString(spaceId);
		dest.writeString(bizType);
        dest.writeString(mimeBoxKey);
        dest.writeInt(spaceType);
        dest.writeString(relationId);
        dest.writeString(syncKey);
        dest.writeString(folderSyncKey);
        dest.writeLong(localTimestamp);
        dest.writeString(loadMoreId);
	}

	protected SpaceModel(Parcel in) {
		id = in.readLong();
		accountId = in.readLong();
    	spaceId = in.readString();
    	bizType = in.readString();
    	mimeBoxKey = in.readString();
    	spaceType = in.readInt();
    	relationId = in.readString();
    	syncKey = in.readString();
    	folderSyncKey = in.readString();
    	localTimestamp = in.readLong();
    	loadMoreId = in.readString();
    }

	/**
	 * createFromParcel only forwards to the protected constructor, so all knowledge of field order
	 * lives in that constructor and writeToParcel.
	 */
	public static final Parcelable.Creator<SpaceModel> CREATOR = new Parcelable.Creator<SpaceModel>() {
		@Override
		public SpaceModel createFromParcel(Parcel source) {
			return new SpaceModel(source);
		}

		@Override
		public SpaceModel[] newArray(int size) {
			return new SpaceModel[size];
		}
	};

    /**
     * Omits id; null strings appear as the text null through string concatenation.
     */
    @Override
    public String toString() {
        return "SpaceModel [" +
                "accountId=" + accountId +
                ", spaceId=" + spaceId +
                ", bizType=" + bizType +
                ", mimeBoxKey=" + mimeBoxKey +
                ", spaceType=" + spaceType +
                ", relationId=" + relationId +
                ", syncKey=" + syncKey +
                ", folderSyncKey=" + folderSyncKey +
                ", localTimestamp=" + localTimestamp +
                ", loadMoreId=" + loadMoreId +
                "]";
    }

}

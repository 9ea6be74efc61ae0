/*
 * Holds one project's record (ids, name, description, creator, star flag, timestamps) as public
 * fields and carries it across an Android Parcel. writeToParcel flattens the fields in a fixed
 * sequence, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * sequence, so the two must change together. The boolean star travels as an int from getIntValue
 * and is turned back with getBooleanValue on read.
 */
package com.alibaba.alimei.big.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 项目类
 */
public class ProjectModel extends BaseModel {

	/** 项目ID */
    public String projectId;
    /** 星标状态 */
    public boolean star;
    /** 帐户ID */
    public long accountId;  
    /** 项目名称 */
	public String projectName;
	/** 项目描述 */ 
	public String projectDesc;
	/** 创建者昵称 */  
	public String createName;
	/** 创建者邮箱 */
	public String creatorEmail;  
    /** 创建时间*/
    public long createTime  ;
    /** 修改时间*/
    public long modifiedTime ;

	public ProjectModel() {
        super();
	}

    /**
     * Android finds this static field by the exact name CREATOR when unparceling; createFromParcel
     * forwards to the protected Parcel constructor, and newArray returns an array of nulls of the
     * requested length.
     */
    public static final Parcelable.Creator<ProjectModel> CREATOR = new Parcelable.Creator<ProjectModel>() {
		@Override
		public ProjectModel createFromParcel(Parcel source) {
			return new ProjectModel(source);
		}

		@Override
		public ProjectModel[] newArray(int size) {
			return new ProjectModel[size];
		}
	};

	/**
	 * Writes id, then accountId, the five strings, star as an int and the two times; adding or
	 * reordering a write without matching the constructor shifts every later read onto the wrong
	 * field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(accountId);
		dest.writeString(projectId);
		dest.writeString(projectName);
        dest.writeString(projectDesc);
        dest.writeString(createName);
        dest.writeString(creatorEmail);
        dest.writeInt(getIntValue(star));
        dest.writeLong(createTime);
        dest.writeLong(modifiedTime);
	}

    protected ProjectModel(Parcel in) {
    	id = in.readLong();
		accountId = in.readLong();
		projectId = in.readString();
    	projectName = in.readString();
    	projectDesc = in.readString();
    	createName = in.readString();
    	creatorEmail = in.readString();
    	star = getBooleanValue(in.readInt());
        createTime = in.readLong();
        modifiedTime = in.readLong();
    }

    /**
     * Lists every field except id, so two models that differ only in id print the same.
     */
    @Override
    public String toString() {
        return "ProjectModel [" +
                "accountId=" + accountId +
                ", projectId=" + projectId +
                ", projectName=" + projectName +
                ", projectDesc=" + projectDesc +
                ", createName=" + createName +
                ", creatorEmail=" + creatorEmail +
                ", star=" + star +
                ", createTime=" + createTime +
                ", modifiedTime=" + modifiedTime +
                "]";
    }
}

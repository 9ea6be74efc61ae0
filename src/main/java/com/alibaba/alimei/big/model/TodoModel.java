package com.alibaba.alimei.big.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TodoModel extends BaseModel {
	/**待办事项的状态：未完成 */
	public static final int STATUS_INCOMPLETE = 0;
	/**待办事项的状态：已完成 */
	public static final int STATUS_COMPLETED = 1;
	/**TODO类型值：目录 */
	public static final int TYPE_CATEGORY = 0;
	/**TODO类型值：todo */
	public static final int TYPE_TODO = 1;

	/** 本地状态：正常 */
	public static final int LOCAL_STATUS_NORMAL = 0;
	/** 本地状态：修改 */
	public static final int LOCAL_STATUS_MODIFY = 1;
	/** 本地状态：删除 */
	public static final int LOCAL_STATUS_DELETE = 2;
	/** 本地状态：新增 */
	public static final int LOCAL_STATUS_ADD = 3;

	/** 类型 */
	public int type;
	/** 账户ID  */
	public long accountId;
	/** 待办事项ID */
	public String todoId;
	/** 项目分类ID */
	public String categoryId;
	/** 关联ID */
	public String linkId;
	/** 同步key */
	public String syncKey;
	/** 名称 */
	public String name;
	/** 主题 */
	public String subject;
	/** 截止日期 */
	public String deadline;
	/** 指派人 */
	public String assigner;
	/** 负责人 */
	public String assignee;
	/** 附件 */
	public String attachments;
	/** 完成状态 */
	public int status;
	/** 本地状态 */
	public int local_status;
	/** 创建人ID */
	public String creator;
	/** 修改人ID */
	public String modifier;
	/** 创建时间 */
	public long createTime;
	/** 修改时间 */
	public long modifiedTime;
	/** 空间ID*/
	public String spaceId;
	/** 临时ID */
	public long tmpId;

	public TodoModel() {
		super();
	}

	/**
	 * Twenty-one values are written, starting with id. The constructor must consume them in the same
	 * sequence and with the same types.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(type);
		dest.writeLong(accountId);
		dest.writeString(todoId);
		dest.writeString(categoryId);
		dest.writeString(linkId);
		dest.writeString(syncKey);
		dest.writeString(name);
		dest.writeString(subject);
		dest.writeString(deadline);
		dest.writeString(assigner);
		dest.writeString(assignee);
		dest.writeString(attachments);
		dest.writeInt(status);
		dest.writeInt(local_status);
		dest.writeString(creator);
		dest.writeString(modifier);
		dest.writeLong(createTime);
		dest.writeLong(modifiedTime);
		dest.writeString(spaceId);
		// tmpId goes last; a new field appended after it in both writeToParcel and the constructor
		// leaves all earlier positions unchanged.
		dest.writeLong(tmpId);
	}

	/**
	 * Ints are read for type, status and local_status and longs for id, accountId, the two times
	 * and tmpId, mirroring the writes one for one; a field added to only one side corrupts every
	 * value read after it.
	 */
	protected TodoModel(Parcel in) {
		id = in.readLong();
		type = in.readInt();
		accountId = in.readLong();
		todoId = in.readString();
		categoryId = in.readString();
		linkId = in.readString();
		syncKey = in.readString();
		name = in.readString();
		subject = in.readString();
		deadline = in.readString();
		assigner = in.readString();
		assignee = in.readString();
		attachments = in.readString();
		status = in.readInt();
		local_status = in.readInt();
		creator = in.readString();
		modifier = in.readString();
		createTime = in.readLong();
		modifiedTime = in.readLong();
		spaceId = in.readString();
		tmpId = in.readLong();
	}

	/**
	 * Android reads this field by the name CREATOR; createFromParcel forwards to the protected
	 * constructor and newArray returns null-filled slots.
	 */
	public static final Parcelable.Creator<TodoModel> CREATOR = new Parcelable.Creator<TodoModel>() {
		@Override
		public TodoModel createFromParcel(Parcel source) {
			return new TodoModel(source);
		}

		@Override
		public TodoModel[] newArray(int size) {
			return new TodoModel[size];
		}
	};
}

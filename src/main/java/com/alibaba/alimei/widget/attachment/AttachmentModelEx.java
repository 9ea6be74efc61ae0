/*
 * Wraps an AttachmentModel with download progress and a download status so it can be passed
 * between Android components as a Parcelable. writeToParcel lets the model write itself and then
 * appends progress and status. The private Parcel constructor, reached through CREATOR, builds a
 * fresh model by reading its fields back in one fixed order, so that order must stay in step with
 * what AttachmentModel.writeToParcel writes.
 */
package com.alibaba.alimei.widget.attachment;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.sdk.model.AttachmentModel;

public class AttachmentModelEx implements Parcelable {
	
	/**
	 * 下载中
	 */
	static final int DOWNLOADING = 0;
	
	/**
	 * 已下载
	 */
	static final int DOWNLOADED = 1;
	
	/**
	 * 未下载
	 */
	static final int UNDOWNLOAD = 2;
	
	/**
	 * Starts at 0 for a new wrapper; nothing in this class bounds its range.
	 */
	public int progress;
	
	/**
	 * Holds one of DOWNLOADING, DOWNLOADED or UNDOWNLOAD; a new wrapper starts as UNDOWNLOAD.
	 */
	public int status;
	
	public AttachmentModel attachmentModel;
	
	public AttachmentModelEx(AttachmentModel attachmentModel) {
		this.attachmentModel = attachmentModel;
		progress = 0;
		status = UNDOWNLOAD;
	}
	
	private AttachmentModelEx(Parcel in) {
		attachmentModel = new AttachmentModel();
		attachmentModel.id = in.readLong();
		attachmentModel.messageId = in.readLong();
		attachmentModel.accountId = in.readLong();
		attachmentModel.size = in.readLong();
		attachmentModel.name = in.readString();
		attachmentModel.contentType = in.readString();
		attachmentModel.flags = in.readInt();
		attachmentModel.attachmentId = in.readString();
		attachmentModel.contentUri = in.readString();
		attachmentModel.contentId = in.readString();
		// Progress and status are read last because writeToParcel writes them after the model's
		// own fields.
		progress = in.readInt();
		status = in.readInt();
	}

	public static final Creator<AttachmentModelEx> CREATOR = new Creator<AttachmentModelEx>() {
		@Override
		public AttachmentModelEx createFromParcel(Parcel in) {
			return new AttachmentModelEx(in);
		}

		@Override
		public AttachmentModelEx[] newArray(int size) {
			return new AttachmentModelEx[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		attachmentModel.writeToParcel(dest, flags);
		dest.writeInt(progress);
		dest.writeInt(status);
	}

    @Override
    public String toString() {
        return "AttachmentModelEx = [AttachmentModel = " + attachmentModel + ", progress = "
                + progress + ", status = " +  status + "]";
    }

}

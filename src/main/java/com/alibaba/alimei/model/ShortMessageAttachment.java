/*
 * Holds one short-message attachment as a Parcelable record so it can be passed between processes,
 * and converts to and from EmailContent.Attachment field by field. Both conversions copy the same
 * nine shared fields. mType has no counterpart in Attachment, so it stays TYPE_NONE after
 * conversion and is carried only through parcels. writeToParcel and the Parcel constructor must
 * handle the ten values in the same order, because a Parcel stores no field names.
 */
package com.alibaba.alimei.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.emailcommon.provider.EmailContent;

public class ShortMessageAttachment implements Parcelable {
	
	private static final String MIME_GROUP_IMAGE = "image/*";
	private static final String MIME_GROUP_VIDEO = "video/*";
	
	public static final String[] ATTACHMENT_IMAGE_TYPE = {MIME_GROUP_IMAGE};
	public static final String[] ATTACHMENT_VIDEO_TYPE = {MIME_GROUP_VIDEO};
	
	/**
	 * Category codes stored in mType; TYPE_NONE is what both the no-argument constructor and the
	 * Attachment constructor leave in place.
	 */
	public static final int TYPE_NONE = -1;
	public static final int TYPE_OTHER = 1;
	public static final int TYPE_PIC = 2;
	public static final int TYPE_VIDEO = 4;
	
	public int mType = TYPE_NONE;
	
	public String mFileName = null;
	
	public long mSize = 0;
	
	public String mLocation = null;
	
	public String mContentUri = null;
	
	public String mAttachmentId = null;
	
	public int mImageHeight = 0;
	
	public int mImageWidth = 0;
	
	public String mTempLocation = null;
	
	public String mMineType;

	public ShortMessageAttachment() {
		super();
	}
	
	/**
	 * Reads the source's fields directly, so a null argument throws NullPointerException.
	 */
	public ShortMessageAttachment(EmailContent.Attachment email) {
		this.mFileName = email.mFileName;
		this.mSize = email.mSize;
		this.mLocation = email.mLocation;
		this.mContentUri = email.mContentUri;
		this.mAttachmentId = email.mAttachmentId;
		this.mImageHeight = email.mImageHeight;
		this.mImageWidth = email.mImageWidth;
		this.mMineType = email.mMimeType;
		this.mTempLocation = email.mTempLocation;
	}
	
	/**
	 * Builds a fresh Attachment from the shared fields only; every other Attachment field keeps
	 * its no-argument default, and a null ma throws NullPointerException.
	 */
	public static EmailContent.Attachment shortAttachment2Attachment(ShortMessageAttachment ma) {
		EmailContent.Attachment atta = new EmailContent.Attachment();
		atta.mFileName = ma.mFileName;
		atta.mSize = ma.mSize;
		atta.mLocation = ma.mLocation;
		atta.mContentUri = ma.mContentUri;
		atta.mAttachmentId = ma.mAttachmentId;
		atta.mImageHeight = ma.mImageHeight;
		atta.mImageWidth = ma.mImageWidth;
		atta.mMimeType  = ma.mMineType;
		atta.mTempLocation = ma.mTempLocation;
		
		return atta;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the wire format: the Parcel constructor reads the same ten values in
		// the same sequence, so a field added or moved must be changed in both places together.
		dest.writeInt(mType);
		dest.writeString(mFileName);
		dest.writeLong(mSize);
		dest.writeString(mLocation);
		dest.writeString(mContentUri);
		dest.writeString(mAttachmentId);
		dest.writeInt(mImageHeight);
		dest.writeInt(mImageWidth);
		dest.writeString(mTempLocation);
		dest.writeString(mMineType);
	}
	
	/**
	 * Package-private, so rebuilding goes through CREATOR; null strings written above come back as
	 * null.
	 */
	ShortMessageAttachment(Parcel source) {
		mType = source.readInt();
		mFileName = source.readString();
		mSize = source.readLong();
		mLocation = source.readString();
		mContentUri = source.readString();
		mAttachmentId = source.readString();
		mImageHeight = source.readInt();
		mImageWidth = source.readInt();
		mTempLocation = source.readString();
		mMineType = source.readString();
	}
	
	public static final Parcelable.Creator<ShortMessageAttachment> CREATOR = new Parcelable.Creator<ShortMessageAttachment>() {

		@Override
		public ShortMessageAttachment createFromParcel(Parcel source) {
			return new ShortMessageAttachment(source);
		}

		@Override
		public ShortMessageAttachment[] newArray(int size) {
			return new ShortMessageAttachment[size];
		}
	};
}

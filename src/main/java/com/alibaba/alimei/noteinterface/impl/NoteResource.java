/*
 * Parcelable carrier for a note resource's ids, temp URL, name, size and dimensions. The Parcel
 * constructor reads four strings, a long and two ints in exactly the order writeToParcel writes
 * them, so adding or reordering a field means changing both in step. The public no-argument
 * constructor leaves the strings null and the numbers zero.
 */
package com.alibaba.alimei.noteinterface.impl;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteResource implements Parcelable {

	public NoteResource(Parcel in) {
		this.contentId = in.readString();
		this.tempUrl = in.readString();
		this.id = in.readString();
		this.name = in.readString();
		this.size = in.readLong();
		this.height = in.readInt();
		this.width = in.readInt();

	}

	public NoteResource() {

	}

	public String contentId;
	public String tempUrl;
	public String id;
	public String name;
	public long size;
	public int height;
	public int width;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// same order as read by the Parcel constructor
		dest.writeString(this.contentId);
		dest.writeString(this.tempUrl);
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeLong(this.size);
		dest.writeInt(this.height);
		dest.writeInt(this.width);

	}

	/**
	 * Parcelable requires this CREATOR to rebuild instances and arrays from a Parcel.
	 */
	public static final Creator<NoteResource> CREATOR = new Creator<NoteResource>() {

		@Override
		public NoteResource createFromParcel(Parcel source) {
			return new NoteResource(source);
		}

		@Override
		public NoteResource[] newArray(int size) {
			return new NoteResource[size];
		}
	};
}

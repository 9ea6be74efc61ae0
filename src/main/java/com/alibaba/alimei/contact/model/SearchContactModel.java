/*
 * Parcelable single search hit for a contact, tagged with what kind of address it is and where the
 * result came from.
 */
package com.alibaba.alimei.contact.model;

import android.os.Parcel;

import com.alibaba.alimei.framework.model.AbsBaseModel;

public class SearchContactModel extends AbsBaseModel {

	public static final int TYPE_EMAIL = 0;
	public static final int TYPE_EMAIL_GROUP = 1;
	public static final int TYPE_EMAIL_SEND = 3;

	/**
	 * Source markers stored in searchType; new instances start at SEARCH_TYPE_UNKNOW (-1) until a
	 * caller sets server (1) or local (2).
	 */
	public static final int SEARCH_TYPE_UNKNOW = -1;
	public static final int SEARCH_TYPE_SERVER = 1;
	public static final int SEARCH_TYPE_LOCAL = 2;

	public String name;
	public String email;
	public int searchType = SEARCH_TYPE_UNKNOW;
	public int type;
	public String departmentName;

	public static final Creator<SearchContactModel> CREATOR = new Creator<SearchContactModel>() {
		@Override
		public SearchContactModel createFromParcel(Parcel source) {
			return new SearchContactModel(source);
		}

		@Override
		public SearchContactModel[] newArray(int size) {
			return new SearchContactModel[size];
		}
	};

	public SearchContactModel() {
	}

	/**
	 * Reads name, email, searchType, type and departmentName in the exact order writeToParcel
	 * writes them, so the -1 default survives a round trip unchanged.
	 */
	private SearchContactModel(Parcel source) {
		this.name = source.readString();
		this.email = source.readString();
		this.searchType = source.readInt();
		this.type = source.readInt();
        this.departmentName = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(email);
		dest.writeInt(searchType);
		dest.writeInt(type);
        dest.writeString(departmentName);
	}

}

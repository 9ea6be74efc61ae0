/*
 * Parcelable result of one contact search: the key searched, a total, a hasMore flag and the list
 * of SearchContactModel hits. Writing and reading must follow the same order: total, searchKey,
 * hasMore as an int, then the list.
 */
package com.alibaba.alimei.contact.model;

import android.os.Parcel;

import com.alibaba.alimei.framework.model.AbsBaseModel;

import java.util.ArrayList;
import java.util.List;

public class SearchContactResultModel extends AbsBaseModel {

	public int total = 0;

	public String searchKey;

	public boolean hasMore = false;

	public List<SearchContactModel> searchResut;

	public static final Creator<SearchContactResultModel> CREATOR = new Creator<SearchContactResultModel>() {

		@Override
		public SearchContactResultModel createFromParcel(Parcel source) {
			return new SearchContactResultModel(source);
		}

		@Override
		public SearchContactResultModel[] newArray(int size) {
			return new SearchContactResultModel[size];
		}
	};

	public SearchContactResultModel() {

	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(total);
		dest.writeString(searchKey);
		dest.writeInt(getIntValue(hasMore));
		dest.writeList(searchResut);

	}

	private SearchContactResultModel(Parcel source) {
		total = source.readInt();
		searchKey = source.readString();
		hasMore = getBooleanValue(source.readInt());
		// searchResut is replaced by a new list before readList fills it, using the
		// SearchContactModel class loader to rebuild each element, so it is never null after
		// unparcelling.
		source.readList(searchResut = new ArrayList<>(), SearchContactModel.class.getClassLoader());
	}

	@Override
	public String toString() {
		return "SearchContactResultModel [total=" + total + ", searchKey=" + searchKey + ", hasMore=" + hasMore
				+ ", searchResut=" + searchResut + "]";
	}

}

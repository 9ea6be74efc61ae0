/*
 * Wraps the result of a contact search: the key searched for, the hits, a total count and a
 * more-results flag. Fields are parcelled as total, searchKey, hasMore and then the hit list, and
 * the private constructor reads them in that order. Each hit is a SearchContactModel written
 * through writeList, so its class loader is supplied when reading.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;

import com.alibaba.alimei.framework.model.AbsBaseModel;

import java.util.ArrayList;
import java.util.List;

public class SearchContactResultModel extends AbsBaseModel {
    /**
     * total starts at 0 and hasMore at false until the producer sets them.
     */
    public int total = 0;

    public String searchKey;

    public boolean hasMore = false;

    public List<SearchContactModel> searchResut;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeString(searchKey);
        // hasMore travels as an int through the base class helper and is turned back by
        // getBooleanValue.
        dest.writeInt(getIntValue(hasMore));
        dest.writeList(searchResut);
    }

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

    private SearchContactResultModel(Parcel source) {
        total = source.readInt();
        searchKey = source.readString();
        hasMore = getBooleanValue(source.readInt());
        // Allocating the list first means searchResut is non-null after unparcelling, while a new
        // public instance starts with it null.
        searchResut = new ArrayList<SearchContactModel>();
        source.readList(searchResut, SearchContactModel.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "SearchContactResultModel [total=" + total + ", searchKey=" + searchKey + ", hasMore=" + hasMore
                + ", searchResut=" + searchResut + "]";
    }
}

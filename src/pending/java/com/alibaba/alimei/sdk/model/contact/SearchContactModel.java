/*
 * Holds one contact search hit, a name and an email, plus a kind-of-entry int and a search-origin
 * int, and parcels them. type is meant for a TYPE_ constant and searchType for a SEARCH_TYPE_
 * constant; nothing here enforces either.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;

import com.alibaba.alimei.framework.model.AbsBaseModel;

public class SearchContactModel extends AbsBaseModel {
    public static final int TYPE_EMAIL = 0;

    public static final int TYPE_EMAIL_GROUP = 1;

    public String name;

    public String email;

    public int type;

    /**
     * TYPE_EMAIL_SEND is 3, so the TYPE_ values are not contiguous and cannot be used as indexes.
     */
    public static final int TYPE_EMAIL_SEND = 3;

    /** 未定义 */
    public static final int SEARCH_TYPE_UNKNOW = -1;

    /** 服务器搜索 */
    public static final int SEARCH_TYPE_SERVER = 1;

    /** 本地库搜索 */
    public static final int SEARCH_TYPE_LOCAL = 2;

    /**
     * Stays at SEARCH_TYPE_UNKNOW (-1) until whoever builds the hit sets it.
     */
    public int searchType = SEARCH_TYPE_UNKNOW;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is name, email, searchType, type, matching the constructor's reads.
        dest.writeString(name);
        dest.writeString(email);
        dest.writeInt(searchType);
        dest.writeInt(type);
    }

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

    private SearchContactModel(Parcel source) {
        name = source.readString();
        email = source.readString();
        // Swapping these two reads would silently exchange type and searchType, since both are
        // plain ints.
        searchType = source.readInt();
        type = source.readInt();
    }
}

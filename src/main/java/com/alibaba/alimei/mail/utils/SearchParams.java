/*
 * Carries the state of one paged mail search (account, keyword, page size, offset, whether more
 * pages remain, plus search type, folder and flags) and can travel through an Android Parcel. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them, and CREATOR
 * routes unparceling to that constructor. Equality and hashing look at only part of this state.
 */
package com.alibaba.alimei.mail.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.sdk.model.MailSearchResultModel;

import java.util.Arrays;

public class SearchParams implements Parcelable {

    public final long accountId;
    public String keyword;
    public boolean hasMore = true;
    public int pageSize = 10;
    public int offset = 0;
    public int flags = 0;
    public MailSearchResultModel.MailSearchType searchType = MailSearchResultModel.MailSearchType.SearchAll;
    public long folderId;

    public SearchParams(long accountId, String keyword) {
        this.accountId = accountId;
        this.keyword = keyword;
    }

    public SearchParams(long accountId, String keyword, MailSearchResultModel.MailSearchType type, long folderId) {
        this.accountId = accountId;
        this.keyword = keyword;
        this.searchType = type;
        this.folderId = folderId;
    }

    /**
     * Reads long, int flag, string, int, int in the same order writeToParcel writes them, so a
     * change to one order must be mirrored in the other. flags, searchType and folderId are not in
     * the parcel, so a restored instance holds 0, SearchAll and 0 for them.
     */
    public SearchParams(Parcel from) {
        accountId = from.readLong();
        // hasMore is encoded as 1 for true; any other int reads back as false.
        hasMore = (from.readInt() == 1);
        keyword = from.readString();
        pageSize = from.readInt();
        offset = from.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(accountId);
        dest.writeInt(hasMore ? 1 : 0);
        dest.writeString(keyword);
        dest.writeInt(pageSize);
        dest.writeInt(offset);
    }

    public static final Creator<SearchParams> CREATOR = new Creator<SearchParams>() {
        @Override
        public SearchParams createFromParcel(Parcel source) {
            return new SearchParams(source);
        }

        @Override
        public SearchParams[] newArray(int size) {
            return new SearchParams[size];
        }
    };

    @Override
    public boolean equals(Object other) {
        boolean equal = (other == this);
        if (!equal && other != null && (other instanceof SearchParams)) {
            SearchParams o = (SearchParams) other;
            // Compares only the parcelled fields, so two searches that differ only in searchType,
            // folderId or flags are equal.
            equal = (accountId == o.accountId
                    && hasMore == o.hasMore
                    && keyword.equals(o.keyword)
                    && pageSize == o.pageSize
                    && offset == o.offset);
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields equals compares, so equal objects still get equal hashes;
        // accountId is boxed into the varargs array.
        return hashValues(accountId, keyword, offset);
    }

    public static int hashValues(Object... values) {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        // Example: account 5, keyword "invoice", offset 20 and page size 10 give "[SearchParams
        // 5:invoice (20, 10]".
        return "[SearchParams "
                + accountId + ":" + keyword + " (" + offset + ", " + pageSize + "]";
    }
}

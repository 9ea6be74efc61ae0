/*
 * Carries one mail search request across a Parcel: the account, mailbox, text, field choice and
 * page size.
 */
package com.android.emailcommon.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the oldest version's mail search looks for: the account and mailbox searched, the text, which
 * fields (searchType: 0 all, 1 body, 2 subject, 3 sender, 4 recipients) and how many rows a page takes.
 */
public class SearchParams implements Parcelable {

    public long accountId;
    public String query;
    public int searchType;
    public long mailboxId;
    /**
     * The constructor leaves this at 0, so a caller wanting a page size sets it afterwards.
     */
    public int limit;

    public SearchParams(long accountId, String query, int searchType, long mailboxId) {
        this.accountId = accountId;
        this.query = query;
        this.searchType = searchType;
        this.mailboxId = mailboxId;
    }

    /**
     * Parcel values carry no names, so this read order must match writeToParcel exactly (long,
     * string, int, long, int); reordering one side misreads every later field.
     */
    private SearchParams(Parcel in) {
        accountId = in.readLong();
        query = in.readString();
        searchType = in.readInt();
        mailboxId = in.readLong();
        limit = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(accountId);
        dest.writeString(query);
        dest.writeInt(searchType);
        dest.writeLong(mailboxId);
        dest.writeInt(limit);
    }

    public static final Parcelable.Creator<SearchParams> CREATOR = new Parcelable.Creator<SearchParams>() {
        public SearchParams createFromParcel(Parcel in) {
            return new SearchParams(in);
        }

        public SearchParams[] newArray(int size) {
            return new SearchParams[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out limit; account 3, mailbox 7, type 2 and "foo" give "[SearchParams
        // 3:7:2:foo]".
        return "[SearchParams " + accountId + ":" + mailboxId + ":" + searchType + ":" + query + "]";
    }
}

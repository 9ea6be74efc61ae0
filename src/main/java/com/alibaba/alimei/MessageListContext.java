/*
 * Holds the account id, mailbox id, an optional search request and a message filter that together
 * describe one message list, and passes them between components as a Parcelable. fromIntent reads
 * both ids from Intent extras. Only for ACTION_SEARCH does it wrap the query string in
 * SearchParams; otherwise it delegates to create, which leaves searchParams null. The Parcel
 * constructor must read fields in the same order writeToParcel writes them: two longs, the
 * filter's enum name, then the SearchParams parcelable.
 */
package com.alibaba.alimei;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.cloudmail.activity.MessageListFilter.MessageFilter;
import com.alibaba.alimei.mail.utils.SearchParams;

public class MessageListContext implements Parcelable {

    public long accountId;
    public long mailboxId;

    private SearchParams searchParams;
    private MessageFilter filterType;

    /**
     * Only fromIntent's search branch uses this constructor, and it always sets the filter to ALL.
     */
    private MessageListContext(long accountId, long mailboxId, SearchParams params) {
        this.accountId = accountId;
        this.mailboxId = mailboxId;
        this.searchParams = params;

        this.filterType = MessageFilter.ALL;
    }

    private MessageListContext(long accountId, long mailboxId, MessageFilter filterType, SearchParams params) {
        this.accountId = accountId;
        this.mailboxId = mailboxId;
        this.searchParams = params;

        // A null filter falls back to ALL, so toString and writeToParcel, which both call
        // filterType.name(), never see null.
        if (filterType == null) {
            this.filterType = MessageFilter.ALL;
        } else {
            this.filterType = filterType;
        }
    }

    public static MessageListContext fromIntent(Context context, Intent intent) {
        MessageListContext messageListContext = null;

        // A missing extra yields -1 for either id, and that -1 is passed on unchecked.
        long accountId = intent.getLongExtra("ACCOUNT_ID", -1);
        long mailboxId = intent.getLongExtra("MAILBOX_ID", -1);

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra("QUERY_STRING");
            SearchParams params = new SearchParams(mailboxId, query);

            messageListContext = new MessageListContext(accountId, mailboxId, params);
        } else {
            messageListContext = MessageListContext.create(accountId, mailboxId);
        }

        return messageListContext;
    }

    public SearchParams getSearchParams() {
        return searchParams;
    }

    public static MessageListContext create(long accountId, long mailboxId) {
        return new MessageListContext(accountId, mailboxId, MessageFilter.ALL, null);
    }

    @Override
    public String toString() {
        return "[MessageListContext " + accountId + ":" + mailboxId + ":"
                + filterType.name() + ":" + searchParams + "]";
    }

    private MessageListContext(Parcel in) {
        this.accountId = in.readLong();
        this.mailboxId = in.readLong();
        // The string must exactly match a MessageFilter constant name, as written by
        // writeToParcel; otherwise valueOf throws IllegalArgumentException.
        this.filterType = MessageFilter.valueOf(in.readString());
        // The SearchParams class loader lets the parcel rebuild that type; a null written by
        // writeParcelable comes back as null here.
        this.searchParams = in.readParcelable(SearchParams.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.accountId);
        dest.writeLong(this.mailboxId);
        dest.writeString(this.filterType.name());
        dest.writeParcelable(searchParams, flags);
    }

    public static final Parcelable.Creator<MessageListContext> CREATOR
            = new Parcelable.Creator<MessageListContext>() {
        public MessageListContext createFromParcel(Parcel in) {
            return new MessageListContext(in);
        }

        public MessageListContext[] newArray(int size) {
            return new MessageListContext[size];
        }
    };
}

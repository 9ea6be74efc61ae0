package com.alibaba.cloudmail;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.cloudmail.activity.MessageListFilter.MessageFilter;
import com.android.emailcommon.service.SearchParams;

/**
 * The oldest version's message list: the account and mailbox shown, the filter, and for a search
 * its parameters. Intents carry it as the extras ACCOUNT_ID, MAILBOX_ID and (with the SEARCH action)
 * QUERY_STRING; screens hand it on as the parcel "listContext".
 */
public class MessageListContext implements Parcelable {

    public long accountId;
    public long mailboxId;
    /** The fields searched (SearchParams.searchType); 0 = all. */
    public int searchType;

    private final MessageFilter filter;
    private final SearchParams searchParams;

    private MessageListContext(long accountId, long mailboxId, MessageFilter filter, SearchParams params) {
        this.accountId = accountId;
        this.mailboxId = mailboxId;
        this.filter = filter == null ? MessageFilter.ALL : filter;
        this.searchParams = params;
        this.searchType = params == null ? 0 : params.searchType;
    }

    public static MessageListContext create(long accountId, long mailboxId) {
        return new MessageListContext(accountId, mailboxId, MessageFilter.ALL, null);
    }

    /**
     * Reads the list from the intent's extras; null when the intent names no account. The SEARCH
     * action makes it a search over all fields of the mailbox.
     */
    public static MessageListContext forIntent(Context context, Intent intent) {
        long accountId = intent.getLongExtra("ACCOUNT_ID", -1L);
        long mailboxId = intent.getLongExtra("MAILBOX_ID", -1L);
        if (accountId == -1L) {
            return null;
        }
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            SearchParams params = new SearchParams(accountId, intent.getStringExtra("QUERY_STRING"), 0, mailboxId);
            return new MessageListContext(accountId, mailboxId, MessageFilter.ALL, params);
        }
        return create(accountId, mailboxId);
    }

    public static MessageListContext fromIntent(Context context, Intent intent) {
        return forIntent(context, intent);
    }

    public long getMailboxId() {
        return mailboxId;
    }

    public MessageFilter getFilter() {
        return filter;
    }

    public SearchParams getSearchParams() {
        return searchParams;
    }

    @Override
    public String toString() {
        return "[MessageListContext " + accountId + ":" + mailboxId + ":" + filter.name() + ":" + searchParams + "]";
    }

    private MessageListContext(Parcel in) {
        this(in.readLong(), in.readLong(), MessageFilter.valueOf(in.readString()),
                (SearchParams) in.readParcelable(SearchParams.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(accountId);
        dest.writeLong(mailboxId);
        dest.writeString(filter.name());
        dest.writeParcelable(searchParams, flags);
    }

    public static final Parcelable.Creator<MessageListContext> CREATOR = new Parcelable.Creator<MessageListContext>() {
        public MessageListContext createFromParcel(Parcel in) {
            return new MessageListContext(in);
        }

        public MessageListContext[] newArray(int size) {
            return new MessageListContext[size];
        }
    };
}

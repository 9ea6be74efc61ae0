package com.alibaba.cloudmail.activity;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.emailcommon.provider.Mailbox;

/**
 * The folders that MoveMessageToDialog offers as a move's destination: one row a mailbox (its name),
 * the row's item id being the mailbox id.
 */
class MoveFolderAdapter extends CursorAdapter {
    private static final String[] PROJECTION = {"_id", "displayName"};

    MoveFolderAdapter(Context context) {
        super(context, null, 0);
    }

    /**
     * The account's visible mailboxes that take messages (the kinds Mailbox.isSyncable allows),
     * but the one the messages are in, by name.
     */
    static Loader<Cursor> createMailboxLoader(Context context, long accountId, long mailboxId) {
        return new CursorLoader(context, Mailbox.mailboxUri, PROJECTION,
                "accountKey=? AND _id<>? AND flagVisible=1 AND type IN (0,1,5,6,7)",
                new String[] {String.valueOf(accountId), String.valueOf(mailboxId)}, "displayName");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(1));
    }
}

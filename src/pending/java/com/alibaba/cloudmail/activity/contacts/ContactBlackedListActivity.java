/*
 * Shows the contacts matching `selection` in a list and opens a contact's detail page when its row
 * is tapped. If the network is up, onCreate first asks ContactController to sync type 16.
 * SyncCallback then posts a message to `handler`, which starts the local query. Offline, the query
 * starts at once. QueryTask runs the query off the main thread and posts the cursor as message
 * 100. The handler swaps that cursor into the `cursor` field and a new adapter, and closes the old
 * one. The `destroyed` flag makes sure a cursor arriving after onDestroy is closed rather than
 * bound.
 */
package com.alibaba.cloudmail.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.contacts.provider.ContactsProvider;
import com.alibaba.almpush.syncapi.net.NetworkUtils;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.SlideView;
import com.alibaba.cloudmail.contacts.ContactCallback;
import com.alibaba.cloudmail.contacts.ContactController;
import com.alibaba.cloudmail.util.ToastUtils;
import com.alibaba.cloudmail.view.ContactListView;

public class ContactBlackedListActivity extends ContactsBaseActivity
        implements AdapterView.OnItemClickListener, SlideView.Callback {

    /**
     * The order matters: ContactBlackedListAdapter reads column 1 by index as the name, so
     * display_name must stay second; the other columns are looked up by name.
     */
    final String[] PROJECTION = new String[] {
            "_id",
            "display_name",
            "sort_key",
            "photo_file_id",
            "default_email"
    };

    // Blacked-list contacts (type 16) that are not deleted
    final String selection = "contact_type=16 AND deleted=0";

    private ImageView backButton;

    private Cursor cursor;

    /**
     * Set in onDestroy and read by the handler, so a query that finishes after the activity is
     * gone closes its cursor instead of binding it.
     */
    private boolean destroyed;

    /**
     * Written on each row click, together with selectedEmail, just before they are passed to
     * ContactDetailActivity.
     */
    private String selectedName;

    private String selectedEmail;

    private ListView listView;

    private ContactBlackedListAdapter adapter;

    private ContactListView contactListView;

    private SlideView slideView;

    public static void start(final Context context) {
        Intent intent = new Intent(context, ContactBlackedListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setPageName(ContactBlackedListActivity.class.getSimpleName());
        setContentView(R.layout.alm_contact_blacked_list);
        backButton = (ImageView) findViewById(R.id.back);
        contactListView = (ContactListView) findViewById(R.id.contact_list);
        listView = contactListView.getListView();
        slideView = (SlideView) findViewById(R.id.slide_view);
        slideView.setCallback(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackPressed();
            }
        });

        listView.setOnItemClickListener(this);

        // Online, the list loads only after the sync reports back through the handler. Offline,
        // local rows are loaded at once and a network error toast is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            ContactController.getInstance(this).syncContacts(16, new SyncCallback());
        } else {
            loadContacts();
            ToastUtils.show(getString(R.string.failed_network_error));
        }
    }

    private void loadContacts() {
        QueryTask queryAsyncTask = new QueryTask();
        // Above HONEYCOMB_MR1 the task is put on the shared thread pool explicitly, so it need not
        // wait behind other AsyncTasks; at or below it, plain execute() is used.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            queryAsyncTask.execute();
        } else {
            queryAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onItemClick(
            final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // The item is the adapter's cursor moved to the clicked row, so default_email comes from
        // that row; the name is taken from the row's TextView instead.
        Cursor cursor = (Cursor)adapterView.getItemAtPosition(position);
        TextView nameText = (TextView) view.findViewById(R.id.contact_name);
        selectedName = nameText.getText().toString();
        selectedEmail = cursor.getString(cursor.getColumnIndex("default_email"));
        ContactDetailActivity.start(this, selectedName, selectedEmail, 101, true);
    }

    @Override
    protected void onDestroy() {
        // Set before the cursor is closed so that any message 100 handled afterwards closes its
        // own cursor rather than installing it.
        destroyed = true;
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        super.onDestroy();
    }

    @Override
    public final boolean canSlide(float downX, float downY) {
        return true;
    }

    @Override
    public final void onSlideStarted() {

    }

    @Override
    public void onViewDissmissed(View dismissedView) {
        // Only a dismissed SlideView acts as back; other dismissed views are ignored.
        if (dismissedView instanceof SlideView) {
            onBackPressed();
        }
    }

    /**
     * Queries the provider's raw_contacts table with `selection`, sorted by sort_key ascending;
     * the result may be null, which the handler shows as an empty list.
     */
    final class QueryTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected final Object doInBackground(final Object[] objects) {
            Uri uri = Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "raw_contacts");
            // The query runs off the main thread; the result is handed over with message 100
            // and kept in the field from there.
            return getContentResolver().query(uri, PROJECTION, selection, null,
                    "sort_key ASC");
        }

        @Override
        protected final void onPostExecute(final Object o) {
            super.onPostExecute(o);
            // onPostExecute already runs on the main thread; routing through the handler keeps all
            // cursor swapping and destroyed checks in one place.
            handler.obtainMessage(100, o).sendToTarget();
        }
    }

    /**
     * Success and error both send 102, a plain reload; only failure sends 101, which reloads and
     * also shows the sync error toast. So the local rows are shown whatever the sync outcome.
     */
    final class SyncCallback extends ContactCallback {
        @Override
        public final void onSuccess() {
            super.onSuccess();
            handler.sendEmptyMessage(102);
        }

        @Override
        public final void onFailure() {
            super.onFailure();
            handler.sendEmptyMessage(101);
        }

        @Override
        public final void onError(final String errorMessage) {
            super.onError(errorMessage);
            handler.sendEmptyMessage(102);
        }
    }

    /**
     * Created on the main thread, so every message, including the sync results, is handled there,
     * where views and the cursor field may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Cursor loaded = (Cursor) msg.obj;
                    if (destroyed) {
                        if (loaded != null) {
                            loaded.close();
                        }
                        break;
                    }
                    if (loaded != null) {
                        // The new cursor is installed and attached to a fresh adapter before the
                        // old one is closed, so the list is never left bound to a closed cursor.
                        Cursor old = cursor;
                        cursor = loaded;
                        if (cursor.getCount() == 0) {
                            contactListView.showEmptyView();
                        } else {
                            contactListView.hideEmptyView();
                        }
                        adapter = new ContactBlackedListAdapter(ContactBlackedListActivity.this, cursor);
                        listView.setAdapter(adapter);
                        // The identity check keeps the cursor now in use from being closed.
                        if (old != null && old != cursor) {
                            old.close();
                        }
                    } else {
                        // A null query result only shows the empty view; any earlier adapter stays
                        // attached.
                        contactListView.showEmptyView();
                    }
                    break;

                case 101:
                    // Sync failed: the rows already stored locally are still loaded, with the
                    // error toast on top.
                    loadContacts();
                    ToastUtils.show(getString(R.string.contact_sync_error));
                    break;

                case 102:
                    loadContacts();
                    break;

                default:
                    break;
            }
        }
    };
}

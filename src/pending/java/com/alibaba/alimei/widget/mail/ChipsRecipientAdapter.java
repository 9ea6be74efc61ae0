/*
 * Supplies the recipient suggestion dropdown for an address field by searching contacts for the
 * typed text and merging local and server matches. The filter stores the key and posts a search
 * task to the handler. That task resets the shared state, starts a server search when the network
 * is up, and always starts a local search. The listener callbacks build one list per source, drop
 * addresses the other source already placed, and post LOCAL_READY or SERVER_READY. The handler
 * appends each batch to viewModels, records finished sources in the mState bitmask, and through
 * checkState copies viewModels into the displayed mList, first after one source finishes and again
 * after both.
 */
package com.alibaba.alimei.widget.mail;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.alibaba.alimei.base.contact.ContactSearchListener;
import com.alibaba.alimei.base.contact.ContactSearchManager;
import com.alibaba.alimei.base.contact.ContactItem2;
import com.alibaba.alimei.base.utils.LocaleUtils;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.lib.res.R;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.ContactApi;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.db.lookup.entry.RecipientLookup;
import com.alibaba.alimei.sdk.displayer.name.DisplayNameListener;
import com.alibaba.alimei.sdk.displayer.name.IDisplayNameCache;
import com.alibaba.alimei.sdk.model.contact.SearchContactModel;
import com.alibaba.alimei.sdk.model.contact.SearchContactResultModel;
import com.alibaba.alimei.sdk.utils.NetworkUtils;
import com.alibaba.alimei.widget.common.AvatarImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * One object serves as both the dropdown adapter and its Filter source, so every filter shares
 * this adapter's key, lists and handler; callbacks whose keyword differs from mKey are dropped.
 */
public class ChipsRecipientAdapter
        extends BaseAdapter
        implements Filterable {
    protected static final String TAG = ChipsRecipientAdapter.class.getSimpleName();
    /**
     * Rows currently shown, read by getCount, getItem and getView; replaced wholesale by REFRESH
     * (a copy of viewModels) and by publishResults.
     */
    private ArrayList<ContactItem2> mList = new ArrayList<ContactItem2>();
    /**
     * Results gathered for the current key, in arrival order of the local and server batches;
     * emptied by RESET at the start of each search run.
     */
    private ArrayList<ContactItem2> viewModels = new ArrayList<ContactItem2>();
    /**
     * Latest local batch, rebuilt by convertLocalModel and appended to viewModels on LOCAL_READY.
     */
    private ArrayList<ContactItem2> localViewModels = new ArrayList<ContactItem2>();
    /**
     * Latest server batch, rebuilt in searchFromServer and appended to viewModels on SERVER_READY.
     */
    private ArrayList<ContactItem2> serverViewModels = new ArrayList<ContactItem2>();

    /**
     * Addresses already placed for the current search, shared by all source callbacks and guarded
     * by synchronizing on it; whichever source reports an address first keeps it, and later
     * sources skip it.
     */
    private HashSet<String> viewModelEmails = new HashSet<String>();

    private LayoutInflater mInflater;
    private String mKey;
    private Context mContext;

    private ContactSearchListener mListener = new SearchListener();
    /**
     * Bitmask of finished sources: bit 1 is local, bit 2 is server, so STATE_COMPLETE (3) means
     * both have reported.
     */
    private int mState = STATE_INIT;
    private static final int STATE_INIT = 0;
    private static final int STATE_LOCAL_COMPLETE = 1;
    private static final int STATE_SERVER_COMPLETE = 2;
    private static final int STATE_COMPLETE = 3;

    private static final int DEFAULT_PREFERRED_MAX_RESULT_COUNT = 10;

    /**
     * Delay before the posted search task runs and delay between WAIT and REFRESH; both are zero,
     * so each step costs one pass through the message queue.
     */
    private static final long MAX_INTEVAL_DELAY = 0;
    private static final long INPUT_INTEVAL = 0;

    /**
     * Handler message codes; RESET is 1, which stays distinct from the other codes (10 to 13).
     */
    private static final int LOCAL_READY = 10;
    private static final int SERVER_READY = 11;
    private static final int WAIT = 12;
    private static final int REFRESH = 13;
    private static final int RESET = 1;

    public ChipsRecipientAdapter(Context ctx) {
        super();
        mContext = ctx;
        mInflater = (LayoutInflater)ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ContactItem2 getItem(int position) {
        return null == mList ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so items carry no stable id.
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its holder stored as the tag; a recycled row reuses that holder, so the
        // child views are looked up once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.chips_recipient_dropdown_item, null);
            holder.mTitle = (TextView) convertView.findViewById(android.R.id.title);
            holder.mMemo = (TextView) convertView.findViewById(android.R.id.text1);
            holder.mContactImg = (AvatarImageView) convertView.findViewById(R.id.alm_contact_photo);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        ContactItem2 contactModel = mList.get(position);
        bindView(holder, contactModel, position);
        return convertView;
    }

    private void bindView(final ViewHolder holder, final ContactItem2 contactModel, int position) {
        // Falls back to the address when the contact has no name.
        String displayName = TextUtils.isEmpty(contactModel.getName()) ? contactModel.getEmail() : contactModel.getName();

        if (!TextUtils.isEmpty(contactModel.getEmail())) {
            IDisplayNameCache cache = DisplayNameCacheProvider.getDisplayNameCache();
            if (cache != null) {
                // A cached name for the address, chosen by whether the UI locale is English, takes
                // priority over the contact's own name.
                String cacheName = cache.getCacheName(contactModel.getEmail(), LocaleUtils.isEnglish());
                if (!TextUtils.isEmpty(cacheName)) {
                    displayName = cacheName;
                } else {
                    // On a cache miss the row first shows the fallback name, and the translated
                    // name is fetched asynchronously.
                    cache.getTranslateName(contactModel.getEmail(), LocaleUtils.isEnglish(), new DisplayNameListener(contactModel.getEmail()) {
                        @Override
                        public void onSuccess(String name) {
                            // Row views are recycled, so the fetched name is applied only if the
                            // title still carries this contact's address as its tag, meaning the
                            // row has not been rebound to another contact.
                            if (contactModel.getEmail().equals(holder.mTitle.getTag())) {
                                if (!TextUtils.isEmpty(name)) {
                                    holder.mTitle.setText(name);
                                }
                            }
                        }

                        // A failed fetch leaves the fallback name in place.
                        @Override
                        public void onException(SdkException exception) {
                        }
                    });
                }
            }
        }

        holder.mTitle.setText(displayName);
        // This tag is what the asynchronous name callback compares against before writing.
        holder.mTitle.setTag(contactModel.getEmail());

        holder.mMemo.setText(contactModel.getEmail());
        holder.mContactImg.loadAvatar(contactModel.getEmail(), contactModel.getName());
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter, but all of them write the same mKey and handler, so the
        // most recent key wins.
        return new DefaultFilter();
    }

    /**
     * Runs on the handler's thread for the current mKey and starts both searches, whose results
     * return through mListener.
     */
    private Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "search task run:" + System.currentTimeMillis() + ", key = " + mKey);

            // A fresh set per run, so addresses placed for an earlier key do not suppress matches
            // for this one.
            viewModelEmails = new HashSet<String>();
            // RESET is queued, not run inline, so it clears viewModels and mState before the
            // handler processes any LOCAL_READY or SERVER_READY that this run's callbacks send
            // later.
            handler.sendEmptyMessage(RESET);

            String locale = LocaleUtils.isEnglish() ? "en" : Locale.CHINA.toString();

            // Without a network no server callback comes, so only the local bit gets set and
            // checkState shows local results through WAIT and then REFRESH.
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                ContactSearchManager.getInstance().searchServer(mKey, 0, 20, locale, mListener);
            }

            ContactSearchManager.getInstance().searchLocal(mKey, locale, mListener);
        }

    };

    /**
     * Runs a fuzzy recipient lookup for mKey, capped at DEFAULT_PREFERRED_MAX_RESULT_COUNT (10),
     * and appends unseen addresses to localViewModels. It posts no message, so these items reach
     * the list only when a later LOCAL_READY copies localViewModels.
     */
    private void queryFromLookup() {
        SDKListener<List<RecipientLookup>> listener = new SDKListener<List<RecipientLookup>>() {
            @Override
            public void onException(SdkException exception) {

            }

            @Override
            public void onSuccess(List<RecipientLookup> data) {
                if (data == null || data.isEmpty()) {
                    return;
                }

                synchronized (viewModelEmails) {
                    for (RecipientLookup lookup : data) {
                        if (!viewModelEmails.contains(lookup.email)) {
                            ContactItem2 contactItem = new ContactItem2(lookup.name, lookup.email, 1);
                            localViewModels.add(contactItem);

                            viewModelEmails.add(lookup.email);
                        }
                    }
                }
            }
        };


        // Uses the default account's contact API and does nothing when none is returned.
        ContactApi contactApi = AlimeiSdk.getContactApi(AlimeiSdk.getAccountApi().getDefaultAccountName());
        if (contactApi != null) {
            contactApi.blurredLookUpQuery(mKey, DEFAULT_PREFERRED_MAX_RESULT_COUNT, listener);
        }
    }

    /**
     * Turns the local search result into display items, skipping addresses already placed, then
     * orders them by where mKey occurs in each sort key.
     */
    private void convertLocalModel(List<SearchContactModel> list) {
        // Clearing first means each local callback replaces the previous batch instead of adding
        // to it.
        localViewModels.clear();

        if (list != null && list.size() > 0) {
            synchronized (viewModelEmails) {
                for (SearchContactModel model : list) {
                    if (viewModelEmails.contains(model.email)) {
                        continue;
                    }

                    ContactItem2 contactItem = new ContactItem2(model.name, model.email, 0);
                    contactItem.setLocal(true);
                    contactItem.setType(1);
                    localViewModels.add(contactItem);

                    viewModelEmails.add(model.email);
                }
            }
        }

        Log.d(TAG, "lcoal size : " + localViewModels.size() +
                ", localModels = " + localViewModels);

        doSort(localViewModels, mKey);
    }

    /**
     * Insertion sort that uses compareLow as "less than". Items move left only while compareLow is
     * true, so ties keep their input order. For example, with key "li", sort keys "zhangli" (match
     * at 5) and "lina" (match at 0) end up as "lina" first.
     */
    private void doSort(ArrayList<ContactItem2> resultModels, String key) {
        int N = resultModels.size();
        for (int i = 1; i < N; i++) {
            ContactItem2 temp = resultModels.get(i);
            int j = i;
            while (j > 0 && compareLow(temp, resultModels.get(j - 1), key)) {
                resultModels.set(j, resultModels.get(j - 1));
                j--;
            }

            resultModels.set(j, temp);
        }
    }

    /**
     * True when contact1 should rank ahead of contact2. That requires contact1's sort key to
     * contain key, and then either contact2's sort key lacks key, contact1 has type 3, or
     * contact1's match starts at an earlier index.
     */
    private boolean compareLow(ContactItem2 contact1, ContactItem2 contact2, String key) {
        if (contact1 != null && contact1.getSortKey() != null
                && contact1.getSortKey().contains(key)) {
            if (contact2 != null && contact2.getSortKey() != null
                    && contact2.getSortKey().contains(key)
                    && contact1.getType() != 3) {
                return contact1.getSortKey().indexOf(key) < contact2.getSortKey().indexOf(key);
            }
            // only the first contact matches the key (or it is of type 3)
            return true;
        } else {
            // A contact whose sort key is null or lacks key never moves ahead, so non-matching
            // items sink below matching ones in their original order.
            return false;
        }
    }

    /**
     * Receives results from both searches. It may run off the handler's thread, so it only fills
     * the per-source lists and hands off to the handler with a message.
     */
    class SearchListener extends ContactSearchListener {

        @Override
        public void searchIntegratedFromLocal(String keyword, List<SearchContactModel> list) {
            // Also forwards to the base class's local-result handling before filtering by keyword.
            super.searchFromLocal(keyword, list);
            // Responses for a key the user has since changed are ignored.
            if (mKey != null && mKey.equals(keyword)) {
                convertLocalModel(list);
                handler.sendEmptyMessage(LOCAL_READY);
            }
        }

        @Override
        public void searchFromServer(String keyword, SearchContactResultModel model) {
            super.searchFromServer(keyword, model);
            if (mKey != null && mKey.equals(keyword)) {
                // Each server response replaces the previous server batch.
                serverViewModels.clear();

                if (model != null && model.searchResut != null) {
                    synchronized (viewModelEmails) {
                        for (SearchContactModel contactModel : model.searchResut) {
                            // Addresses the local batch already placed are skipped, so a contact
                            // found by both sources appears once, as the local item.
                            if (!viewModelEmails.contains(contactModel.email)) {
                                ContactItem2 contactItem = new ContactItem2(contactModel.name,
                                        contactModel.email, 2);
                                contactItem.setType(2);
                                serverViewModels.add(contactItem);

                                viewModelEmails.add(contactItem.getEmail());
                            }
                        }
                    }
                }

                Log.d(TAG, "server model size : " + serverViewModels.size() +
                        ", serverViewModels = " + serverViewModels);

                handler.sendEmptyMessage(SERVER_READY);
            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOCAL_READY:
                    // Bits are ORed, so the two sources may finish in either order.
                    mState |= STATE_LOCAL_COMPLETE;
                    viewModels.addAll(localViewModels);
                    checkState();
                    Log.d(TAG, "local ready:" + System.currentTimeMillis());
                    break;
                case SERVER_READY:
                    mState |= STATE_SERVER_COMPLETE;
                    viewModels.addAll(serverViewModels);
                    checkState();
                    Log.d(TAG, "server ready:" + System.currentTimeMillis());
                    break;
                case WAIT:
                    Log.d(TAG, "wait:" + System.currentTimeMillis());
                    // A partial result becomes visible after INPUT_INTEVAL; a later completion
                    // cancels this pending REFRESH and sends its own.
                    handler.sendEmptyMessageDelayed(REFRESH, INPUT_INTEVAL);
                    break;
                case REFRESH:
                    mList.clear();
                    // Copies viewModels so later appends or a RESET do not change rows already on
                    // screen until the next REFRESH.
                    mList = new ArrayList<ContactItem2>(viewModels);
                    notifyDataSetChanged();

                    Log.d(TAG, "refresh:" + System.currentTimeMillis());
                    break;
                case RESET:
                    mState = STATE_INIT;
                    viewModels.clear();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Searches the device's contact email rows for the key and appends each row with an address to
     * localViewModels, recording it in viewModelEmails. Returns null when the query throws or
     * yields no cursor.
     */
    private List<ContactItem2> getLocalContact(String key) {

        try {
            Uri emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

            // The trailing numbers are the column indexes read below: 1 is the name, 2 the
            // address, 3 the sort key.
            String[] emailProjectionResoure = new String[] { ContactsContract.CommonDataKinds.Email._ID, // 0
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, // 1
                    ContactsContract.CommonDataKinds.Email.DATA, // 2
                    ContactsContract.CommonDataKinds.Email.SORT_KEY_PRIMARY, // 3
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID,// 4
            };

            String selectionString = ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " like ? OR "
                    + ContactsContract.CommonDataKinds.Email.DATA + " like ? OR "
                    + ContactsContract.CommonDataKinds.Email.SORT_KEY_PRIMARY + " like ?";

            // Substring match on any of the three columns; for example, key "wang" becomes
            // "%wang%".
            String valName = "%" + key + "%";

            String[] selectionArgs = new String[] { valName, valName, valName };

            // Localized collation keeps rows in the order of the device language.
            String sortOrder = ContactsContract.CommonDataKinds.Email.SORT_KEY_PRIMARY
                    + " COLLATE LOCALIZED asc";

            Cursor cursor = mContext.getContentResolver().query(emailUri, emailProjectionResoure,
                    selectionString, selectionArgs, sortOrder);

            if (cursor != null) {
                ArrayList<ContactItem2> list = new ArrayList<ContactItem2>();
                synchronized (viewModelEmails) {
                    while (cursor.moveToNext()) {
                        String localName = cursor.getString(1);
                        String email = cursor.getString(2);
                        String sortkey = cursor.getString(3);

                        Log.v("localsearch", "localsearch=" + localName + " email=" + email + " sorkkey=" + sortkey);

                        // Rows without an address cannot be recipients and are skipped.
                        if (TextUtils.isEmpty(email)) {
                            continue;
                        }

                        ContactItem2 contactItem = new ContactItem2(localName, email, 0);

                        contactItem.setSortKey(sortkey);
                        contactItem.setLocal(true);
                        contactItem.setType(1);
                        localViewModels.add(contactItem);

                        viewModelEmails.add(email);
                    }

                    cursor.close();
                }

                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the first local item whose address equals serverAddress with a new item carrying
     * the server's name, in the same position. Does nothing for an empty address or when there is
     * no match.
     */
    private void replaceLocalModel(ArrayList<ContactItem2> localModels, String serverName,
                                   String serverAddress) {
        if (!TextUtils.isEmpty(serverAddress)) {
            ContactItem2 contactItem = new ContactItem2(serverName, serverAddress, 1);
            contactItem.setType(1);

            if (localModels != null) {
                for (int i = 0; i < localModels.size(); i++) {
                    ContactItem2 localModel = localModels.get(i);
                    if (serverAddress.equals(localModel.getEmail())) {
                        localModels.remove(i);
                        localModels.add(i, contactItem);
                        break;
                    }
                }
            }
        }
    }

    /**
     * state check
     */
    private void checkState() {
        // Both sources done: any pending WAIT or REFRESH is dropped and a single immediate REFRESH
        // shows the full list.
        if (STATE_COMPLETE == mState) {
            handler.removeMessages(WAIT);
            handler.removeMessages(REFRESH);
            handler.sendEmptyMessage(REFRESH);
        } else if ((mState & STATE_COMPLETE) != 0) {
            handler.sendEmptyMessage(WAIT);
        } else if ((mState & STATE_COMPLETE) == 0) {
            // No source done: all pending callbacks and messages are cleared, including a posted
            // search task.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs a search asynchronously instead of filtering in memory: performFiltering returns the
     * current list at once, and the new matches arrive later through the handler's REFRESH.
     */
    public class DefaultFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Cancels any search task not yet run and any pending WAIT or REFRESH from an earlier
            // key.
            handler.removeCallbacksAndMessages(null);

            if (constraint != null) {
                Log.d(TAG, "remove orginal search task:" + System.currentTimeMillis());
                mKey = constraint.toString();
                Log.d(TAG, "search key = " + mKey);
                // The search itself runs on the handler's thread, not on the filter's worker
                // thread.
                handler.postDelayed(searchRunnable, MAX_INTEVAL_DELAY);
                filterResults.values = mList;
                filterResults.count = mList.size();
            } else {
                // A null constraint empties the shown list.
                mList.clear();
                filterResults.values = mList;
                filterResults.count = mList.size();
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Log.d(TAG, "publishResults : " + System.currentTimeMillis());
            if (results.values != null) {
                // results.values is mList itself in both branches of performFiltering, so this
                // keeps the same list and triggers a redraw.
                mList = (ArrayList<ContactItem2>)results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    // An empty result invalidates the dataset instead of just refreshing it.
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Holds one row's child views so getView looks them up only when it inflates a row.
     */
    class ViewHolder {
        private TextView mTitle;
        private TextView mMemo;
        private AvatarImageView mContactImg;
    }
}

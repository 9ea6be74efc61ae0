/*
 * Searches contacts for a key from three sources (a local integrated search, a server search and a
 * shared-contact search) and shows the merged results in a list. A filter call records the key and
 * posts searchTask to the handler, and searchTask starts all three asynchronous searches. Each
 * search callback fills its own list and sends a message back to the handler. The handler appends
 * each ready list to pendingModels, sets a bit in readyFlags and then publishes a copy of
 * pendingModels as displayModels. addedEmails is shared by the three sources, so an address
 * appears once and is kept by whichever source records it first, while ignoredEmails excludes an
 * address entirely.
 */
package app.contact.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.alibaba.alimei.biz.base.ui.library.widget.MailNameTextView;
import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.model.SearchContactModel;
import com.alibaba.alimei.contact.model.SearchContactResultModel;
import com.alibaba.alimei.contact.model.SharedContactModel;
import com.alibaba.alimei.contact.model.SharedContactSearchModels;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.widget.common.AvatarImageView;

import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;
import app.log4.Logger2;
import app.mail.support.GeneralGrayConfigHelper;
import app.util2.ViewUtils2;
import app.util4.CollectionUtils2;
import app.util4.NetworkUtils2;
import app.util4.StringUtils2;
import app.resource.IdRes;
import app.webview.LayoutIds;

import mail.recipient.ContactEntry2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 按关键字搜索本地、服务端和共享联系人，并合并显示结果
 */
public class ContactSearchAdapter extends BaseAdapter implements Filterable {


    /**
     * Called with the size of the merged list each time the shown results are refreshed by message
     * 14.
     */
    public interface ResultCountListener {
        void onResultCount(int count);
    }

    protected static final String TAG = ContactSearchAdapter.class.getSimpleName();


    //要显示的联系人信息
    private ArrayList<ContactEntry2> displayModels = new ArrayList<>();
    //正在匹配的联系人
    private ArrayList<ContactEntry2> pendingModels = new ArrayList<>();
    //本地联系人
    private ArrayList<ContactEntry2> localModels = new ArrayList<>();
    //服务端搜索的联系人
    private ArrayList<ContactEntry2> serverModels = new ArrayList<>();
    //共享联系人
    private ArrayList<ContactEntry2> sharedModels = new ArrayList<>();
    //忽略的邮箱
    private HashSet<String> ignoredEmails = new HashSet<>();
    //过滤重复的邮箱
    private HashSet<String> addedEmails = new HashSet<>();
    private LayoutInflater inflater;
    private Context context;
    private String accountName;
    private String searchKey;
    //标识当前异步执行的结果是否准备完毕
    private int readyFlags = 0;

    public ContactSearchAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The account name is read once here; every search and the shared-contact switch use it.
        accountName = AlimeiSdkProxy.getAccountApi().getCurrentAccountName();
    }

    /**
     * 当前联系人是否在list中的联系人排序之上
     */
    private boolean isHigherPriority(ContactEntry2 single, ContactEntry2 list, String key) {
        // Returns true when single's sort key contains key and list's does not, or when both
        // contain it and single is type 3, or when neither is type 3 and key occurs earlier in
        // single's sort key; contains is case sensitive. Example: key "ab", single "ab" (index 0),
        // list "xab" (index 1) gives true, and equal indexes give false.
        if (single == null || single.getSortKey() == null || !single.getSortKey().contains(key)) {
            return false;
        }
        if (list == null || list.getSortKey() == null || !list.getSortKey().contains(key)) {
            return true;
        }
        if (single.getType() == 3) {
            return true;
        }
        if (list.getType() == 3) {
            return false;
        }
        if (single.getSortKey() != null && single.getSortKey().contains(key)
                && list.getSortKey() != null && list.getSortKey().contains(key)) {
            if (single.getSortKey().indexOf(key) < list.getSortKey().indexOf(key)) {
                return true;
            }
        }
        return false;
    }

    private void loadLocalContacts(List<SearchContactModel> contacts) {
        localModels.clear();
        if (contacts != null && contacts.size() > 0) {
            // Holds the addedEmails monitor while checking and recording addresses; null entries,
            // ignored addresses and addresses already taken are skipped.
            synchronized (addedEmails) {
                for (SearchContactModel contact : contacts) {
                    if (contact == null) {
                        continue;
                    }
                    // Whitespace is stripped before the ignore and duplicate checks, so the stored
                    // and recorded email is the stripped form.
                    String email = StringUtils2.stripWhitespace(contact.email);
                    if (ignoredEmails.contains(email)) {
                        continue;
                    }
                    if (addedEmails.contains(email)) {
                        continue;
                    }
                    ContactEntry2 model = new ContactEntry2(contact.name, email, 0);
                    model.setLocal(true);
                    model.setEmailType(1);
                    localModels.add(model);
                    addedEmails.add(email);
                }
            }
        }
        // Only the local list is ordered by priority; server and shared entries keep the order
        // they arrive in.
        sortByPriority(localModels, searchKey);
    }

    private void addSharedContacts(List<SharedContactModel> sharedContacts) {
        // Shared entries get email type 3 and are appended to sharedModels, which
        // searchSharedContacts2 cleared before the request.
        if (!CollectionUtils2.isCollectionEmpty(sharedContacts)) {
            List<ContactEntry2> pendingModels = new ArrayList<>(sharedContacts.size());
            for (SharedContactModel sharedContact : sharedContacts) {
                if (sharedContact == null) {
                    continue;
                }
                String email = StringUtils2.stripWhitespace(sharedContact.getEmail());
                if (ignoredEmails.contains(email)) {
                    continue;
                }
                if (addedEmails.contains(email)) {
                    continue;
                }
                ContactEntry2 model = new ContactEntry2(sharedContact.getName(), email, 0);
                model.setEmailType(3);
                sharedModels.add(model);
                addedEmails.add(email);
            }
        }
    }

    /**
     * Insertion sort: each entry moves left only while it is strictly higher priority than its
     * neighbour, so entries of equal priority keep their incoming order. Example: key "ab" with
     * sort keys ["xab", "ab"]; at i=1, "ab" beats "xab" (index 0 < 1), giving ["ab", "xab"].
     */
    private void sortByPriority(ArrayList<ContactEntry2> models, String key) {
        int size = models.size();
        for (int i = 1; i < size; i++) {
            ContactEntry2 single = models.get(i);
            int j;
            for (j = i; j > 0 && isHigherPriority(single, models.get(j - 1), key); j--) {
                models.set(j, models.get(j - 1));
            }
            models.set(j, single);
        }
    }

    private void searchSharedContacts2(final String filterString) {
        // An empty key returns before clearing, so sharedModels keeps earlier results and no
        // message 12 is sent.
        if (TextUtils.isEmpty(filterString)) {
            return;
        }
        sharedModels.clear();
        // With the switch off for this account, the list is cleared but no message 12 follows, so
        // bit 4 is never set.
        if (!GeneralGrayConfigHelper.isSharedContactsEnabled(accountName)) {
            return;
        }
        AlimeiSdkProxy.getContactApi(accountName).searchSharedContacts(filterString,
                0, 20, new Callback2<SharedContactSearchModels>() {
                    @Override
                    public void onException(AlimeiSdkException exception) {
                    }

                    @Override
                    public void onSuccess(SharedContactSearchModels result) {
                        if (handler == null) {
                            return;
                        }
                        // Drops a reply whose keywords differ from the current key, ignoring case,
                        // so results for an older search add no stale contacts.
                        if (searchKey == null || result == null || !searchKey.equalsIgnoreCase(result.getKeywords())) {
                            return;
                        }
                        addSharedContacts(result.getContacts());
                        handler.sendEmptyMessage(12);
                    }
                });
    }

    public void removeIgnoredEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return;
        }
        // Ignore lookups compare whitespace-stripped addresses, so an entry matches only when
        // stored in that form; the change affects searches run after this call.
        ignoredEmails.remove(email);
    }

    public void addIgnoredEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return;
        }
        ignoredEmails.add(email);
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the view lookups.
     */
    class ViewHolder {
        private MailNameTextView mailNameView;
        private TextView nameText;
        private AvatarImageView avatarView;
    }


    public class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            if (handler == null) {
                return result;
            }
            // performFiltering runs on the filter's worker thread; clearing the handler's queue
            // cancels a pending searchTask and any queued ready or refresh messages from the
            // previous key before the new key is posted.
            handler.removeCallbacksAndMessages(null);
            if (constraint != null) {
                searchKey = constraint.toString();
                handler.postDelayed(searchTask, 0);
                // The list already shown is returned; results for the new key arrive later through
                // message 14, not through this result.
                result.values = displayModels;
                result.count = displayModels.size();
            } else {
                // A null constraint publishes an empty list without starting a search.
                ArrayList<ContactEntry2> emptyModels = new ArrayList<>();
                result.values = emptyModels;
                result.count = emptyModels.size();
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                displayModels = (ArrayList<ContactEntry2>) results.values;
                // An empty result invalidates the view instead of refreshing it.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

    }

    private void bindView(ViewHolder view, ContactEntry2 model, int position) {
        // The name view gets both email and display name and is tagged with the email, while the
        // text line shows the email.
        view.mailNameView.bindName(model.getEmail(), model.getDisplayName(), false);
        view.mailNameView.setTag(model.getEmail());
        view.nameText.setText(model.getEmail());
        view.avatarView.loadAvatar(model.getEmail(), model.getDisplayName());
    }

    public void setResultCountListener(ResultCountListener resultCountListener) {
        this.resultCountListener = resultCountListener;
    }

    @Override
    public Filter getFilter() {
        return new SearchFilter();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the adapter, so
     * searchTask and all list merges run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (handler == null) {
                return;
            }
            switch (msg.what) {
                // reset ready flags
                case 1: {
                    // Sent first by searchTask, so the flags and pending list are empty before any
                    // source reports.
                    readyFlags = 0;
                    pendingModels.clear();
                    break;
                }
                // local ready
                case 10: {
                    readyFlags |= 1;
                    // Lists are appended in arrival order, so the merged order depends on which
                    // source answers first.
                    pendingModels.addAll(localModels);
                    dispatchReadyState();
                    break;
                }
                // search server ready
                case 11: {
                    readyFlags |= 2;
                    pendingModels.addAll(serverModels);
                    dispatchReadyState();
                    break;
                }
                case 12: {
                    readyFlags |= (1 << 2);
                    pendingModels.addAll(sharedModels);
                    dispatchReadyState();
                    break;
                }
                case 13: {
                    // Defers the refresh; if another source completes meanwhile and all bits are
                    // set, dispatchReadyState removes queued messages and sends 14 directly.
                    handler.sendEmptyMessageDelayed(14, 0);
                    break;
                }
                case 14: {
                    if (resultCountListener != null) {
                        resultCountListener.onResultCount(pendingModels.size());
                    }
                    displayModels.clear();
                    // A fresh copy is shown, so later appends to pendingModels do not change the
                    // visible list until the next refresh.
                    displayModels = new ArrayList<ContactEntry2>(pendingModels);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    private void dispatchReadyState() {
        if (handler == null) {
            return;
        }
        // 本地、服务端、共享三路结果都已就绪
        if (1 + 2 + (1 << 2) == readyFlags) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(14);
        } else if ((readyFlags & (1 + 2 + (1 << 2))) != 0) {
            handler.sendEmptyMessage(13);
        } else if ((readyFlags & (1 + 2 + (1 << 2))) == 0) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void release() {
        if (searchTask != null) {
            if (handler != null) {
                try {
                    handler.removeCallbacksAndMessages(null);
                } catch (Throwable e) {
                }
            }
        }
        // With handler null, every pending callback and handleMessage returns early, so results
        // arriving after release are dropped.
        handler = null;
        searchTask = null;
        context = null;
        inflater = null;
        addedEmails.clear();
        localModels.clear();
        serverModels.clear();
        sharedModels.clear();
        addedEmails.clear();
        pendingModels.clear();
    }

    @Override
    public int getCount() {
        return displayModels == null ? 0 : displayModels.size();
    }

    @Override
    public ContactEntry2 getItem(int position) {
        return displayModels == null ? null : displayModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A row is inflated only when no recycled view is given; otherwise the holder stored
            // in its tag is reused.
            convertView = inflater.inflate(LayoutIds.contactSearchItem, null);
            viewHolder.mailNameView = ViewUtils2.findView(convertView, IdRes.nameView);
            viewHolder.nameText = ViewUtils2.findView(convertView, IdRes.nameText);
            viewHolder.avatarView = ViewUtils2.findView(convertView, IdRes.avatarView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ContactEntry2 entry = displayModels.get(position);
        bindView(viewHolder, entry, position);
        return convertView;
    }

    private ResultCountListener resultCountListener;
    private Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            // A fresh set restarts duplicate filtering for this key; serverModels is cleared only
            // when a matching server reply arrives, and sharedModels in searchSharedContacts2.
            addedEmails = new HashSet<>();
            localModels.clear();
            pendingModels.clear();
            //重置就绪标志和正在匹配的联系人
            if (handler != null) {
                // Sent before any request starts, so each later ready message is queued after this
                // reset.
                handler.sendEmptyMessage(1);
            }

            //搜索远程联系人
            final ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
            // The server search runs only for non-common accounts with a network and an API;
            // otherwise no message 11 is sent and bit 2 stays clear.
            if (!AlimeiSdkProxy.isCommonAccount2(accountName)) {
                if (NetworkUtils2.isNetworkAvailable(context) && contactApi != null) {
                    contactApi.searchContactsFromServer(searchKey, 0, 20,
                            new Callback2<SearchContactResultModel>() {
                                @Override
                                public void onException(AlimeiSdkException exception) {
                                }

                                @Override
                                public void onSuccess(SearchContactResultModel model) {
                                    if (handler == null) {
                                        return;
                                    }
                                    // The key comparison here is exact and case sensitive, unlike
                                    // the shared search, which ignores case.
                                    if (model == null || searchKey == null || !searchKey.equals(model.searchKey)) {
                                        return;
                                    }
                                    serverModels.clear();
                                    List<SearchContactModel> contacts = model.searchResut;
                                    if (contacts != null) {
                                        for (SearchContactModel contact : contacts) {
                                            String email = StringUtils2.stripWhitespace(contact.email);
                                            if (ignoredEmails.contains(email)) {
                                                continue;
                                            }
                                            if (addedEmails.contains(email)) {
                                                continue;
                                            }
                                            ContactEntry2 model2 = new ContactEntry2(contact.name, email, 2);
                                            model2.setEmailType(2);
                                            serverModels.add(model2);
                                            addedEmails.add(model2.getEmail());
                                        }
                                    }
                                    handler.sendEmptyMessage(11);
                                }
                            }
                    );
                }
            }

            if (contactApi != null) {
                contactApi.searchIntegratedLocalContacts(searchKey, new Callback2<List<SearchContactModel>>() {
                    // Captures the key when the request is made; the reply is used only if the
                    // current key still equals it.
                    private String capturedKey = searchKey;

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        Logger2.errorWithThrowable(TAG, exception);
                    }

                    @Override
                    public void onSuccess(List<SearchContactModel> result) {
                        if (handler == null) {
                            return;
                        }
                        if (searchKey == null || !searchKey.equals(capturedKey)) {
                            return;
                        }
                        loadLocalContacts(result);
                        handler.sendEmptyMessage(10);
                    }

                });
            } else {
                Logger2.verbose(TAG, "searchLocal contact fail for contactApi null");
            }

            // The shared search runs last and posts message 12 from its own callback.
            searchSharedContacts2(searchKey);
        }
    };
}

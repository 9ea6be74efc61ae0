/*
 * Shows one account's folders and tags in a list. It loads them through the SDK's folder and tag
 * APIs into a per-account FolderDataSource, and that source's items become the rows. Each
 * loadAccount raises sequence. Answers are posted to the UI thread and dropped unless the account
 * and sequence still match, and release raises sequence again so that every pending answer is
 * void. The selection lives in currentModel, which getView compares by id, so a reloaded folder
 * object still shows as selected. Listener calls carry the account and sequence so the receiver
 * can test them with isValidCallback.
 */
package com.alibaba.alimei.ui.library.biz;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.api.TagApi;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailTagModel;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.adapter.AdapterCache;
import com.alibaba.alimei.ui.library.adapter.AuditType;
import com.alibaba.alimei.ui.library.adapter.FolderDataSource;
import com.alibaba.alimei.ui.library.mail.FolderNameFormatter;

import java.util.ArrayList;
import java.util.List;

import app.account.util.MailUtils;
import app.account4.AlimeiSdkProxy;

/**
 * The drawer's list of one account's folders and tags (and its audit entry), grouped under
 * section titles. Each load carries a sequence number, so answers for an older load or another
 * account are recognisable (isValidCallback). Tapping a folder or tag selects it; tapping the
 * audit entry reports the group.
 */
public class MailFolderListView extends ListView implements AdapterView.OnItemClickListener {

    /**
     * A tap selects a folder once per drawer opening: the mail list sets this again when the
     * drawer opens.
     */
    public static boolean enabled = true;

    /**
     * One adapter serves the view's whole lifetime; setItems replaces all its rows at once.
     */
    private final FolderRowAdapter adapter = new FolderRowAdapter();
    private FolderDataSource dataSource;
    private MailFolderListListener listener;
    private String accountName;
    /**
     * Raised by each load and by each release, starting from 0, so the first load is number 1; an
     * answer whose captured number differs is stale.
     */
    private long sequence;
    /**
     * The selected folder or tag. It is kept across reloads of the same account and cleared when a
     * different account loads.
     */
    private AbsBaseModel currentModel;

    public MailFolderListView(Context context) {
        super(context);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    public void setMailFolderListListener(MailFolderListListener listener) {
        this.listener = listener;
    }

    /**
     * Both parts must match. For example, after loading "a" as number 1 and then "b" as number 2,
     * an answer for ("a", 1) fails on both counts.
     */
    public boolean isValidCallback(String accountName, long sequence) {
        return TextUtils.equals(this.accountName, accountName) && this.sequence == sequence;
    }

    /**
     * Loads the account's visible folders and, for accounts with mail tags, its tags.
     */
    public void loadAccount(final String accountName) {
        // An empty name loads nothing and leaves the previous account, number and rows as they
        // are.
        if (TextUtils.isEmpty(accountName)) {
            return;
        }
        if (!TextUtils.equals(this.accountName, accountName)) {
            currentModel = null;
        }
        this.accountName = accountName;
        final long loadSequence = ++sequence;
        dataSource = AdapterCache.obtainAdapter(getContext(), accountName);
        // Captured so that each callback writes into the source of its own load, even after a
        // later load has replaced dataSource.
        final FolderDataSource source = dataSource;

        FolderApi folderApi = AlimeiSdkProxy.getFolderApi(accountName);
        if (folderApi != null) {
            folderApi.queryVisibleFolders(false, new ResultCallback<List<FolderModel>>() {
                @Override
                public void onSuccess(final List<FolderModel> folders) {
                    // Adapter changes must happen on the UI thread. The staleness check runs after
                    // posting, so a load or release made before the posted block runs still voids
                    // it.
                    post(() -> {
                        if (!isValidCallback(accountName, loadSequence)) {
                            return;
                        }
                        source.setFolders(accountName, folders);
                        // Folders and tags arrive separately and in either order. Each answer
                        // redraws the whole list from the source, so the rows show whichever parts
                        // have arrived.
                        showItems(source);
                    });
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    // Errors go to the listener directly on the callback's thread, carrying the
                    // load's account and number so the listener can test them itself.
                    if (listener != null) {
                        listener.onLoadError2(accountName, loadSequence, e);
                    }
                }
            });
        }

        // Tags are queried only for accounts that MailUtils accepts; other accounts show folders
        // only.
        if (MailUtils.isValidAccount(accountName)) {
            TagApi tagApi = AlimeiSdkProxy.getTagApi(accountName);
            if (tagApi != null) {
                tagApi.queryAllTags(new ResultCallback<List<MailTagModel>>() {
                    @Override
                    public void onSuccess(final List<MailTagModel> tags) {
                        post(() -> {
                            if (!isValidCallback(accountName, loadSequence)) {
                                return;
                            }
                            source.setTags(accountName, tags);
                            showItems(source);
                        });
                    }

                    @Override
                    public void onException(AlimeiSdkException e) {
                        if (listener != null) {
                            listener.onLoadError2(accountName, loadSequence, e);
                        }
                    }
                });
            }
        }
    }

    private void showItems(FolderDataSource source) {
        adapter.setItems(source.getItems());
    }

    /**
     * Drops the rows and makes every answer still on its way stale.
     */
    public void release() {
        sequence++;
        // A null list empties the adapter. accountName and currentModel stay, so refreshCounts can
        // reload the same account with the same selection.
        adapter.setItems(null);
    }

    /**
     * Reloads the current account's folders, with their unread counts.
     */
    public void refreshCounts() {
        // Before the first loadAccount there is no account, so there is nothing to reload.
        if (!TextUtils.isEmpty(accountName)) {
            loadAccount(accountName);
        }
    }

    public AbsBaseModel getCurrentFolderModel() {
        return currentModel;
    }

    public void selectFolder(AbsBaseModel model, boolean byUser) {
        // Setting the field and redrawing moves the highlight. The listener hears only of taps,
        // with the current number; selections made in code stay silent.
        currentModel = model;
        adapter.notifyDataSetChanged();
        if (byUser && listener != null) {
            listener.onFolderSelected(accountName, sequence, model);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = adapter.getItem(position);
        // Section titles are disabled rows, so they never get here. An audit entry reports its
        // group and leaves the selection unchanged.
        if (item instanceof AuditType) {
            if (listener != null) {
                listener.onGroupClick(accountName, sequence, (AuditType) item);
            }
        } else if (item instanceof AbsBaseModel) {
            // Taps are ignored until the mail list sets the flag again. The flag is static, so
            // every instance shares it.
            if (!enabled) {
                return;
            }
            enabled = false;
            selectFolder((AbsBaseModel) item, true);
        }
    }

    /**
     * Folders match on id and tags on tag id. Mixed kinds or a null never match, so with no
     * selection no row is highlighted.
     */
    private static boolean sameModel(AbsBaseModel a, AbsBaseModel b) {
        if (a instanceof FolderModel && b instanceof FolderModel) {
            return ((FolderModel) a).getId() == ((FolderModel) b).getId();
        }
        if (a instanceof MailTagModel && b instanceof MailTagModel) {
            return TextUtils.equals(((MailTagModel) a).mTagId, ((MailTagModel) b).mTagId);
        }
        return false;
    }

    private class FolderRowAdapter extends BaseAdapter {
        private final List<Object> items = new ArrayList<>();

        void setItems(List<Object> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change whenever the rows change.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // String items are section titles, made unclickable here.
            return !(items.get(position) instanceof String);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused. Every view below is set for every kind of row, so nothing
            // from the row's previous item carries over.
            View view = convertView != null ? convertView : View.inflate(parent.getContext(), LayoutIds2.folderItem, null);
            TextView titleView = view.findViewById(ResourceIds.titleView);
            TextView nameView = view.findViewById(ResourceIds.folderNameView);
            TextView badgeView = view.findViewById(ResourceIds.folderBadgeView);
            Object item = items.get(position);
            Context context = parent.getContext();
            String title = null;
            String name = null;
            int unread = 0;
            if (item instanceof String) {
                title = (String) item;
            } else if (item instanceof FolderModel) {
                FolderModel folder = (FolderModel) item;
                // System folder types get their localized names; any other folder keeps its own
                // name.
                name = FolderNameFormatter.format(context, folder.type, folder.name);
                unread = folder.unreadCount;
            } else if (item instanceof MailTagModel) {
                MailTagModel tag = (MailTagModel) item;
                // Tag rows keep unread at 0, so they never show a badge.
                name = FolderNameFormatter.formatTagName(context, tag.mTagId, tag.mDisplayName);
            } else if (item instanceof AuditType) {
                name = ((AuditType) item).getTitle();
            }
            titleView.setText(title);
            titleView.setVisibility(title != null ? View.VISIBLE : View.GONE);
            nameView.setText(name);
            nameView.setVisibility(name != null ? View.VISIBLE : View.GONE);
            // Only folder and tag rows can be activated, and only the one matching currentModel
            // is.
            nameView.setActivated(item instanceof AbsBaseModel && sameModel((AbsBaseModel) item, currentModel));
            // The badge shows only a positive count: 3 shows "3", while 0 hides the badge.
            badgeView.setText(unread > 0 ? String.valueOf(unread) : null);
            badgeView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            return view;
        }
    }

    /**
     * Every callback carries the account and the load number that were current when it fired.
     */
    public interface MailFolderListListener {
        void onGroupClick(String accountName, long sequence, AuditType auditType);

        void onFolderSelected(String accountName, long sequence, AbsBaseModel folderModel);

        void onLoadError2(String accountName, long sequence, AlimeiSdkException e);
    }
}

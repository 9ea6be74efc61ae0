/*
 * Feeds a list view of mail snippets, mixing date-divider rows with mail rows in four layouts,
 * chosen per mail by whether it carries a calendar event and whether attachments may be shown.
 * getView picks a view type, reuses a recycled view only when its stored type tag matches, and
 * lets a holder that weakly references the adapter build and bind the row. Mail rows call back
 * into the adapter for account, alias and time-label data. A mark mode keeps a map of marked
 * server ids that toggle, select-all and query methods read, reporting the count to a selection
 * callback. Date and day labels are memoized per timestamp and dropped at each midnight by a
 * self-rescheduling runnable, after which the list is refreshed.
 */
package com.alibaba.alimei.ui.library.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.ColorRes2;
import com.alibaba.alimei.ui.library.DimenRes;
import com.alibaba.alimei.ui.library.ResourceDrawables;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.maillist.AbsMailItemView;
import com.alibaba.alimei.ui.library.maillist.MailItemAttEventView;
import com.alibaba.alimei.ui.library.maillist.MailItemAttachmentView;
import com.alibaba.alimei.ui.library.maillist.MailItemEventView;
import com.alibaba.alimei.ui.library.maillist.MailItemView;
import com.alibaba.mail.base.widget.CustomFastScrollView;
import com.alibaba.mail.base.widget.VList.PinnedSectionListView;

import app.adapter.BaseListAdapter;
import app.account.api.Callback2;
import app.util2.TimeUtils;
import app.util2.ViewUtils2;
import app.account4.MailFacade;
import app.log4.Logger2;
import app.account.util.MailUtils;
import maillist.MailListDataSource;
import app.util4.StringUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MailListAdapter extends BaseListAdapter<MailSnippetModel> implements AbsListView.OnScrollListener, PinnedSectionListView.e_2, CustomFastScrollView.SectionAdapter, MailListDataSource {

    public UserAccountModel account;
    public FolderModel folder;
    public boolean loading;
    public OnCountChangedListener listener;
    private Activity activity;
    public String folderId;
    public String accountName;

    /**
     * View type ids run 0 to 4 in this order; getViewTypeCount returns 5, so any new type must
     * raise that count too.
     */
    private static final int VIEW_TYPE_TIME = 0;
    private static final int VIEW_TYPE_NORMAL = VIEW_TYPE_TIME + 1;
    private static final int VIEW_TYPE_ATTACHMENT = VIEW_TYPE_NORMAL + 1;
    private static final int VIEW_TYPE_EVENT = VIEW_TYPE_ATTACHMENT + 1;
    private static final int VIEW_TYPE_ATTACHMENT_AND_EVENT = VIEW_TYPE_EVENT + 1;

    /**
     * Label caches keyed by the exact millisecond timestamp, so two mails a millisecond apart get
     * separate entries; clearCaches empties both when the day turns.
     */
    private LongSparseArray<String> dateCache = new LongSparseArray<>();
    private LongSparseArray<String> timeCache = new LongSparseArray<>();
    public AttachmentObserver attachmentCache;
    private boolean reportCount;
    public int scrollState = SCROLL_STATE_IDLE;
    private boolean markMode;
    private boolean selectAll = false;
    /**
     * Server ids whose rows are shown as activated, unless the select-all flag overrides them in
     * isFolderVisible.
     */
    private HashSet<String> activatedIds = new HashSet<String>();
    private HashMap<String, MailSnippetModel> modelsById = new HashMap<String, MailSnippetModel>();
    private int itemCount = 0;
    private Handler handler;
    /**
     * Starts as just the account name and later gains the aliases loaded in setAccountName.
     */
    private HashSet<String> aliasMails = new HashSet<>();
    /**
     * Stays null until mark mode is first turned on; only the keys matter, each value is TRUE.
     */
    private HashMap<String, Boolean> markedIds = null;


    public MailListAdapter(Context context, OnCountChangedListener listener) {
        super(context);
        this.listener = listener;
        this.activity = (Activity) context;
        this.account = MailFacade.getAccountApi().getCurrentUserAccount();
        setAccountName(account != null ? account.accountName : null);
        this.attachmentCache = new DefaultAttachmentCache();
        handler = new Handler(Looper.getMainLooper());
        // Fires once at the start of tomorrow so day-relative labels get rebuilt. The delay is the
        // next midnight minus now, read from one clock: at 23:00 it is 3,600,000 ms. The handler
        // uses the main looper, so the runnable runs on the UI thread.
        handler.postDelayed(new RefreshRunnable(this), TimeUtils.millisUntilMidnight());
    }

    /**
     * With the select-all flag set, the count is recomputed by walking the items and skipping
     * dividers: three mails under two dividers give 3. Otherwise the stored itemCount is returned
     * as is.
     */
    public int getVisibleItemCount() {
        if (selectAll) {
            int count = 0;
            for (MailSnippetModel model : items) {
                if (!model.isTimeDivider) {
                    count++;
                }
            }
            return count;
        } else {
            return itemCount;
        }
    }

    /**
     * Requires mark mode as well as a map entry, so marks kept in the map read as unmarked while
     * mark mode is off.
     */
    public boolean isMarked(String serverId) {
        return markMode && serverId != null && markedIds != null && markedIds.containsKey(serverId);
    }

    /**
     * Ignored outside mark mode or before the map exists, so rows bound in normal mode leave no
     * marks behind.
     */
    public void markItem(String serverId) {
        if (markMode && serverId != null && markedIds != null) {
            markedIds.put(serverId, Boolean.TRUE);
        }
    }

    /**
     * Ignores an empty name or the name already held, so an unchanged account does not reload
     * aliases. The alias set is reset to the name alone before the async load, and rows read it
     * until the result arrives.
     */
    public void setAccountName(String accountName) {
        if (!TextUtils.isEmpty(accountName) && !TextUtils.equals(accountName, this.accountName)) {
            this.accountName = accountName;
            aliasMails.clear();
            aliasMails.add(accountName);
            MailUtils.getAliasMails(accountName, new Callback2<List<String>>() {
                @Override
                public void onSuccess(List<String> data) {
                    Logger2.verbose("MailListAdapter", StringUtils2.concatStrings("aliasMails: ", data == null ? "null" : data.toString() ));
                    // The result may arrive after the screen has closed; the list is only
                    // refreshed while the activity is still running.
                    if (activity != null && !ViewUtils2.isActivityFinished(activity)) {
                        if (data != null) {
                            aliasMails.addAll(data);
                        }
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.error("MailListAdapter", "CMailListAdapter getAliasMails fail", exception);
                    // On failure the set keeps only the account name, and the list is still
                    // refreshed so rows rebind.
                    if (activity != null && !ViewUtils2.isActivityFinished(activity)) {
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Formats each timestamp once and returns the cached label on later calls; a null cache yields
     * an empty string.
     */
    @Override
    public String formatWeekDay(long sent) {
        if (dateCache != null) {
            String date = dateCache.get(sent);
            if (date == null) {
                date = TimeUtils.formatSmartTime(this.context.getApplicationContext(), sent);
                dateCache.put(sent, date);
            }
            return date;
        } else {
            return "";
        }
    }

    @Override
    public long getItemId(int position) {
        // A missing model gives id 0 instead of throwing.
        MailSnippetModel model = getItem(position);
        return model == null ? 0 : model.getId();
    }

    /**
     * Positions out of range and null models fall back to the divider type. Attachments count only
     * when the mail has one, the session allows them in the list and the account's feature config
     * does; a mail with an event and an attachment under both settings gives type 4, and with the
     * session setting off it gives type 3.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= getCount() || position < 0) {
            return VIEW_TYPE_TIME;
        }
        MailSnippetModel model = getItem(position);
        if (model == null || model.isTimeDivider) {
            return VIEW_TYPE_TIME;
        }
        boolean hasCalendar = model.calendar != null;
        boolean hasAttach = model.hasAttachment && MailFacade.getSession().isAttachShowMailList() && CustomFeatureConfigHelper.canAttachShowOnMailList(accountName);
        return hasCalendar && hasAttach ? VIEW_TYPE_ATTACHMENT_AND_EVENT: (hasAttach ? VIEW_TYPE_ATTACHMENT : (hasCalendar ? VIEW_TYPE_EVENT : VIEW_TYPE_NORMAL));
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public boolean b(int viewType) {
        return false;
    }

    @Override
    public boolean c() {
        return false;
    }

    @Override
    @NonNull
    public AttachmentObserver getAttachmentModel() {
        return attachmentCache;
    }

    public static final class DefaultAttachmentCache implements AttachmentObserver {

        LongSparseArray<String> cache = null;

        private DefaultAttachmentCache() {
        }

    }

    /**
     * A recycled view is reused only when the type stored in its tag equals the new position's
     * type; otherwise it is dropped and a fresh holder and view are built. The holder is kept in
     * the default tag and the type in a keyed tag, and getView needs both when reusing.
     */
    @Override
    public View getView(int position, View view, ViewGroup group) {
        int viewType = getItemViewType(position);
        ViewHolder holder = null;
        if (view != null) {
            if (viewType != (Integer) view.getTag(ResourceIds.itemViewTypeTag)) {
                // reuse view type not match, discard view
                view = null;
            } else {
                holder = (ViewHolder) view.getTag();
            }
        }
        if (view == null) {
            // Only divider rows get the time holder; the four mail types share one holder that
            // picks the layout from the type.
            holder = (holder = viewType == VIEW_TYPE_TIME ? new TimeDividerViewHolder(this) : new
                    MailItemViewHolder(this));
            view = holder.createView(context, viewType);
            view.setTag(holder);
            view.setTag(ResourceIds.itemViewTypeTag, viewType);
        }
        MailSnippetModel model = getItem(position);
        // A null model returns the view unbound, so it may still show the content of the row it
        // was recycled from.
        if (model == null) {
            Logger2.verbose("MailListAdapter", "MODEL IS NULL!!!");
            return view;
        }
        holder.bind(context, position, model);
        // Activation is set both ways because a recycled view may still carry the state of its
        // previous row.
        if (isFolderVisible(model.serverId)) {
            view.setActivated(true);
        } else {
            view.setActivated(false);
        }
        return view;
    }

    /**
     * Matches against activatedIds, or every id while the select-all flag is set.
     */
    @Override
    public boolean isFolderVisible(String folderId) {
        return selectAll || activatedIds.contains(folderId);
    }

    /**
     * After the base refresh, the visible count goes to the listener only when reporting is on and
     * a listener exists.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (reportCount && listener != null) {
            listener.onCountChanged(getVisibleItemCount());
        }
    }

    /**
     * Each change in scroll state rebinds the rows, so row code that reads the stored state sees
     * the new value.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        this.scrollState = scrollState;
        refresh();
    }

    public void clearMarks() {
        if (markedIds != null) {
            markedIds.clear();
        }
    }

    public void clearCaches() {
        if (timeCache != null) {
            timeCache.clear();
        }
        if (dateCache != null) {
            dateCache.clear();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    public static interface OnCountChangedListener {
        void onCountChanged(int count);
    }

    /**
     * The map is created on the first switch into mark mode; switching off keeps it, and
     * setReportSelection clears it separately.
     */
    public void setMarkMode(boolean markMode) {
        this.markMode = markMode;
        if (markMode && markedIds == null) {
            markedIds = new HashMap<String, Boolean>();
        }
    }

    /**
     * Clears the cached date labels and refreshes the list at the scheduled time, then reschedules itself.
     */
    public static class RefreshRunnable implements Runnable {

        /**
         * Weak, so a message still queued for midnight does not keep the adapter alive; once it is
         * collected the run returns and the chain stops.
         */
        private WeakReference<MailListAdapter> adapterRef;

        public RefreshRunnable(MailListAdapter adapter) {
            this.adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void run() {
            MailListAdapter adapter = getAdapter();
            if (adapter == null) {
                return;
            }
            // Caches are dropped before the refresh so rebinding rows format labels against the
            // new day; the same runnable is posted again for the following midnight, making the
            // refresh repeat daily.
            adapter.clearCaches();
            adapter.handler.postDelayed(this, TimeUtils.millisUntilMidnight());
            adapter.notifyDataSetChanged();
        }

        MailListAdapter getAdapter() {
            return adapterRef.get();
        }
    }

    /**
     * Same per-timestamp memoizing as formatWeekDay, but built with the day-label formatter for
     * divider rows.
     */
    public String getTimeString(long time) {
        if (timeCache != null) {
            String date = timeCache.get(time);
            if (date == null) {
                date = TimeUtils.formatDayLabel(this.context.getApplicationContext(), time);
                timeCache.put(time, date);
            }
            return date;
        } else {
            return "";
        }
    }

    private void refresh() {
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    @Nullable
    @Override
    public UserAccountModel getUserAccount() {
        return account;
    }

    @Nullable
    @Override
    public FolderModel getFolder() {
        return folder;
    }

    @Nullable
    @Override
    public String getAccountEmail() {
        return folderId;
    }

    @Nullable
    @Override
    public String getName() {
        return accountName;
    }

    @Override
    public boolean isSelectionMode() {
        return loading;
    }

    @Override
    public boolean isLoading() {
        return scrollState != SCROLL_STATE_IDLE;
    }

    public boolean isCountReportEnabled() {
        return reportCount;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * The holder keeps only a weak reference to the adapter; subclasses check getAdapter for null
     * before using it.
     */
    public abstract static class ViewHolder {

        WeakReference<MailListAdapter> adapterRef;
        boolean recycled = false;

        ViewHolder(MailListAdapter adapter) {
            this.adapterRef = new WeakReference<>(adapter);
        }

        public abstract View createView(Context context, int viewType);

        public abstract void bind(Context context, int position, MailSnippetModel model);

        protected MailListAdapter getAdapter() {
            return adapterRef.get();
        }
    }

    public static class TimeDividerViewHolder extends ViewHolder {

        TextView timeView;

        public TimeDividerViewHolder(MailListAdapter adapter) {
            super(adapter);
        }

        /**
         * Builds the divider entirely in code: full width, a minimum height and left padding from
         * dimension resources, text size 13 in scaled pixels, vertically centered.
         */
        @Override
        public View createView(Context context, int viewType) {
            Resources resources = context.getApplicationContext().getResources();
            int viewHeight = resources.getDimensionPixelSize(DimenRes.timeDividerMinHeight);
            AbsListView.LayoutParams vLayoutParams = new AbsListView.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView timeView = new TextView(context);
            timeView.setLayoutParams(vLayoutParams);
            timeView.setMinHeight(viewHeight);
            timeView.setPadding(resources.getDimensionPixelSize(DimenRes.timeDividerPaddingLeft), 0, 0, 0);
            timeView.setTextColor(resources.getColor(ColorRes2.timeDividerTextColor));
            timeView.setBackgroundResource(ColorRes2.timeDividerBackground);
            timeView.setTextSize(13);
            timeView.setGravity(Gravity.CENTER_VERTICAL);
            this.timeView = timeView;
            return timeView;
        }

        @Override
        public void bind(Context context, int position, MailSnippetModel model) {
            MailListAdapter adapter = getAdapter();
            if (adapter == null) {
                return;
            }
            timeView.setText(adapter.getTimeString(model.timeStamp));
        }

    }

    public static class MailItemViewHolder extends ViewHolder {

        AbsMailItemView itemView;

        public MailItemViewHolder(MailListAdapter adapter) {
            super(adapter);
        }

        /**
         * Each mail type maps to its own row class, and any other value falls back to the plain
         * row. The row is tied to the adapter here so it can read account data while binding.
         */
        @Override
        public View createView(Context context, int viewType) {
            AbsMailItemView itemView;
            switch (viewType) {
                case VIEW_TYPE_EVENT: {
                    itemView = new MailItemEventView(context);
                    break;
                }
                case VIEW_TYPE_ATTACHMENT_AND_EVENT: {
                    itemView = new MailItemAttEventView(context);
                    break;
                }
                case VIEW_TYPE_ATTACHMENT: {
                    itemView = new MailItemAttachmentView(context);
                    break;
                }
                case VIEW_TYPE_NORMAL: {
                    itemView = new MailItemView(context);
                    break;
                }
                default: {
                    itemView = new MailItemView(context);
                    break;
                }
            }
            MailListAdapter adapter = getAdapter();
            if (adapter != null) {
                itemView.bindAccount(adapter);
            }
            this.itemView = itemView;
            return itemView;
        }

        @Override
        public void bind(Context context, int position, MailSnippetModel model) {
            MailListAdapter adapter = getAdapter();
            if (adapter != null) {
                itemView.bind(adapter, position, model);
                // With no selection callback (the search pages), every row bound while in mark
                // mode is recorded as marked; a selection the user makes is left as it is.
                if (adapter.selectionCallback == null) {
                    adapter.markItem(model.serverId);
                }
                // The background is set after binding on every bind, so whatever the bound row
                // applied is replaced.
                itemView.setBackgroundResource(ResourceDrawables.mailItemBackground);
            }
        }

    }

    /** Told the number of marked mails each time the marks change. */
    public interface Callback {
        void onSelectionChanged(int messageCount);
    }

    /**
     * Null on pages that never set one; MailItemViewHolder.bind then marks rows as they are bound.
     */
    private Callback selectionCallback;

    public void setCallback(Callback callback) {
        this.selectionCallback = callback;
    }

    /** Marks the mail at the position, or unmarks it when it is marked already. */
    public void toggleSelection(int position) {
        MailSnippetModel model = getItem(position);
        if (model == null || model.serverId == null || !markMode || markedIds == null) {
            return;
        }
        if (markedIds.remove(model.serverId) == null) {
            markedIds.put(model.serverId, Boolean.TRUE);
        }
        selectionChanged();
    }

    /**
     * Marks every mail row that has a server id, skipping dividers, then notifies once for the
     * whole batch.
     */
    public void selectAll() {
        if (!markMode || markedIds == null) {
            return;
        }
        for (MailSnippetModel model : items) {
            if (!model.isTimeDivider && model.serverId != null) {
                markedIds.put(model.serverId, Boolean.TRUE);
            }
        }
        selectionChanged();
    }

    /**
     * Walks the items in list order, so ids come out in display order, and marks for mails no
     * longer in the list are left out.
     */
    public ArrayList<String> getSelectedServerIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (MailSnippetModel model : items) {
            if (isMarked(model.serverId)) {
                ids.add(model.serverId);
            }
        }
        return ids;
    }

    /** True when every marked mail is flagged (and at least one is marked). */
    public boolean isSelectionFavorite() {
        // Returns false at the first marked mail that is not flagged; with nothing marked, any
        // stays false, so an empty selection is not favorite.
        boolean any = false;
        for (MailSnippetModel model : items) {
            if (isMarked(model.serverId)) {
                if (!model.isFavorite) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }

    /**
     * Stops at the first marked unread mail; false when nothing is marked or mark mode is off.
     */
    public boolean isAnySelectedUnread() {
        for (MailSnippetModel model : items) {
            if (isMarked(model.serverId) && !model.isRead) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes the rows before telling the callback, and the count is recomputed from the items
     * each time.
     */
    private void selectionChanged() {
        notifyDataSetChanged();
        if (selectionCallback != null) {
            selectionCallback.onSelectionChanged(getSelectedServerIds().size());
        }
    }

    /** The mail opened last, or null. */
    public String selectedMailId;

    /**
     * Replaces the items through the base adapter and redraws; the marks are kept.
     */
    public void setList(List<MailSnippetModel> list) {
        setItems(list);
        notifyDataSetChanged();
    }

    /** Selection (mark mode) is on while the list is edited; turning it off drops the marks. */
    public void setReportSelection(boolean report) {
        setMarkMode(report);
        if (!report) {
            clearMarks();
        }
    }

    /**
     * After clearing, the callback receives 0, since no item is marked any more.
     */
    public void clearSelection() {
        clearMarks();
        selectionChanged();
    }

    public int getSelectedCount() {
        return getSelectedServerIds().size();
    }

    public ArrayList<String> getSelectedIds() {
        return getSelectedServerIds();
    }

    /**
     * Returns the marked mail that comes first in list order, or null when none is marked.
     */
    public MailSnippetModel getFirstSelected() {
        for (MailSnippetModel model : items) {
            if (isMarked(model.serverId)) {
                return model;
            }
        }
        return null;
    }

    public boolean hasUnreadMail() {
        return isAnySelectedUnread();
    }

    public boolean hasFavoriteMail() {
        return isSelectionFavorite();
    }

    /** Follows the list's folder, and the current account. */
    public void updateFolderAndAccount(FolderModel folderModel) {
        this.folder = folderModel;
        setFolderId(folderModel != null ? folderModel.serverId : null);
        this.account = MailFacade.getAccountApi().getCurrentUserAccount();
        setAccountName(account != null ? account.accountName : null);
    }
}

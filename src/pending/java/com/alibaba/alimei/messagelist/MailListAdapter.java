/*
 * Backs a mail list view with MailSnippetModel rows, drawing time-divider rows as plain text
 * headers and mail rows as one of four MailItemView kinds. The kind is chosen by whether the mail
 * has attachments and whether its calendar item, organized by someone else, is responsable at the
 * current time. getView recycles a row only when its stored view type matches, then binds the
 * model through a holder that reaches the adapter by weak reference. Selection is tracked by mail
 * serverId, with conversations expanded to every mail in their thread and a selectAll flag that
 * overrides per-id checks. A main-thread Handler reruns PeriodicRefresher at each DateFormats
 * refresh boundary to clear time caches and redraw, until clear() cancels it.
 */
package com.alibaba.alimei.messagelist;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.TextView;

import com.alibaba.alimei.attachment.AttachmentFormat;
import com.alibaba.alimei.base.adapter.BaseListAdapter;
import com.alibaba.alimei.base.utils.DateFormats;
import com.alibaba.alimei.base.utils.FileSizeUtils;
import com.alibaba.alimei.base.utils.Logger2;
import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.messagelist.view.MailItemAttEventView;
import com.alibaba.alimei.messagelist.view.MailItemAttachmentView;
import com.alibaba.alimei.messagelist.view.MailItemEventView;
import com.alibaba.alimei.messagelist.view.MailItemView;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.view.CustomFastScrollView;
import com.alibaba.cloudmail.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MailListAdapter extends BaseListAdapter implements
        OnScrollListener, PinnedSectionListView.PinnedSectionListAdapter,CustomFastScrollView.SectionIndexer {

    /**
     * Memoizes DateFormats.formatListTime output by exact timestamp; filled by getNameText,
     * emptied by clearCaches and set to null by clear.
     */
    private LongSparseArray<String> nameCache = new LongSparseArray<String>();
    /**
     * Memoizes DateFormats.formatDividerTime output by timestamp for divider rows; see
     * getDateText.
     */
    private LongSparseArray<String> dateCache = new LongSparseArray<String>();
    /**
     * When true, every notifyDataSetChanged also pushes the current selected count to listener.
     */
    private boolean reportSelection;
    public UserAccountModel currentAccount;
    public Callback listener;
    public String filterKeyword;
    public FolderModel currentFolder;
    public AttachmentFormat attachmentFormatter;
    public boolean selectionMode;
    /**
     * Emptied by clear() but never set to null, unlike the other caches.
     */
    public HashMap<String, List<AttachmentModel>> attachmentCache;

    /**
     * Last state reported by the list's scroll callback; starts idle.
     */
    public int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Bound to the main looper, so refresh posts run on the UI thread whichever thread built the
     * adapter.
     */
    private Handler uiHandler;

    @Override
    public void add(Object itemData) {
        // Every item added through the base adapter must be a MailSnippetModel, or this cast
        // throws.
        addModel((MailSnippetModel)itemData);
    }

    public interface Callback {
        public void onDataChanged();
        public void onSelectedCountChanged(int count);
        public void onModelOpened(MailSnippetModel model, FolderModel folder);
        public int getItemCount();
    }

    public MailListAdapter(Context applicationContext, Callback callback) {
        super(applicationContext);
        this.listener = callback;
        this.currentAccount = AlimeiSdk.getAccountApi().getCurrentUserAccount();
        this.attachmentCache = new HashMap<>();
        this.attachmentFormatter = new CachedTimeFormat();

        this.uiHandler = new Handler(Looper.getMainLooper());

        // The first refresh waits until the next boundary DateFormats reports; with the boundary
        // 30000 ms ahead of now, the refresher runs in 30 s. A boundary already past gives a zero
        // or negative delay, which runs it at once.
        long nextInterval = DateFormats.getNextRefreshTime();
        long timeToSleep = nextInterval - System.currentTimeMillis();
        uiHandler.postDelayed(new PeriodicRefresher(this), timeToSleep);
    }

    public void updateFolderAndAccount(AbsBaseModel model) {
        // Any non-folder model, including null, clears currentFolder.
        if (model instanceof FolderModel) {
            this.currentFolder = (FolderModel)model;
        } else {
            this.currentFolder = null;
        }

        final UserAccountModel account = AlimeiSdk.getAccountApi().getCurrentUserAccount();
        // The account is swapped only when both names are known and differ; if currentAccount is
        // null it stays null here.
        if (currentAccount != null && currentAccount.accountName != null
                && account != null && account.accountName != null
                && !currentAccount.accountName.equals(account.accountName)) {
            this.currentAccount = account;
        }
    }
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // Runs after the base notify so the count reflects the refreshed data; listener must be
        // non-null while reporting is on.
        if (reportSelection) {
            listener.onSelectedCountChanged(getSelectedCount());
        }
    }

    /**
     * Recycles convertView only when the type stored under adapter_view_tag_key matches this row's
     * type; otherwise a new view and holder are built for that type. This way a divider view is
     * never rebound as a mail row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        RowHolder holder = null;
        View view = convertView;
        if (view != null) {
            Integer tag = (Integer)convertView.getTag(R.id.adapter_view_tag_key);
            if (type == tag) {
                holder = (RowHolder)view.getTag();
            } else {
                holder = null;
                view = null;
            }
        }

        if (view == null) {
            if (type == 0) {
                holder = new TimeDividerHolder(this);
            } else {
                holder = new MailItemHolder(this);
            }
            // Both tags are set: the holder as the default tag for rebinding, and the type under
            // adapter_view_tag_key for the recycle check above.
            view = holder.createView(mContext, type);
            view.setTag(holder);
            view.setTag(R.id.adapter_view_tag_key, type);
        }
        MailSnippetModel model = (MailSnippetModel)getItem(position);
        // A null model is only logged, and the view is returned without being bound.
        if (model == null) {
            Logger2.log("MailListAdapter","MODEL IS NULL!!!");
        } else {
            holder.bindModel(mContext, position, model);

            if (type != 0) {
                // Highlights the row whose serverId equals selectedMailId. Every other mail row
                // gets the normal selector back, which matters because recycled views keep their
                // old background.
                if (model.serverId.equals(this.selectedMailId)) {
                    view.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
                } else {
                    view.setBackgroundResource(R.drawable.new_conversation_read_selector);
                }
            }
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest value getItemViewType returns, which is 4.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions, null models and dividers all report type 0, the divider type.
        if (position >= getCount() || position < 0) {
            return 0;
        }

        MailSnippetModel model = (MailSnippetModel)getItem(position);
        if (null == model || model.isTimeDivider) {
            return 0;
        }

        boolean visible = false;
        // Only a calendar item organized by someone other than the current account can mark the
        // row; currentAccount must be non-null here.
        if (model.calendar != null && !currentAccount.accountName.equals(model.calendar.organizerEmail)) {
            long currentTime = System.currentTimeMillis();
            visible = model.calendar.isResponsableCalendar(currentTime);
        }
        boolean hasAttachment = model.hasRealAttachment;
        // Example: a calendar item that isResponsableCalendar accepts right now plus a real
        // attachment gives 4; an attachment alone gives 2; the calendar item alone gives 3;
        // neither gives 1.
        if (visible && hasAttachment) {
            return 4;
        } else if (!visible && hasAttachment) {
            return 2;
        } else if (visible && !hasAttachment) {
            return 3;
        }

        return 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Every scroll state change redraws the list.
        this.scrollState = scrollState;
        refreshView();
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * Holds the adapter weakly so the pending post does not keep it alive; once the adapter is
     * collected, run does nothing and the chain of posts ends.
     */
    private static class PeriodicRefresher implements Runnable {
        private WeakReference<MailListAdapter> adapterRef;

        public PeriodicRefresher(MailListAdapter adapter) {
            adapterRef = new WeakReference<MailListAdapter>(adapter);
        }

        MailListAdapter getAdapter() {
            return adapterRef.get();
        }

        @Override
        public void run() {
            MailListAdapter adapter = getAdapter();
            if (null != adapter) {
                // Update time formatting
                adapter.clearCaches();
                // Reschedules itself before redrawing, so each run posts exactly one successor.
                long nextInterval = DateFormats.getNextRefreshTime();
                long timeToSleep = nextInterval - System.currentTimeMillis();
                adapter.uiHandler.postDelayed(this, timeToSleep);

                // Update the UI
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void refreshView() {
        notifyDataSetChanged();
    }

    @Override
    public boolean a(int position) {

        return false;
    }

    @Override
    public boolean g() {

        return false;
    }

    /**
     * No sections are supplied, and every section maps to position 0.
     */
    @Override
    public Object[] getSections2() {

        return null;
    }

    @Override
    public int getPositionForSection(int section) {

        return 0;
    }

    //--------------------  Actions on selected messages -------------------//
    public boolean hasUnreadMail() {
        // With selectAll set, scans the whole list instead of selectedModels, skipping divider
        // rows. It stops at the first unread mail, and an empty collection gives false.
        Collection<MailSnippetModel> collection;
        boolean result = false;
        if (selectAll) {
            collection = mList;
        } else {
            collection = selectedModels.values();
        }

        Iterator<MailSnippetModel> iter = collection.iterator();
        while (iter.hasNext()) {
            MailSnippetModel item = iter.next();
            if (!item.isTimeDivider && !item.isRead) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Same scan as hasUnreadMail, testing isFavorite instead of unread.
     */
    public boolean hasFavoriteMail() {
        Collection<MailSnippetModel> collection;
        boolean result = false;
        if (selectAll) {
            collection = mList;
        } else {
            collection = selectedModels.values();
        }

        Iterator<MailSnippetModel> iter = collection.iterator();
        while (iter.hasNext()) {
            MailSnippetModel item = iter.next();
            if (!item.isTimeDivider && item.isFavorite) {
                result = true;
                break;
            }
        }

        return result;
    }

    public boolean isReportingSelection() {
        return reportSelection;
    }

    public void setReportSelection(boolean enabled) {
        reportSelection = enabled;
    }

    /**
     * Returns some non-null selected model, not necessarily the topmost one, since selectedModels
     * is a HashMap with no defined order; null when nothing is selected.
     */
    public MailSnippetModel getFirstSelected() {
        MailSnippetModel result = null;
        if (selectedModels.size() > 0) {
            for (MailSnippetModel model : selectedModels.values()) {
                if (model != null) {
                    result = model;
                    break;
                }
            }
        }
        return result;
    }

    public ArrayList<String> getSelectedIds() {
        // Under selectAll, first selects every non-divider row so that rows added after selectAll
        // are included; this also changes selectedIds and selectedCount.
        if (selectAll) {
            for (MailSnippetModel model : mList) {
                if (!model.isTimeDivider) {
                    selectModel(model);
                }
            }
        }
        // Ids are per mail, so a selected conversation contributes every mail of its thread; the
        // order follows the HashSet and is arbitrary.
        ArrayList<String> ids = new ArrayList<String>(selectedIds.size());

        for (String id : selectedIds)
            ids.add(id);

        return ids;
    }

    public int getSelectedCount() {
        // Under selectAll the count is taken from the non-divider rows. Otherwise selectedCount
        // counts selected rows, not ids: a three-mail conversation adds 3 ids but only 1 to the
        // count.
        if (selectAll) {
            int count = 0;
            for (MailSnippetModel model : mList) {
                if (!model.isTimeDivider) {
                    ++count;
                }
            }
            return count;
        }

        return selectedCount;
    }

    /**
     * Out-of-range positions are ignored. Deselecting any row also drops selectAll, so isSelected
     * goes back to per-id checks.
     */
    public void toggleSelection(int i) {
        if (i < 0 || i >= getCount()) {
            return;
        }
        final MailSnippetModel model = mList.get(i);
        // A conversation row counts as selected when its own serverId is in selectedIds.
        if (selectedIds.contains(model.serverId)) {
            deselectModel(model);
            selectAll = false;
        } else {
            selectModel(model);
        }

        notifyDataSetChanged();
    }

    private void selectModel(MailSnippetModel model) {
        if (null != model) {
            if (model.isConversation) {
                // A conversation row expands to every mail the SDK lists for its conversationId;
                // nothing changes when that list is null or empty.
                List<MailSnippetModel> threadModels = AlimeiSdk.getMailApi(currentAccount.accountName).getConversationMailList(model.conversationId);
                if (null != threadModels && !threadModels.isEmpty()) {
                    boolean added = false;
                    for (MailSnippetModel mailModel : threadModels) {
                        if (!selectedIds.contains(mailModel.serverId)) {
                            selectedIds.add(mailModel.serverId);
                            selectedModels.put(mailModel.serverId, mailModel);
                            added = true;
                        }
                    }
                    // Counts the row once however many thread mails were newly added, and not at
                    // all when every one was already selected.
                    if (added) {
                        selectedCount++;
                    }
                }
            } else if (!selectedIds.contains(model.serverId)) {
                selectedIds.add(model.serverId);
                selectedModels.put(model.serverId, model);
                selectedCount++;
            }
        }
    }

    private void deselectModel(MailSnippetModel model) {
        if (null != model) {
            if (model.isConversation) {
                // Mirror of selectModel: the same thread lookup, and one decrement if any mail of
                // the thread was removed.
                List<MailSnippetModel> threadModels = AlimeiSdk.getMailApi(currentAccount.accountName).getConversationMailList(model.conversationId);
                if (null != threadModels && !threadModels.isEmpty()) {
                    boolean removed = false;
                    for (MailSnippetModel mModel : threadModels) {
                        if (selectedIds.contains(mModel.serverId)) {
                            selectedIds.remove(mModel.serverId);
                            selectedModels.remove(mModel.serverId);
                            removed = true;
                        }
                    }
                    if (removed) {
                        selectedCount--;
                    }
                }
            } else if (selectedIds.contains(model.serverId)) {
                selectedIds.remove(model.serverId);
                selectedModels.remove(model.serverId);
                selectedCount--;
            }
        }
    }

    public boolean isSelected(String id) {
        // selectAll answers true for any id, even one not in the list.
        if (selectAll) {
            return true;
        }
        return selectedIds.contains(id);
    }

    public void clearSelection() {
        // Notifies only when the flag or the id set actually changed, so calling this with nothing
        // selected triggers no redraw.
        boolean changed = false;

        if (selectAll) {
            selectAll = false;
            changed = true;
        }

        if (selectedIds.size() > 0) {
            selectedIds.clear();
            selectedModels.clear();
            selectedCount = 0;
            changed = true;
        }

        if (changed) {
            notifyDataSetChanged();
        }
    }

    public void selectAll() {
        // Repeated calls while the flag is set do nothing. Rows are also added to selectedIds, so
        // toggling one off later leaves the others selected.
        if (!selectAll) {
            selectAll = true;
            for (MailSnippetModel model : mList) {
                if (!model.isTimeDivider) {
                    selectModel(model);
                }
            }

            notifyDataSetChanged();
        }
    }

    private boolean selectAll = false;
    private HashSet<String> selectedIds = new HashSet<String>();
    private HashMap<String, MailSnippetModel> selectedModels = new HashMap<>();
    private int selectedCount = 0;
    /**
     * serverId of the row drawn with the pressed background in getView; it is compared with
     * equals, so null highlights nothing.
     */
    public String selectedMailId;

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    //------------------- Model List Management ----------------------//
    public void setFilterKeyword(String filter) {
        filterKeyword = filter;
    }

    /**
     * Linear scan by serverId: list entries with a null serverId never match, and a null model is
     * never contained. Each addModel therefore costs time proportional to the list length.
     */
    private boolean containsModel(MailSnippetModel model) {
        if (model != null) {
            for (MailSnippetModel mModel : mList) {
                if (mModel.serverId != null && mModel.serverId.equals(model.serverId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addModel(MailSnippetModel model) {
        if (mList == null) {
            mList = new ArrayList<MailSnippetModel>();
        }
        // A model whose serverId is already listed is dropped, but the change hooks below still
        // run.
        if (!containsModel(model)) {
            mList.add(model);
        }

        onDataPreChanged();

        notifyDataSetChanged();
    }

    /**
     * Tears the adapter down: selection sets, time caches and the formatter are set to null, and
     * every pending post on uiHandler is removed. Selection methods dereference those sets, so
     * they must not run after clear; getDateText and getNameText return empty text instead.
     */
    @Override
    public void clear() {
        super.clear();
        if (null != selectedIds) {
            selectedIds.clear();
            selectedIds = null;
        }

        if (null != selectedModels){
            selectedModels.clear();
            selectedModels = null;
        }

        if (null != dateCache) {
            dateCache.clear();
            dateCache = null;
        }

        if (null != nameCache) {
            nameCache.clear();
            nameCache = null;
        }

        if (null != attachmentCache) {
            attachmentCache.clear();
        }

        if (null != attachmentFormatter) {
            attachmentFormatter.release();
            attachmentFormatter = null;
        }

        // Passing null removes every callback and message, which ends the PeriodicRefresher chain.
        uiHandler.removeCallbacksAndMessages(null);

        currentFolder = null;
        currentAccount = null;
        listener = null;
    }

    //------------------------------ Formatting --------------------------//
    public void clearCaches() {
        // Empties the caches without nulling them, so later lookups refill them with freshly
        // formatted text; PeriodicRefresher relies on this to reformat labels after each refresh
        // boundary.
        if (null != dateCache) {
            dateCache.clear();
        }

        if (null != nameCache) {
            nameCache.clear();
        }
    }

    public String getDateText(long timeStamp) {
        String text;
        if (dateCache != null) {
            // Keyed by the exact millisecond, so two mails a second apart get separate entries.
            text = dateCache.get(timeStamp);

            if (text == null) {
                text = DateFormats.formatDividerTime(mContext.getApplicationContext(), timeStamp);
                dateCache.put(timeStamp, text);
            }
        } else {
            text = "";
        }

        return text;
    }

    public String getNameText(long timeStamp) {
        String text;
        if (nameCache != null) {
            // Same memoization as getDateText, but with DateFormats.formatListTime and nameCache.
            text = nameCache.get(timeStamp);

            if (text == null) {
                text = DateFormats.formatListTime(mContext.getApplicationContext(), timeStamp);
                nameCache.put(timeStamp, text);
            }
        } else {
            text = "";
        }

        return text;
    }

    //------------------------- Utility classes -----------------------//
    private final static class CachedTimeFormat implements AttachmentFormat {
        /**
         * Created on the first formatSize call; release drops it and a later call rebuilds it.
         * Example: formatSize(2048) runs FileSizeUtils.format once, and later calls with 2048 read
         * the cached text.
         */
        LongSparseArray<String> cache = null;

        @Override
        public String formatSize(long size) {
            String text;
            if (cache == null) {
                cache = new LongSparseArray<String>();
            }

            text = cache.get(size);
            if (text == null) {
                text = FileSizeUtils.format(size);
                cache.put(size, text);
            }

            return text;
        }

        @Override
        public void release() {
            if (cache != null) {
                cache.clear();
                cache = null;
            }
        }
    }

    //-------------------------- Holders (wrappers) ----------------------//
    private static abstract class RowHolder {
        /**
         * Weak so holders kept in view tags do not keep the adapter alive; each bind returns
         * without drawing once the adapter is collected.
         */
        WeakReference<MailListAdapter> adapterRef;
        boolean attached = false;

        RowHolder(MailListAdapter adapter) {
            adapterRef = new WeakReference<MailListAdapter>(adapter);
        }

        protected MailListAdapter getAdapter() {
            return adapterRef.get();
        }

        public abstract View createView(final Context context, int what);

        public abstract void bindModel(final Context context, int position, MailSnippetModel model);
    }

    private static class MailItemHolder extends RowHolder {
        /**
         * Set by createView; bindModel requires createView to have run first on this holder.
         */
        MailItemView itemView;

        public MailItemHolder(MailListAdapter adapter) {
            super(adapter);
        }

        @Override
        public void bindModel(final Context context, int position, MailSnippetModel model) {
            MailListAdapter adapter = getAdapter();
            if (null == adapter) {
                return;
            }
            itemView.bindItem(adapter, position, model);
        }

        @Override
        public View createView(Context context, int type) {
            MailItemView mailItemView = null;
            // Types match getItemViewType: 1 plain, 2 attachment, 3 event, 4 both; any other value
            // falls back to the plain view.
            switch (type) {
                case 1:
                    mailItemView = new MailItemView(context);
                    break;
                case 2:
                    mailItemView = new MailItemAttachmentView(context);
                    break;
                case 3:
                    mailItemView = new MailItemEventView(context);
                    break;
                case 4:
                    mailItemView = new MailItemAttEventView(context);
                    break;
                default:
                    mailItemView = new MailItemView(context);
                    break;
            }
            MailListAdapter adapter  = getAdapter();
            if (null != adapter) {
                mailItemView.setAdapter(adapter);
            }
            itemView = mailItemView;
            return mailItemView;
        }
    }

    private static class TimeDividerHolder extends RowHolder {
        TextView timeView;

        public TimeDividerHolder(MailListAdapter adapter) {
            super(adapter);
        }

        @Override
        public void bindModel(Context context, int position, MailSnippetModel model) {
            MailListAdapter adapter = getAdapter();
            if (null == adapter) {
                return;
            }
            // Text comes from getDateText, keyed by the divider model's timeStamp.
            timeView.setText(adapter.getDateText(model.timeStamp));
        }

        @Override
        public View createView(final Context context, int type) {
            Resources res = context.getApplicationContext().getResources();
            // Height, padding and colors come from resources; the text size of 13 is in scaled
            // pixels, the unit setTextSize uses by default.
            int minHeight = res.getDimensionPixelSize(R.dimen.alm_time_divider_height);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            TextView dividerView = new TextView(context);

            dividerView.setLayoutParams(params);
            dividerView.setMinHeight(minHeight);
            dividerView.setPadding(res.getDimensionPixelSize(R.dimen.alm_time_divider_padding), 0, 0, 0);
            dividerView.setTextColor(res.getColor(R.color.alm_time_divider_text_color));
            dividerView.setBackgroundResource(R.color.alm_messege_list_time_divider_color);
            dividerView.setTextSize(13);
            dividerView.setGravity(Gravity.CENTER_VERTICAL);
            timeView = dividerView;
            return dividerView;
        }
    }
}

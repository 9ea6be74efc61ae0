/*
 * Shows the default account's own calendar and its shared calendars as a checklist, lets the user
 * toggle each one's visibility, and writes changed visibilities back when the screen is destroyed.
 * onCreate resolves the default account name, wires the list to a SourceAdapter and starts a
 * background task. That task queries the calendars, builds label and item rows, and hands them to
 * the adapter on the UI thread. Taps only flip a row's in-memory flag. saveCalendarVisibility
 * later compares each row's visible with originalVisible and sends just the differing rows to
 * updateCalendarVisible.
 */
package com.alibaba.alimei.ui.calendar.library.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import app.account4.MailFacade;
import com.alibaba.alimei.sdk.api.CalendarApi;
import com.alibaba.alimei.sdk.model.calendar.CalendarModel;
import app.task.TaskRunnerFactory;
import com.alibaba.alimei.ui.calendar.library.R;
import com.alibaba.mail.base.log.Logger;
import app.util2.ViewUtils2;
import com.alibaba.mail.base.widget.SetupCheckView;

import java.util.ArrayList;
import java.util.List;

public class CalendarSourceActivity extends BaseCalendarActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = CalendarSourceActivity.class.getSimpleName();

    private SourceAdapter adapter;
    private String defaultAccountName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a non-empty default account name there is no account to query or save to, so the
        // activity closes before inflating a layout; adapter then stays null, which
        // saveCalendarVisibility checks for.
        if (!loadDefaultAccount()) {
            finish();
            return;
        }
        setContentView(R.layout.alm_calendar_source);
        ListView listView = findView(R.id.list_view);
        adapter = new SourceAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loadCalendarSource();
    }

    /**
     * Returns false when the account API is unavailable or the default name is null or empty; on
     * success the name is cached in defaultAccountName for the query and rows built later.
     */
    private boolean loadDefaultAccount() {
        AccountApi accountApi = MailFacade.getAccountApi();
        if (accountApi == null) {
            Logger.error(TAG, "initArgs fail for accountApi is null");
            return false;
        }
        defaultAccountName = accountApi.getDefaultAccountName();
        return !TextUtils.isEmpty(defaultAccountName);
    }

    private void loadCalendarSource() {
        final CalendarApi calendarApi = MailFacade.getCalendarApi(defaultAccountName);
        // When the calendar API is missing the list simply stays empty; nothing is shown to the
        // user.
        if (calendarApi == null) {
            Logger.error(TAG, "loadCalendarSource fail for calendarApi is null");
            return;
        }
        // Filled on the worker thread and handed over only through notifyAdapter, where setItems
        // copies it into the adapter's own list on the UI thread.
        final List<SourceItem> items = new ArrayList<>();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Skips the query if the activity finished before the task started running.
                if (isFinished()) {
                    return;
                }
                // Blocking query run on the worker thread; the result mixes own and shared
                // calendars, which are told apart by sharedAccount.
                List<CalendarModel> calendarModels = calendarApi.queryMainAccountWithShared(defaultAccountName, true);
                addCalendars(calendarModels);
            }

            private void addCalendars(List<CalendarModel> models) {
                // A null or empty result never calls notifyAdapter, so the list stays blank with
                // no label row.
                if (models == null || models.isEmpty()) {
                    return;
                }
                // Rows are built in display order; for example models [own A, shared B, shared C]
                // give: default label, A, shared label, B, C.
                SourceItem defaultCalendarLabel = new SourceItem();
                defaultCalendarLabel.label =
                        getApplicationContext().getString(R.string.calendar_default_account_name);
                defaultCalendarLabel.type = ItemType.LABEL;
                items.add(defaultCalendarLabel);
                // Only the first own (non-shared) calendar is listed
                for (CalendarModel model : models) {
                    if (model == null || model.sharedAccount) {
                        continue;
                    }
                    SourceItem item = new SourceItem();
                    item.id = model.id;
                    item.accountName = defaultAccountName;
                    // The own calendar is shown with the fixed default-account string instead of
                    // model.displayName, and is tied to the default account name.
                    item.displayName =
                            getApplicationContext().getString(R.string.calendar_default_account_name);
                    item.visible = model.visible;
                    item.shared = false;
                    item.originalVisible = model.visible;
                    item.type = ItemType.ITEM;
                    item.serverId = model.serverId;
                    items.add(item);
                    break;
                }
                // With at most one model the shared section is not built; a result holding just
                // one own calendar yields only the default label and that calendar.
                if (models.size() <= 1) {
                    notifyAdapter();
                    return;
                }

                SourceItem sharedCalendarLabel = new SourceItem();
                sharedCalendarLabel.label =
                        getApplicationContext().getString(R.string.alm_shared_calendar_label);
                sharedCalendarLabel.type = ItemType.LABEL;
                items.add(sharedCalendarLabel);
                // Every non-null shared model is listed, in query order, with its own account and
                // display name.
                for (CalendarModel model : models) {
                    if (model == null || !model.sharedAccount) {
                        continue;
                    }
                    SourceItem item = new SourceItem();
                    item.id = model.id;
                    item.accountName = model.accountName;
                    item.displayName = model.displayName;
                    item.shared = true;
                    item.visible = model.visible;
                    item.originalVisible = model.visible;
                    item.type = ItemType.ITEM;
                    item.serverId = model.serverId;
                    items.add(item);
                }
                notifyAdapter();
            }

            private void notifyAdapter() {
                // The adapter's list is read by the ListView during layout, so it is replaced only
                // on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(items);
                    }
                });
            }
        };

        // Runs the query off the UI thread on a runner named after this class.
        TaskRunnerFactory.createNamed(TAG).execute(task);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending visibility changes are written when the screen is torn down, so leaving by back
        // press or otherwise both save.
        saveCalendarVisibility();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Swaps in the exit slide animation after the default back handling has finished the
        // activity.
        overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Label rows are disabled by isEnabled, so clicks arrive only for ITEM rows; the toggle
        // stays in memory until onDestroy saves it.
        SourceItem item = (SourceItem)adapter.getItem(position);
        item.visible = !item.visible;
        adapter.notifyDataSetChanged();
    }

    /**
     * Unchecked cast: T is taken from the caller's assignment, so a mismatched view type fails
     * with ClassCastException there.
     */
    private <T> T findView(int viewId) {
        return (T) findViewById(viewId);
    }

    /**
     * Ordinals serve as adapter view types, so values().length is the view type count and each row
     * kind recycles only its own views.
     */
    private static enum ItemType {
        LABEL, ITEM
    }

    private static class SourceAdapter extends BaseAdapter {

        /**
         * Owned by the adapter; setItems copies into it rather than keeping the caller's list.
         */
        private ArrayList<SourceItem> items = new ArrayList<>();

        /**
         * A null or empty argument leaves the adapter empty and still notifies the list.
         */
        public void setItems(List<SourceItem> items) {
            this.items.clear();
            if (items != null && !items.isEmpty()) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        /**
         * Returns the live internal list, so saveCalendarVisibility sees every toggle made through
         * onItemClick.
         */
        public List<SourceItem> getItems() {
            return items;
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
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return ItemType.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            SourceItem item = items.get(position);
            // Returns 0 or 1, inside the 0 to getViewTypeCount()-1 range ListView requires.
            return item.type.ordinal();
        }

        @Override
        public boolean isEnabled(int position) {
            SourceItem item = items.get(position);
            return ItemType.ITEM == item.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SourceItem item = items.get(position);
            ItemType itemType = item.type;
            switch (itemType) {
                case LABEL:
                    return getLabelView(position, convertView, parent);
                case ITEM:
                    return getItemView(position, convertView, parent);
                default:
                    return null;
            }
        }

        /**
         * The tag cast relies on getItemViewType keeping label and item views in separate recycle
         * pools.
         */
        private View getLabelView(int position, View convertView, ViewGroup parent) {
            LabelViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.alm_calendar_source_label, null);
                holder = new LabelViewHolder();
                holder.textView = (TextView) ViewUtils2.findView(convertView, R.id.text_view);
                convertView.setTag(holder);
            } else {
                holder = (LabelViewHolder) convertView.getTag();
            }
            SourceItem item = items.get(position);
            holder.textView.setText(item.label);
            return convertView;
        }

        private View getItemView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                // The inflated root is itself the SetupCheckView, so no child lookup is needed.
                convertView = View.inflate(parent.getContext(), R.layout.alm_calendar_settings_list_item, null);
                holder = new ItemViewHolder();
                holder.checkView = (SetupCheckView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            SourceItem item = items.get(position);
            // Draws the current in-memory visible flag, so a toggled row redraws checked or
            // unchecked after notifyDataSetChanged.
            holder.checkView.setLabelAndChecked(item.displayName, item.visible);
            return convertView;
        }

        private static class LabelViewHolder {
            TextView textView;
        }

        private static class ItemViewHolder {
            SetupCheckView checkView;
        }
    }

    /**
     * Sends partial CalendarModels holding only id, visible and isSystem for ITEM rows whose
     * visible differs from its loaded value; a row toggled twice matches originalVisible again and
     * is skipped. isSystem is not assigned when rows are built, so it goes out as false.
     */
    private void saveCalendarVisibility() {
        // onCreate may have finished early without creating the adapter
        if (adapter == null) {
            return;
        }
        final List<CalendarModel> updateModels = new ArrayList<>();
        List<SourceItem> items = adapter.getItems();
        for (SourceItem item : items) {
            if (ItemType.ITEM == item.type && item.visible !=item.originalVisible) {
                CalendarModel model =  new CalendarModel();
                model.id = item.id;
                model.visible = item.visible;
                model.isSystem = item.isSystem;
                updateModels.add(model);
            }
        }
        AccountApi accountApi = MailFacade.getAccountApi();
        String accountName = accountApi.getDefaultAccountName();
        CalendarApi calendarApi = MailFacade.getCalendarApi(accountName);
        // Nothing is sent when no row changed; the update is asynchronous and its outcome is only
        // logged.
        if (!updateModels.isEmpty()) {
            ResultCallback<Boolean> resultCallback = new ResultCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean aBoolean) {
                    onUpdated(aBoolean);
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger.error(TAG, "updateCalendarVisible fail: " + exception);
                }

                // Logs the same message whatever the Boolean result is.
                public void onUpdated(Boolean success) {
                    Logger.info(TAG, "更新日历账号可见状态成功");
                }
            };
            if (calendarApi != null) {
                calendarApi.updateCalendarVisible(updateModels, resultCallback);
            }
        }
    }

    /**
     * One list row: LABEL rows use only label, ITEM rows use the rest; originalVisible is the
     * visible value at load time and is what change detection compares against.
     */
    private static class SourceItem {

        ItemType type;
        long id;
        String serverId;
        String label;
        String accountName;
        String displayName;
        boolean shared;
        boolean visible;
        boolean originalVisible;
        boolean isSystem;
    }
}

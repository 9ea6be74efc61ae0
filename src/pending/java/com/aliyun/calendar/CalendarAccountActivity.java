/*
 * Lets the user pick one writable calendar as a target and returns the choice to the caller.
 * start12 passes the current selection as extras. onCreate reads them and loadAccounts queries the
 * calendars on a worker thread. It builds a flat list of label rows and checkable rows: the
 * default account's first own calendar goes under a label, and shared calendars go under a shared
 * label. It then asks which mailbox folders may be modified, to mark shared rows as permitted.
 * Tapping a permitted row makes it the only selection, and back or OK returns the selected row's
 * account, display name, id and system flag as the result.
 */
package com.aliyun.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.activity.setup.settings.view.SetupCheckView;
import com.alibaba.alimei.base.util.ViewUtils;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.CalendarApi;
import com.alibaba.alimei.sdk.datasource.MailDataSource;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.model.calendar.CalendarModel;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CalendarAccountActivity extends AlimeiActionBarBaseActivity implements AdapterView.OnItemClickListener {

    private static final String className = CalendarAccountActivity.class.getName();

    private SourceAdapter adapter;

    /**
     * Incoming selection, used only to decide which row starts out checked.
     */
    private String calendarAccount;
    private long accountId;
    private boolean isSystemCalendar;

    /**
     * 增加一个跳转过来参数的启动方法
     */
    public static void start12(Activity activity, String accountName, long accountId, boolean isSystemCalendar,
            int requestCode) {
        // These extra keys must match the ones onCreate reads.
        Intent intent = new Intent();
        intent.setClass(activity, CalendarAccountActivity.class);
        intent.putExtra("extra_calendar_account_param", accountName);
        intent.putExtra("extra_calendar_account_id", accountId);
        intent.putExtra("extra_calendar_is_system", isSystemCalendar);
        activity.startActivityForResult(intent, requestCode);
        // The enter animation pairs with slide_left_exit in onBackPressed.
        activity.overridePendingTransition(R.anim.slide_left_enter, R.anim.no_slide);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_calendar_source);
        updateTitleBar(" ", getApplicationContext().getString(R.string.alm_calendar_source_title),
                getApplicationContext().getString(android.R.string.ok));

        Intent intent = getIntent();
        if (intent != null) {
            calendarAccount = intent.getStringExtra("extra_calendar_account_param");
            // Defaults to -1 when the extra is absent, so only a calendar with id -1 could match.
            accountId = intent.getLongExtra("extra_calendar_account_id", -1);
            isSystemCalendar = intent.getBooleanExtra("extra_calendar_is_system", false);
        }

        ListView listView = findView(R.id.list_view);
        adapter = new SourceAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Runs after the adapter exists, because the worker's refreshAdapter writes into it.
        loadAccounts();
    }

    /**
     * 加载账户,共享账户,系统日历
     */
    private void loadAccounts() {
        String currentAccount = AlimeiSdk.getAccountApi().getDefaultAccountName();
        final CalendarApi calendarApi = AlimeiSdk.getCalendarApi(currentAccount);
        // Without a CalendarApi nothing loads and the list stays empty; back then returns the
        // incoming account name with id -1.
        if (calendarApi != null) {
            final String defaultAccountName = currentAccount;
            // Built on the worker thread and later copied into the adapter on the UI thread; the
            // AccountItem objects themselves are shared, so later permission updates reach the
            // rows the adapter shows.
            final ArrayList<AccountItem> items = new ArrayList<AccountItem>();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    List<CalendarModel> calendarModels = calendarApi.queryMainAccountWithShared(defaultAccountName,true);
                    handleAccounts(calendarModels);
                }


                private void handleAccounts(List<CalendarModel> calendarModels) {
                    // A null or empty query result means refreshAdapter is never called and the
                    // list stays empty.
                    if (calendarModels != null && !calendarModels.isEmpty()) {

                        // 是否添加过共享日历的标题
                        boolean addedShareLabel = false;

                        // 是否添加过默认账户的标题
                        boolean addedDefaultLabel = false;

                        // 临时保存系统日历
                        ArrayList<CalendarModel> systemModels = new ArrayList<CalendarModel>();

                        for (CalendarModel calendarModel : calendarModels) {
                            // Read-only calendars are dropped entirely, so they never produce a
                            // row or trigger a label.
                            if (!calendarModel.canWrite) {
                                continue;
                            }
                            AccountItem accountItem = new AccountItem();
                            accountItem.accountId = calendarModel.id;
                            accountItem.accountName = calendarModel.accountName;
                            accountItem.displayName = calendarModel.displayName;
                            accountItem.visible = calendarModel.visible;
                            accountItem.shared = calendarModel.sharedAccount;
                            accountItem.type = ItemType.ITEM;

                            // The default account's first own calendar is shown under the
                            // default-account name, with a label row inserted before it. This
                            // happens once; later own calendars keep their display names.
                            if (!calendarModel.sharedAccount && calendarModel.accountName.equals(defaultAccountName)
                                    && !addedDefaultLabel) {
                                addedDefaultLabel = true;
                                accountItem.displayName = getApplicationContext().getString(
                                        R.string.calendar_default_account_name);
                                AccountItem labelItem = new AccountItem();
                                labelItem.labelText = getApplicationContext().getString(R.string.calendar_default_account_name);
                                labelItem.type = ItemType.LABEL;
                                items.add(labelItem);
                            }

                            accountItem.selected = calendarModel.accountName.equals(calendarAccount)
                                    && accountId == calendarModel.id && isSystemCalendar == calendarModel.isSystem;

                            // The shared label is inserted once, just before the first shared
                            // calendar met in query order.
                            if (calendarModel.sharedAccount && !addedShareLabel) {
                                AccountItem labelItem = createSharedLabel();
                                items.add(labelItem);
                                addedShareLabel = true;
                            }

                            // System calendars are set aside and not added to items, so they are
                            // not listed.
                            if (calendarModel.isSystem) {
                                systemModels.add(calendarModel);
                            } else {
                                items.add(accountItem);
                            }
                        }
                        if (!systemModels.isEmpty()) {
                        }

                        // These are the default account's mailboxes; folderCanModify gets their
                        // server ids, and its result list is read index by index against this same
                        // list.
                        List<Mailbox> mailboxes = MailDataSource.getMailboxDataSource().queryMailboxes(defaultAccountName);

                        List<String> mailboxServerIds = new ArrayList<String>();
                        if (mailboxes != null && !mailboxes.isEmpty()) {
                            for (Mailbox mailbox : mailboxes) {
                                mailboxServerIds.add(mailbox.mServerId);
                            }
                            SDKListener<List<Boolean>> calendarSDKListener = new SDKListener<List<Boolean>>() {
                                @Override
                                public void onException(SdkException exception) {
                                    // On failure the list is shown again without any permission
                                    // changes.
                                    refreshAdapter();
                                }


                                @Override
                                public void onSuccess(List<Boolean> booleans) {
                                    applyFolderPermissions(booleans);
                                }


                                public void applyFolderPermissions(List<Boolean> booleans) {
                                    // Results are applied only when the counts match. Example:
                                    // mailboxes [owner s@x, owner t@x] with results [true, false]
                                    // mark shared rows of s@x permitted and those of t@x not. If
                                    // the counts differ, nothing is updated and this path does not
                                    // refresh.
                                    if (mailboxes.size() == booleans.size()) {
                                        int count = booleans.size();
                                        for (int i = 0; i < count; i++) {
                                            Mailbox mailbox = mailboxes.get(i);
                                            boolean visible = booleans.get(i);
                                            for (AccountItem item : items) {
                                                if (ItemType.LABEL != item.type && item.shared) {
                                                    if (item.accountName.equals(mailbox.mOwnerEmail)) {
                                                        // When several mailboxes have the same owner, the
                                                        // later mailbox's result wins.
                                                        item.permitted = visible;
                                                    }
                                                }
                                            }
                                        }
                                        refreshAdapter();
                                    }
                                }
                            };
                            calendarApi.folderCanModify(mailboxServerIds, calendarSDKListener);
                            // The list is shown at once, before the permission answer, so every
                            // shared row is still unpermitted and tapping one shows the
                            // no-permission toast until the callback arrives.
                            refreshAdapter();
                        } else {
                            refreshAdapter();
                        }
                    }
                }


                private AccountItem createSharedLabel() {
                    AccountItem labelItem = new AccountItem();
                    labelItem.labelText = getApplicationContext().getString(R.string.alm_shared_calendar_label);
                    labelItem.type = ItemType.LABEL;
                    return labelItem;
                }


                private void refreshAdapter() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setItems copies the list on the UI thread, so the adapter never
                            // iterates the worker's list directly.
                            adapter.setItems(items);
                        }
                    });
                }
            };
            // The query, the mailbox read and the item building all run on the NORMAL-priority
            // pool, off the UI thread.
            ThreadPoolManager.getInstance(ThreadPriority.NORMAL).execute(runnable);
        }
    }

    private Comparator<Map.Entry<String, List<AccountItem>>> gmailFirstComparator = new
            Comparator<Map.Entry<String, List<AccountItem>>>() {
                @Override
                public int compare(Map.Entry<String, List<AccountItem>> lhs, Map.Entry<String, List<AccountItem>> rhs) {
                    String lName = lhs.getKey();
                    String rName = rhs.getKey();
                    int result = 0;
                    if (lName.endsWith("@gmail.com")) {
                        result = -100;
                    } else if (rName.endsWith("@gmail.com")) {
                        result = 100;
                    }
                    return result;
                }
            };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // If no row is selected, the result falls back to the incoming account name, id -1 and a
        // false system flag.
        String accountName = calendarAccount;
        String displayName = calendarAccount;
        long id = -1;
        boolean isSystem = false;
        List<AccountItem> items = adapter.getItems();
        for (AccountItem item : items) {
            if (item.selected) {
                accountName = item.accountName;
                id = item.accountId;
                isSystem = item.isSystem;
                displayName = item.displayName;
                break;
            }
        }

        Intent intent = new Intent();
        intent.putExtra("extra_calendar_account", accountName);
        intent.putExtra("extra_calendar_display_name", displayName);
        intent.putExtra("extra_calendar_account_id", id);
        intent.putExtra("extra_calendar_is_system", isSystem);

        // The result is always RESULT_OK, even when the selection did not change.
        setResult(RESULT_OK, intent);
        // setResult must come before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        super.onBackPressed();
        overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
    }

    @Override
    public void onNextClick() {
        // The OK button behaves exactly like back: it returns the current selection.
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Label rows are disabled through isEnabled, so only ITEM rows arrive here and the cast
        // finds a real calendar row.
        AccountItem item = (AccountItem) adapter.getItem(position);
        // A shared calendar without modify permission only shows a toast; the current selection is
        // left as it was.
        if (item.shared && !item.permitted) {
            ToastUtils.show(getApplicationContext().getResources().getString(R.string.alm_calendar_account_no_permission));
        } else {
            // Clearing every row first keeps the selection single-choice.
            List<AccountItem> items = adapter.getItems();
            for (AccountItem accountItem : items) {
                accountItem.selected = false;
            }
            item.selected = true;
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T findView(int resId) {
        return (T) findViewById(resId);
    }

    private static class SourceAdapter extends BaseAdapter {

        /**
         * The adapter owns its own list; setItems replaces its contents rather than keeping the
         * caller's list.
         */
        private ArrayList<AccountItem> items = new ArrayList<AccountItem>();

        public void setItems(List<AccountItem> items) {
            this.items.clear();
            if (items != null && !items.isEmpty()) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        /**
         * Returns the live list, so callers read and change row flags directly and must call
         * notifyDataSetChanged afterwards.
         */
        public List<AccountItem> getItems() {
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
            // There is one view type per ItemType, using the ordinal as the type, so a recycled
            // view is only reused for a row of the same kind.
            return ItemType.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type.ordinal();
        }

        @Override
        public boolean isEnabled(int position) {
            AccountItem item = items.get(position);
            return ItemType.ITEM == item.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ItemType type = items.get(position).type;
            switch (type) {
                case LABEL:
                    view = buildLabelView(position, convertView, parent);
                    break;
                case ITEM:
                    view = buildItemView(position, convertView, parent);
                    break;
            }
            return view;
        }

        private View buildLabelView(int position, View convertView, ViewGroup parent) {
            LabelHolder holder = null;
            // Standard holder pattern: inflate once, keep the view lookup in the tag, and reuse it
            // on recycling.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.alm_calendar_source_label, null);
                holder = new LabelHolder();
                holder.textView = (TextView) ViewUtils.findView(convertView, R.id.text_view);
                convertView.setTag(holder);
            } else {
                holder = (LabelHolder) convertView.getTag();
            }

            AccountItem item = items.get(position);
            String labelStr = item.labelText;
            holder.textView.setText(labelStr);

            return convertView;
        }

        private View buildItemView(int position, View convertView, ViewGroup parent) {
            CheckHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.settings_list_item, null);
                holder = new CheckHolder();
                holder.checkView = (SetupCheckView) convertView.findViewById(R.id.setup_check_view);
                convertView.setTag(holder);
            } else {
                holder = (CheckHolder) convertView.getTag();
            }

            AccountItem item = items.get(position);
            // Shows the row's display name with a check when it is the selected one.
            holder.checkView.setLabelAndChecked(item.displayName, item.selected);
            return convertView;
        }

        private static class LabelHolder {
            TextView textView;
        }

        private static class CheckHolder {
            SetupCheckView checkView;
        }
    }

    /**
     * Label rows use only type and labelText; calendar rows use the remaining fields.
     */
    private static class AccountItem {
        ItemType type;
        String accountName;
        String displayName;
        String labelText;
        boolean visible;
        boolean shared;
        boolean selected;
        /**
         * False until the folderCanModify result arrives; onItemClick consults it only for shared
         * rows.
         */
        boolean permitted;
        long accountId;
        boolean isSystem;
    }

    private enum ItemType {
        LABEL,
        ITEM,
    }
}

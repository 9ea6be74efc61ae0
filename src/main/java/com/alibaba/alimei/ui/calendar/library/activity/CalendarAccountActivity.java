/*
 * Shows a single-choice list of writable calendars grouped under account header rows and returns
 * the chosen calendar to the caller. `launch` passes in the current selection, `initArgs` reads it
 * back, and `loadAccounts` builds `AccountItem` rows, placing the default account's group first.
 * For shared calendars it asks each parent account's `CalendarApi` whether the folders can be
 * modified, and that answer sets the `writable` flag that `onItemClick` uses to allow or refuse a
 * selection. Both action-bar buttons and Back go through `onBackPressed`, which writes the
 * selected calendar into the result intent.
 */
package com.alibaba.alimei.ui.calendar.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.api.CalendarApi;
import com.alibaba.alimei.sdk.model.calendar.CalendarModel;
import com.alibaba.alimei.ui.calendar.library.calendar.EventColorResolver;
import com.alibaba.mail.base.widget.SetupCheckView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.ToastUtils2;
import app.util2.ViewUtils2;

import com.alibaba.alimei.framework.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import calendar.data.CalendarFolderManager;
import calendar.data.StyleableResIds;
import calendar.data.IdRes;
import calendar.data.LayoutRes;
import calendar.data.ResourceIds;

import app.util4.CollectionUtils2;

import app.ui.EventUtils;

import app.account4.MailFacade;

import app.log4.Logger2;

import app.context2.ArtifactRegistry;

public class CalendarAccountActivity extends BaseCalendarActivity implements AdapterView.OnItemClickListener {
    /**
     * Same dispatch hook as in the other classes: a registered replacement takes the call and the
     * body below is skipped.
     */
    private static transient IpChange $ipChange;

    private static final String TAG = CalendarAccountActivity.class.getName();

    /**
     * Set once in `onCreate` before `loadAccounts` runs, because both that method and its async
     * callbacks write rows into it.
     */
    private CalendarAdapter adapter;
    /**
     * Account name from the launch intent, returned unchanged as the result when no row is
     * selected.
     */
    private String accountParam;
    /**
     * Filled by `initArgs` and only checked for emptiness there; `loadAccounts` asks the account
     * API for the default name again.
     */
    private String defaultAccountName;
    /**
     * Together with `isSystem`, identifies the calendar to pre-select: `buildItems` marks a row
     * selected only when both its id and its system flag match.
     */
    private long accountId;
    private boolean isSystem;

    private void initActionBar() {
        if(AndroidInstantRuntime.support($ipChange, "-1615169475")){
            $ipChange.ipc$dispatch("-1615169475", new Object[]{this});
            return;
        }
        setLeftButton(ResourceIds.leftButtonText);
        setTitle(ResourceIds.accountPickerTitle);
        setRightButton(android.R.string.ok);

        showRightButton(true);
        // The left and right buttons both call `onBackPressed`, so cancelling and confirming alike
        // return `RESULT_OK` with the currently selected calendar.
        setLeftClickListener(new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View view) {
                if(AndroidInstantRuntime.support($ipChange, "-2120864860")){
                    $ipChange.ipc$dispatch("-2120864860", new Object[]{this, view});
                    return;
                }
                onBackPressed();
            }
        });
        setRightClickListener(new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View view) {
                if(AndroidInstantRuntime.support($ipChange, "163998595")){
                    $ipChange.ipc$dispatch("163998595", new Object[]{this, view});
                    return;
                }
                onBackPressed();
            }
        });
    }

    /**
     * The three extra keys must match those read in `initArgs`; the transition pair set here is
     * reversed on exit in `onBackPressed`.
     */
    public static void launch(Activity activity, String accountName, long id, boolean isSys, int requestCode) {
        if(AndroidInstantRuntime.support($ipChange, "-646381703")){
            $ipChange.ipc$dispatch("-646381703", new Object[]{activity, accountName, new Long(id), new Boolean(isSys), new Integer(requestCode)});
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, CalendarAccountActivity.class);
        intent.putExtra("extra_calendar_account_param", accountName);
        intent.putExtra("extra_calendar_account_id", id);
        intent.putExtra("extra_calendar_is_system", isSys);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(StyleableResIds.SecondStyleableId, StyleableResIds.FirstStyleableId);
    }

    /**
     * Builds one row per writable calendar of one account, skipping models whose `canWrite` is
     * false. It also fills two maps owned by `loadAccounts`: the server ids of shared calendars,
     * grouped by parent account, and every row keyed by its server id.
     */
    private List<AccountItem> buildItems(Set<CalendarModel> calendarModels,
                                         Map<String, List<String>> allSharedCalendarIds,
                                         Map<String, AccountItem> itemsMap ){
        if(AndroidInstantRuntime.support($ipChange, "-1528294847")){
            return (List<CalendarAccountActivity.AccountItem>)$ipChange.ipc$dispatch("-1528294847", new Object[]{this, calendarModels, allSharedCalendarIds, itemsMap});
        }
        List<AccountItem> items = new ArrayList<>();
        for (CalendarModel calendarModel : calendarModels) {
            if(!calendarModel.canWrite){
                continue;
            }
            // A shared calendar's server id is queued for the permission check only when its
            // parent account name resolves. If it does not resolve, the row keeps `writable` false
            // and `onItemClick` refuses it.
            if(calendarModel.sharedAccount){
                String parentAccountName = CalendarFolderManager.instance.getAccountNameForParentId(calendarModel.parentId);
                if(!TextUtils.isEmpty(parentAccountName)) {

                    List<String> sharedCalendarIds = allSharedCalendarIds.get(parentAccountName);
                    if (sharedCalendarIds == null) {
                        sharedCalendarIds = new ArrayList<>();
                        allSharedCalendarIds.put(parentAccountName, sharedCalendarIds);
                    }
                    sharedCalendarIds.add(calendarModel.serverId);
                }
            }
            AccountItem item = new AccountItem();
            item.model = calendarModel;
            item.displayName = calendarModel.displayName;
            // Non-shared calendars get the fixed personal-calendar name. The list row still shows
            // `model.displayName`, so this name appears only in the result built by
            // `onBackPressed`.
            if(!calendarModel.sharedAccount){
                item.displayName = ArtifactRegistry.getContext().getString(ResourceIds.personalCalendarName);
            }
            item.type = ItemType.ITEM;
            item.selected = accountId == calendarModel.id && isSystem == calendarModel.isSystem;
            items.add(item);
            // Rows without a server id stay out of the map, so the `folderCanModify` answer can
            // never update them; a repeated server id overwrites the earlier entry.
            if (item.model.serverId != null) {
                itemsMap.put(item.model.serverId, item);
            }
            Logger2.warn(TAG, "accountName: " + calendarModel.accountName
                    + ", serverId: " + calendarModel.serverId
                    + ", sharedAccount: " + calendarModel.sharedAccount);
        }
        return items;

    }

    /**
     * Builds all rows and publishes them to the adapter, either at once or, when shared calendars
     * exist, from the `folderCanModify` callbacks. If no folders remain once the local system
     * folder is removed, it returns and the list stays empty.
     */
    private void loadAccounts() {
        if(AndroidInstantRuntime.support($ipChange, "-83048959")){
            $ipChange.ipc$dispatch("-83048959", new Object[]{this});
            return;
        }
        Map<String, Set<CalendarModel>> rawModelsMap = CalendarFolderManager.instance.getAllFolders();
        rawModelsMap.remove("system_local_folder");

        if (rawModelsMap.isEmpty()) {
            return;
        }

        final List<AccountItem> items = new ArrayList<AccountItem>();

        final Map<String, AccountItem> itemsMap = new HashMap<String, AccountItem>();

        final Map<String, List<String>> allSharedCalendarIds = new HashMap<>();

        // default account first
        String defaultName = MailFacade.getAccountApi().getDefaultAccountName();

        // Removing the default account from the map lets its group be placed first and keeps the
        // loop below from adding it a second time.
        Set<CalendarModel> defaultCalendarModels = rawModelsMap.remove(defaultName);
        List<AccountItem> defaultAccountCalendarItems = defaultCalendarModels == null
                ? new ArrayList<AccountItem>()
                : buildItems(defaultCalendarModels, allSharedCalendarIds, itemsMap);
        // A header row is added only when the account has at least one writable calendar, so
        // accounts with none disappear from the list entirely.
        if(!CollectionUtils2.isCollectionEmpty(defaultAccountCalendarItems)){
            AccountItem labelItem = createLabelItem(defaultName);
            items.add(labelItem);

            items.addAll(defaultAccountCalendarItems);
        }

        for (Map.Entry<String, Set<CalendarModel>> entry : rawModelsMap.entrySet()) {
            if(entry == null){
                continue;
            }
            String accountName = entry.getKey();
            Set<CalendarModel> calendarModels = entry.getValue();

            // Entries with an empty account name or no calendars are skipped, as are accounts
            // whose calendars are all read-only.
            if(TextUtils.isEmpty(accountName) || CollectionUtils2.isCollectionEmpty(calendarModels)){
                continue;
            }

            List<AccountItem> accountItems = buildItems(calendarModels, allSharedCalendarIds, itemsMap);
            if(CollectionUtils2.isCollectionEmpty(accountItems)){
                continue;
            }

            AccountItem labelItem = createLabelItem(accountName);
            items.add(labelItem);

            items.addAll(accountItems);
        }

        // With no shared calendars there is nothing to check, so the rows are shown right away.
        if (allSharedCalendarIds.isEmpty()) {
            adapter.setItems(items);
            return;
        }

        boolean requested = false;
        // One `folderCanModify` request goes out per parent account. Each reply calls `setItems`
        // with the same list, so with two parent accounts the list is shown after the first reply
        // and shown again after the second.
        for (Map.Entry<String, List<String>> entry : allSharedCalendarIds.entrySet()) {
            if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !CollectionUtils2.isCollectionEmpty(entry.getValue())) {
                CalendarApi calendarApi = MailFacade.getCalendarApi(entry.getKey());
                if (calendarApi == null) {
                    continue;
                }
                final List<String> folderIds = entry.getValue();
                Logger2.verbose(TAG, "folderIds: " + folderIds);
                requested = true;
                calendarApi.folderCanModify(folderIds, new ResultCallback<List<Boolean>>() {
                    private static transient IpChange $ipChange;

                    @Override
                    public void onSuccess(List<Boolean> result) {
                        if(AndroidInstantRuntime.support($ipChange, "-752200378")){
                            $ipChange.ipc$dispatch("-752200378", new Object[]{this, result});
                            return;
                        }
                        Logger2.verbose(TAG, "folderCanModify result: " + result);
                        // A reply that arrives after the activity has finished is dropped.
                        if (isFinished()) {
                            return;
                        }

                        // Answers are matched to folders by position. For example, with folderIds
                        // [a, b] and result [true, false], a becomes writable and b does not. If
                        // the sizes differ, no flag is changed and this reply does not show the
                        // list.
                        if (folderIds.size() == result.size()) {
                            int i = 0;
                            for (int len = result.size(); i < len; i++) {
                                boolean flag = result.get(i);
                                AccountItem item = itemsMap.get(folderIds.get(i));
                                if (item != null) {
                                    item.writable = flag;
                                }
                            }

                            adapter.setItems(items);
                        }
                    }

                    @Override
                    public void onException(AlimeiSdkException e) {
                        if(AndroidInstantRuntime.support($ipChange, "759297892")){
                            $ipChange.ipc$dispatch("759297892", new Object[]{this, e});
                            return;
                        }
                        // On failure the rows are shown without updated flags, so shared calendars
                        // keep `writable` false and cannot be picked.
                        adapter.setItems(items);
                    }
                });
            }
        }
        // If every parent account lacked a `CalendarApi`, no request was sent, and the rows are
        // shown here so the list is not left blank.
        if (!requested) {
            adapter.setItems(items);
        }
    }

    /**
     * Header rows carry only a label and type and have no model; `isEnabled` returns false for
     * them, which keeps `onItemClick`, which reads `item.model`, from ever receiving one.
     */
    private AccountItem createLabelItem(String labelText) {
        if(AndroidInstantRuntime.support($ipChange, "-1117699685")){
            return (AccountItem)$ipChange.ipc$dispatch("-1117699685", new Object[]{this, labelText});
        }
        AccountItem labelItem = new AccountItem();
        labelItem.label = labelText;
        labelItem.type = ItemType.LABEL;
        return labelItem;
    }

    @Override
    public void onBackPressed() {
        if(AndroidInstantRuntime.support($ipChange, "-1560878386")){
            $ipChange.ipc$dispatch("-1560878386", new Object[]{this});
            return;
        }
        // Defaults used when no row is selected: the launch account name for both account and
        // display name, id -1 and a non-system flag.
        String account = accountParam;
        String displayName = account;
        long id = -1;
        boolean isSys = false;

        // The first selected row wins; `onItemClick` keeps at most one row selected.
        for (AccountItem item : adapter.getItems()) {
            if (item.selected) {
                account = CalendarFolderManager.instance.getFolderAccountName(item.model);
                displayName = item.displayName;
                // For a personal calendar, the returned display name is built by
                // `EventUtils.appendBracketed` from the fixed personal name and the folder's
                // account name.
                if(!item.model.sharedAccount){
                    displayName = EventUtils.appendBracketed(displayName, account);
                }
                id = item.model.id;
                isSys = item.model.isSystem;
                break;
            }
        }

        Intent data = new Intent();
        data.putExtra("extra_calendar_account", account);
        data.putExtra("extra_calendar_display_name", displayName);
        data.putExtra("extra_calendar_account_id", id);
        data.putExtra("extra_calendar_is_system", isSys);

        // `setResult` has to come before `super.onBackPressed`, which finishes the activity;
        // otherwise the caller would not receive this data.
        setResult(Activity.RESULT_OK, data);
        super.onBackPressed();
        overridePendingTransition(StyleableResIds.FirstStyleableId, StyleableResIds.ThirdStyleableId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(AndroidInstantRuntime.support($ipChange, "1550898863")){
            $ipChange.ipc$dispatch("1550898863", new Object[]{this, savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        // If the arguments or the default account cannot be resolved, the activity finishes before
        // any layout or adapter is created.
        if (!initArgs()) {
            finish();
            return;
        }

        setContentView(LayoutRes.calendarAccountActivity);
        initActionBar();
        ListView listView = findView(IdRes.calendarList);
        // The adapter is assigned inline so that it exists before `loadAccounts` and its callbacks
        // use it.
        listView.setAdapter(adapter = new CalendarAdapter());
        listView.setOnItemClickListener(this);
        loadAccounts();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(AndroidInstantRuntime.support($ipChange, "-1203686567")){
            $ipChange.ipc$dispatch("-1203686567", new Object[]{this, parent, view, new Integer(position), new Long(id)});
            return;
        }
        // Positions map straight to adapter rows because the `ListView` has no header views.
        AccountItem item = (AccountItem) adapter.getItem(position);
        // A shared calendar whose write check did not return true shows a toast and leaves the
        // current selection unchanged.
        if (item.model.sharedAccount && !item.writable) {
            ToastUtils2.showShortToast(getApplicationContext(), getApplicationContext().getResources().getString(ResourceIds.sharedCalendarNotWritable));
            return;
        }
        // Single selection: every flag is cleared before the tapped row is marked, then the list
        // is redrawn.
        for (AccountItem i : adapter.getItems()) {
            i.selected = false;
        }
        item.selected = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Unchecked cast: a wrong target type fails with `ClassCastException` at the caller's
     * assignment, not here.
     */
    private <T> T findView(int resId) {
        if(AndroidInstantRuntime.support($ipChange, "-1504452162")){
            return (T)$ipChange.ipc$dispatch("-1504452162", new Object[]{this, new Integer(resId)});
        }
        return (T) findViewById(resId);
    }

    private boolean initArgs() {
        if(AndroidInstantRuntime.support($ipChange, "-1102128521")){
            return ((Boolean)$ipChange.ipc$dispatch("-1102128521", new Object[]{this})).booleanValue();
        }
        // With no intent, the fields keep their Java defaults, so `accountId` is 0 there rather
        // than the -1 used when the extra is absent.
        Intent intent = getIntent();
        if (intent != null) {
            accountParam = intent.getStringExtra("extra_calendar_account_param");
            accountId = intent.getLongExtra("extra_calendar_account_id", -1);
            isSystem = intent.getBooleanExtra("extra_calendar_is_system", false);
        }

        // Returns false when the account API is missing or there is no default account name, which
        // makes `onCreate` finish the screen.
        AccountApi accountApi = MailFacade.getAccountApi();
        if (accountApi == null) {
            Logger2.verbose(TAG, "initArgs fail for accountApi is null");
            return false;
        }
        defaultAccountName = accountApi.getDefaultAccountName();
        if (TextUtils.isEmpty(defaultAccountName)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean canSlide(float downX, float curX) {
        if(AndroidInstantRuntime.support($ipChange, "1609884803")){
            return ((Boolean)$ipChange.ipc$dispatch("1609884803", new Object[]{this, new Float(downX), new Float(curX)})).booleanValue();
        }
        // Returns true for any pair of coordinates.
        return true;
    }

    @Override
    protected boolean isEnableActionBar() {
        if(AndroidInstantRuntime.support($ipChange, "1473926270")){
            return ((Boolean)$ipChange.ipc$dispatch("1473926270", new Object[]{this})).booleanValue();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if(AndroidInstantRuntime.support($ipChange, "26176943")){
            $ipChange.ipc$dispatch("26176943", new Object[]{this});
            return;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if(AndroidInstantRuntime.support($ipChange, "767016244")){
            $ipChange.ipc$dispatch("767016244", new Object[]{this});
            return;
        }
        super.onResume();
    }

    /**
     * The ordinal of each constant serves as the adapter's view type, and `getViewTypeCount` uses
     * `values().length`. A new constant therefore keeps every type below the count, as `ListView`
     * requires.
     */
    private enum ItemType {
        LABEL, ITEM
    }

    /**
     * Header rows use only `label` and `type`; calendar rows use the others. `writable` starts
     * false and is consulted only for shared calendars.
     */
    private static class AccountItem {
        String label;
        String displayName;
        ItemType type;
        boolean selected;
        CalendarModel model;
        boolean writable;
    }

    /**
     * Holds its own list of rows that `setItems` replaces wholesale. The `AccountItem` objects
     * themselves are shared with the activity, so changing a row's flags changes what the adapter
     * draws.
     */
    public static class CalendarAdapter extends BaseAdapter {
        private static transient IpChange $ipChange;

        private final ArrayList<AccountItem> items = new ArrayList<AccountItem>();

        private CalendarAdapter() {
        }

        @Override
        public int getCount() {
            if(AndroidInstantRuntime.support($ipChange, "1870915900")){
                return ((Integer)$ipChange.ipc$dispatch("1870915900", new Object[]{this})).intValue();
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if(AndroidInstantRuntime.support($ipChange, "1270469294")){
                return $ipChange.ipc$dispatch("1270469294", new Object[]{this, new Integer(position)});
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            if(AndroidInstantRuntime.support($ipChange, "1144062771")){
                return ((Long)$ipChange.ipc$dispatch("1144062771", new Object[]{this, new Integer(position)})).longValue();
            }
            // A row's id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(AndroidInstantRuntime.support($ipChange, "1336547645")){
                return (View)$ipChange.ipc$dispatch("1336547645", new Object[]{this, new Integer(position), convertView, parent});
            }
            AccountItem item = items.get(position);

            switch (item.type) {
                case LABEL:
                    return getLabelView(position, convertView, parent);
                case ITEM:
                    return getAccountView(position, convertView, parent);
                // Any other type gets a zero-height empty view, reusing `convertView` when one is
                // given.
                default:
                    if (convertView == null) {
                        convertView = new View(parent.getContext());
                        convertView.setLayoutParams(new AbsListView.LayoutParams(-1, 0));
                    }
                    return convertView;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if(AndroidInstantRuntime.support($ipChange, "-333310186")){
                return ((Integer)$ipChange.ipc$dispatch("-333310186", new Object[]{this, new Integer(position)})).intValue();
            }
            return items.get(position).type.ordinal();
        }

        @Override
        public int getViewTypeCount() {
            if(AndroidInstantRuntime.support($ipChange, "951176923")){
                return ((Integer)$ipChange.ipc$dispatch("951176923", new Object[]{this})).intValue();
            }
            return ItemType.values().length;
        }

        @Override
        public boolean isEnabled(int position) {
            if(AndroidInstantRuntime.support($ipChange, "1203262966")){
                return ((Boolean)$ipChange.ipc$dispatch("1203262966", new Object[]{this, new Integer(position)})).booleanValue();
            }
            AccountItem item = items.get(position);
            // Only calendar rows are enabled, so header rows neither respond to taps nor show a
            // pressed state.
            return ItemType.ITEM == item.type;
        }

        public List<AccountItem> getItems() {
            if(AndroidInstantRuntime.support($ipChange, "188207967")){
                return (List<CalendarAccountActivity.AccountItem>)$ipChange.ipc$dispatch("188207967", new Object[]{this});
            }
            // Returns the live list, not a copy; `onItemClick` and `onBackPressed` depend on this
            // to read and change selection flags in place.
            return items;
        }

        public void setItems(List<AccountItem> list) {
            if(AndroidInstantRuntime.support($ipChange, "-813711537")){
                $ipChange.ipc$dispatch("-813711537", new Object[]{this, list});
                return;
            }
            // A null or empty list clears every row, and the list is refreshed either way.
            items.clear();
            if (list != null && !list.isEmpty()) {
                items.addAll(list);
            }

            notifyDataSetChanged();
        }

        private View getLabelView(int position, View convertView, ViewGroup parent) {
            if(AndroidInstantRuntime.support($ipChange, "-920901233")){
                return (View)$ipChange.ipc$dispatch("-920901233", new Object[]{this, new Integer(position), convertView, parent});
            }
            LabelViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), LayoutRes.calendarAccountLabel, null);
                holder = new LabelViewHolder();
                holder.labelView = (TextView) ViewUtils2.findView(convertView, IdRes.calendarLabel);
                convertView.setTag(holder);
            } else {
                // The recycled view carries a `LabelViewHolder` tag because `getItemViewType`
                // makes the list recycle only views of the same row type.
                holder = (LabelViewHolder) convertView.getTag();
            }

            AccountItem item = items.get(position);

            holder.labelView.setText(item.label);
            return convertView;
        }

        private View getAccountView(int position, View convertView, ViewGroup parent) {
            if(AndroidInstantRuntime.support($ipChange, "-1056791702")){
                return (View)$ipChange.ipc$dispatch("-1056791702", new Object[]{this, new Integer(position), convertView, parent});
            }
        	ItemViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), LayoutRes.calendarAccountItem, null);
				holder = new ItemViewHolder();
				holder.checkView = (SetupCheckView) convertView.findViewById(IdRes.calendarCheckView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            AccountItem item = items.get(position);

            // The row shows the model's own display name, not `item.displayName`, along with its
            // selected state.
            holder.checkView.setLabelAndChecked(item.model.displayName, item.selected);

            // The indicator color is derived from the calendar's id, account name, shared flag and
            // system flag.
            holder.checkView.setIndicatorColor(
                    EventColorResolver.resolveColor(
                            item.model.id,
                            item.model.accountName,
                            item.model.sharedAccount,
                            item.model.isSystem));
 
            return convertView;
        }

        private static class LabelViewHolder {
            TextView labelView;
        }

        private static class ItemViewHolder {
        	SetupCheckView checkView;
        }
    }
}

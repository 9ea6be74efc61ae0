/*
 * Builds a calendar side menu: an account header with avatar, display name and email above a list
 * of checkable calendars. loadAccount fills the header on the calling thread and queues an
 * AccountLoader, which queries the account's calendars on a NORMAL pool thread, turns them into
 * CalendarItem rows and posts the rows to CalendarAdapter on the UI thread. Tapping a row only
 * flips its visible flag in memory; saveCalendarVisibility later sends the rows whose flag differs
 * from the loaded value. release clears state and sets the volatile destroyed flag, which the
 * loader checks before posting.
 */
package com.alibaba.alimei.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.activity.contacts.ContactDetailActivity;
import com.alibaba.alimei.base.util.LocaleUtils;
import com.alibaba.alimei.base.view.ViewHelper;
import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.CalendarApi;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.displayer.name.DisplayNameListener;
import com.alibaba.alimei.sdk.displayer.name.IDisplayNameCache;
import com.alibaba.alimei.sdk.model.calendar.CalendarModel;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.base.util.Logger2;
import com.alibaba.alimei.widget.MatProgressWheel;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.cloudmail.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：日历侧边栏目录视图
 */
public class CalendarMenuView extends FrameLayout {

    // ListView
    private ListView listView;

    // 进度条空视图
    private View emptyProgressLayout;

    // 进度条视图
    private MatProgressWheel progressView;

    // 空视图
    private View emptyView;

    // 日历列表适配器
    private CalendarAdapter adapter;

    // 头像视图
    private AvatarImageView avatarView;

    // 显示名称
    private TextView displayNameView;

    // 邮箱
    private TextView emailView;

    // 账号
    private String accountName;

    // 是否已经销毁
    private volatile boolean destroyed;

    /**
     * All three constructors run init after the superclass constructor, so itemClickListener, a
     * field initializer, already holds its listener when init attaches it.
     */
    public CalendarMenuView(Context context) {
        super(context);
        init(context);
    }

    public CalendarMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化视图
     * @param context
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root and attachToRoot true adds the layout as a child and
        // returns this view, so the lookups below search the whole inflated tree.
        View view = inflater.inflate(R.layout.alm_calendar_slide_menu_view, this, true);
        listView = findViewGeneric(view, R.id.list);
        emptyProgressLayout = findViewGeneric(view, R.id.empty_progress_layout);
        progressView = findViewGeneric(view, R.id.progress_view);
        emptyView = findViewGeneric(view, R.id.empty_view);
        avatarView = findViewGeneric(view, R.id.image_view);
        displayNameView = findViewGeneric(view, R.id.display_name);
        emailView = findViewGeneric(view, R.id.email);
        // Opens the contact detail for the account stored by loadAccount; before loadAccount runs,
        // accountName is null and a click does nothing. Any failure while loading the account or
        // opening the screen is only logged.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(accountName)) {
                    try {
                        UserAccountModel model = AlimeiFramework.getAccountApi().loadUserAccount(accountName);
                        if (model != null) {
                            // resolveDisplayName may also start an asynchronous lookup that later
                            // rewrites the header name.
                            String nickName = resolveDisplayName(model.accountName, model.nickName);
                            ContactDetailActivity.openContact(getContext(), nickName, model.accountName, 101);
                        }
                    } catch (Throwable tr) {
                        Logger2.error("calendarMenuView avatar click tr = " + tr);
                    }
                }
            }
        });

        setListViewSize(context);
        // The adapter starts empty; rows arrive only after the background loader queued by
        // loadAccount posts them.
        adapter = new CalendarAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 设置ListView的宽度
     * @param context
     */
    private void setListViewSize(Context context) {
        // Existing params are edited in place with the drawer width; without params, new ones use
        // that width and match the parent's height.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int width = context.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.alm_drawer_menu_width);
        if (params != null) {
            params.width = width;
        } else {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            listView.setLayoutParams(params);
        }
    }

    /**
     * The cast is unchecked; a view of the wrong type fails with ClassCastException only where the
     * result is assigned.
     */
    private static <T> T findViewGeneric(View view, int id) {
        return ((T) view.findViewById(id));
    }

    /**
     * 解决显示名称
     * @param address
     * @param nickName
     * @return
     */
    private String resolveDisplayName(String address, String nickName) {

        // A cached translated name wins over nickName. On a cache miss the given nickName is
        // returned at once and a translation is requested, whose onSuccess writes a non-empty
        // result straight into displayNameView, even when reached from the avatar click. With no
        // cache provider, nickName is returned unchanged, possibly null.
        IDisplayNameCache displayNameCache = DisplayNameCacheProvider.getDisplayNameCache();
        if (displayNameCache != null) {
            String displayname = displayNameCache.getCacheName(address, LocaleUtils.getLanguage());
            if(!TextUtils.isEmpty(displayname)) {
                nickName = displayname;
            } else {
                displayNameCache.getTranslateName(address, LocaleUtils.getLanguage(), new DisplayNameListener(address) {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // Runs whenever the lookup completes, so it can overwrite the header
                            // text set by loadAccount; empty results and any errors are ignored.
                            if (displayNameView != null && !TextUtils.isEmpty(result)) {
                                displayNameView.setText(result);
                            }
                        } catch (Throwable t) {
                        }
                    }

                    @Override
                    public void onException(SdkException e) {
                    }
                });
            }
        }

        return nickName;
    }

    /**
     * 加载账号信息
     * @param accountName
     */
    public void loadAccount(String accountName) {
        // A null or empty name leaves the header and the list untouched.
        if (!TextUtils.isEmpty(accountName)) {
            // This account lookup runs synchronously on the caller's thread; a null model only
            // means no nickname for the avatar and the name.
            UserAccountModel model = AlimeiFramework.getAccountApi().loadUserAccount(accountName);
            String modelNickName = model != null ? model.nickName : null;
            avatarView.loadAvatar(accountName, modelNickName);
            emailView.setText(accountName);
            String displayName = resolveDisplayName(accountName, modelNickName);
            displayNameView.setText(displayName);
            // Stored before the loader starts so the avatar click can find the account; each call
            // queues a new loader, and the last one to post sets the list.
            this.accountName = accountName;
            ThreadPoolManager.getExecutor(ThreadPriority.NORMAL)
                    .execute(new AccountLoader(this, accountName));
        }
    }

    /**
     * 释放资源并标记为已销毁
     */
    public void release() {
        // Clears the account so later avatar clicks do nothing, then detaches the click listener
        // and empties and drops the adapter. destroyed is set last and is read from the loader
        // thread, which then skips posting; a post already queued still checks adapter for null.
        if (accountName != null) {
            accountName = null;
        }

        if (listView != null) {
            listView.setOnItemClickListener(null);
            itemClickListener = null;
        }

        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }

        destroyed = true;
    }

    /**
     * 保存日历visible属性
     */
    public void saveCalendarVisibility() {
        // Collects ITEM rows whose visible flag differs from the loaded value; a row toggled
        // twice, e.g. true to false to true, matches again and is not sent. Labels and dividers
        // fail the type check. adapter must still be set, so this has to run before release.
        ArrayList<CalendarModel> needUpdateModels = new ArrayList<CalendarModel>();
        for (CalendarItem item : adapter.getItems()) {
            if (ItemType.ITEM == item.itemType
                    && item.visible != item.initialVisible) {
                CalendarModel model = new CalendarModel();
                model.id = item.id;
                model.visible = item.visible;
                model.isSystem = item.system;
                needUpdateModels.add(model);
            }
        }

        // Updates go to the default account's calendar API, not necessarily the account passed to
        // loadAccount; with no changes, no call is made.
        CalendarApi calendarApi = AlimeiSdk.getCalendarApi(AlimeiSdk.getAccountApi().getDefaultAccountName());
        if(!needUpdateModels.isEmpty()) {
            // Success is only logged and failures are ignored; initialVisible is not updated, so
            // calling this again resends the same rows.
            SDKListener<Boolean> listener = new SDKListener<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    logVisibilityUpdated(result);
                }

                public void logVisibilityUpdated(Boolean result) {
                    Logger2.info("CalendarMenuView",
                            "更新日历账号可见状态成功");
                }

                @Override
                public void onException(SdkException e) {

                }
            };
            if (calendarApi != null) {
                calendarApi.updateCalendarVisible(needUpdateModels, listener);
            }
        }
    }

    // 视图项目类型
    private enum ItemType {
        /**
         * Ordinals double as adapter view type ids, so the order of these constants gives the
         * values 0, 1 and 2 returned by getItemViewType.
         */
        LABEL, // 共享日历标签
        ITEM, // 日历项目
        DIVIDER // 系统日历分割线
    }

    /**
     * 加载日历列表的任务
     */
    private static class AccountLoader implements Runnable {
        /**
         * Weak references let the view be collected while the query runs; run, loadCalendars and
         * buildGroupedItems each stop quietly when a referent is gone.
         */
        private WeakReference<CalendarMenuView> viewRef;
        private WeakReference<String> accountRef;

        public AccountLoader(CalendarMenuView view, String accountName) {
            viewRef = new WeakReference<CalendarMenuView>(view);
            accountRef = new WeakReference<String>(accountName);
        }

        private CalendarMenuView getView2() {
            return viewRef.get();
        }

        private String getAccountName() {
            return accountRef.get();
        }

        @Override
        public void run() {
            // Runs on a NORMAL pool thread; a null calendar API or a null or empty result posts
            // nothing and leaves the current rows in place.
            String accountName = getAccountName();
            if (!TextUtils.isEmpty(accountName)) {
                CalendarApi calendarApi = AlimeiSdk.getCalendarApi(accountName);
                if (calendarApi != null) {
                    List<CalendarModel> calendarModels = calendarApi.queryMainAccountWithShared(accountName, true);
                    loadCalendars(calendarModels);
                }
            }
        }

        /**
         * 将日历模型转换为列表项
         */
        private void loadCalendars(List<CalendarModel> sortedCals) {
            // Builds rows in query order: each non-system calendar becomes an ITEM row, and one
            // shared label is inserted just before the first shared calendar, even if that
            // calendar is a system one routed to the grouped section. System calendars are set
            // aside and appended after all others by buildGroupedItems.
            if (sortedCals != null && !sortedCals.isEmpty()) {
                CalendarMenuView view = getView2();
                String accountName = getAccountName();
                // destroyed is volatile, so a release on the UI thread is seen on this worker
                // thread.
                if (view != null && !TextUtils.isEmpty(accountName) && !view.destroyed) {
                    List<CalendarItem> cachedItems;
                    Context context = view.getContext().getApplicationContext();
                    cachedItems = new ArrayList<CalendarItem>();

                    boolean sharedAccountLabelAdded = false;
                    ArrayList<CalendarModel> sysCalendarModels = new ArrayList<CalendarModel>();
                    for (CalendarModel calendarModel : sortedCals) {
                        CalendarItem item = new CalendarItem();
                        item.id = calendarModel.id;
                        item.accountName = calendarModel.accountName;
                        item.displayName = calendarModel.displayName;
                        item.visible = calendarModel.visible;
                        item.initialVisible = calendarModel.visible;
                        item.shared = calendarModel.sharedAccount;
                        item.itemType = ItemType.ITEM;
                        // A non-shared calendar owned by the loaded account is renamed to the
                        // default-account label; its accountName must be non-null here or equals
                        // throws.
                        if (!calendarModel.sharedAccount
                                && calendarModel.accountName.equals(accountName)) {
                            item.displayName = context.getString(R.string.calendar_default_account_name);
                        }

                        if (calendarModel.sharedAccount && !sharedAccountLabelAdded) {
                            cachedItems.add(createSharedLabel(context));
                            sharedAccountLabelAdded = true;
                        }

                        // The ITEM built above is discarded for system calendars;
                        // buildGroupedItems makes fresh rows with system set to true.
                        if (calendarModel.isSystem) {
                            sysCalendarModels.add(calendarModel);
                        } else {
                            cachedItems.add(item);
                        }
                    }

                    if (!sysCalendarModels.isEmpty()) {
                        buildGroupedItems(sysCalendarModels, cachedItems);
                    }

                    // When system calendars exist, buildGroupedItems has already posted this same
                    // list, so it is posted twice; setItems replaces the contents each time,
                    // giving the same result.
                    postItems(view, cachedItems);
                }
            }
        }

        /**
         * 构建有行分隔线的日历列表
         * @param sysCalendarModels
         * @param cachedItems
         */
        private void buildGroupedItems(List<CalendarModel> sysCalendarModels, List<CalendarItem> cachedItems) {
            // Groups system calendars by their own accountName in a HashMap, then emits per group
            // a DIVIDER row labelled with the account's display name followed by the group's ITEM
            // rows, appended to cachedItems after the non-system rows.
            if (sysCalendarModels != null && !sysCalendarModels.isEmpty()) {
                CalendarMenuView view = getView2();
                String accountName = getAccountName();
                if (view != null && !TextUtils.isEmpty(accountName)) {
                    Context context = view.getContext().getApplicationContext();
                    HashMap<String, List<CalendarItem>> accountItems = new HashMap<String, List<CalendarItem>>();
                    for (CalendarModel model : sysCalendarModels) {
                        String accountName2 = model.accountName;
                        CalendarItem item = new CalendarItem();
                        item.accountName = accountName2;
                        item.displayName = model.displayName;
                        item.id = model.id;
                        item.system = true;
                        item.visible = model.visible;
                        item.initialVisible = model.visible;
                        item.itemType = ItemType.ITEM;
                        List<CalendarItem> calendarItems = accountItems.get(accountName2);

                        if (calendarItems == null) {
                            calendarItems = new ArrayList<CalendarItem>();
                            accountItems.put(accountName2, calendarItems);
                        }

                        calendarItems.add(item);
                    }

                    String otherName = context.getString(R.string.alm_sys_calendar_others);
                    boolean otherAdded = false;
                    ArrayList<Map.Entry<String, List<CalendarItem>>> entries = new ArrayList<Map.Entry<String, List<CalendarItem>>>(accountItems.entrySet());
                    // Sorting only moves groups whose key ends in @gmail.com ahead of the rest;
                    // all other pairs compare equal, so their order stays as HashMap iteration
                    // gave it, since Collections.sort is stable.
                    Collections.sort(entries, accountComparator);
                    for (Map.Entry<String, List<CalendarItem>> entry : entries) {
                        String accountName2 = com.aliyun.calendar.common.account.AccountNameHelper.getDisplayName(context, entry.getKey());
                        // Groups whose display name equals the others string share one header:
                        // only the first adds a DIVIDER, and later ones append their rows without
                        // one, so two such groups yield a single header.
                        if (!otherName.equals(accountName2)) {
                            CalendarItem dividerItem = new CalendarItem();
                            dividerItem.label = accountName2;
                            dividerItem.itemType = ItemType.DIVIDER;
                            cachedItems.add(dividerItem);
                        } else if (!otherAdded) {
                            CalendarItem dividerItem = new CalendarItem();
                            dividerItem.label = accountName2;
                            dividerItem.itemType = ItemType.DIVIDER;
                            cachedItems.add(dividerItem);
                            otherAdded = true;
                        }

                        cachedItems.addAll(entry.getValue());
                    }
                    postItems(view, cachedItems);
                }
            }
        }

        /**
         * 比较用户账号
         */
        private Comparator<Map.Entry<String, List<CalendarItem>>> accountComparator = new Comparator<Map.Entry<String, List<CalendarItem>>>() {
            @Override
            public int compare(Map.Entry<String, List<CalendarItem>> entry1, Map.Entry<String, List<CalendarItem>> entry2) {
                String accountName = entry1.getKey();
                String accoutName2 = entry2.getKey();
                if (accountName.endsWith("@gmail.com")) {
                    return accoutName2.endsWith("@gmail.com") ? 0 : -100;
                } else if (accoutName2.endsWith("@gmail.com")) {
                    return 100;
                }
                return 0;
            }
        };

        /**
         * 创建共享日历标签
         * @param context
         * @return
         */
        private CalendarItem createSharedLabel(Context context) {
            CalendarItem item = new CalendarItem();
            item.label = context.getString(R.string.alm_shared_calendar_label);
            item.itemType = ItemType.LABEL;
            return item;
        }

        /**
         * 在主线程中更新适配器的日历列表
         * @param view
         * @param items
         */
        private void postItems(final CalendarMenuView view, final List<CalendarItem> items) {
            // Checks destroyed on the worker thread, then posts to the UI thread; because release
            // can run between the post and its execution, the runnable also checks that adapter is
            // still set.
            if (!view.destroyed) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null && view.adapter != null) {
                            view.adapter.setItems(items);
                        }
                    }
                });
            }
        }
    }

    /**
     * ListView的视图适配器
     */
    private static class CalendarAdapter extends BaseAdapter {
        private ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();

        /**
         * Copies the given rows into the adapter's own list, so later changes to the caller's list
         * do not show; null or empty input clears the list.
         */
        public void setItems(List<CalendarItem> newItems) {
            items.clear();
            if (newItems != null && !newItems.isEmpty()) {
                items.addAll(newItems);
            }
            notifyDataSetChanged();
        }

        public List<CalendarItem> getItems() {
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
            // Three view types, one per ItemType, so the ListView recycles rows only among views
            // of the same kind.
            return ItemType.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).itemType.ordinal();
        }

        @Override
        public boolean isEnabled(int position) {
            CalendarItem item = items.get(position);
            // Only ITEM rows are enabled, so the ListView does not pass clicks on labels or
            // dividers to itemClickListener.
            return ItemType.ITEM == item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemType itemType = items.get(position).itemType;
            if (convertView != null) {
                // The keyed tag records the row type and is separate from the plain tag holding
                // the view holder; a recycled view of another type is discarded and inflated anew.
                if ((ItemType) convertView.getTag(R.id.adapter_view_tag_key) != itemType) {
                    convertView = null;
                }
            }

            switch (itemType) {
                case LABEL:
                    convertView = getLabelView(position, convertView, parent);
                    break;
                case ITEM:
                    convertView = getItemView(position, convertView, parent);
                    break;
                case DIVIDER:
                    convertView = getDividerView(position, convertView, parent);
                    break;
            }
            convertView.setTag(R.id.adapter_view_tag_key, itemType);
            return convertView;
        }

        private View getLabelView(int position, View convertView, ViewGroup parent) {
            LabelHolder holder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.alm_calendar_menu_label, null);
                holder = new LabelHolder();
                holder.labelView = (TextView) ViewHelper.findView(convertView, R.id.text_view);
                convertView.setTag(holder);
            } else {
                holder = (LabelHolder) convertView.getTag();
            }

            CalendarItem item = items.get(position);
            holder.labelView.setText(item.label);
            return convertView;
        }

        private static class LabelHolder {
            TextView labelView;
        }

        private View getItemView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.cal_menu_list_item, null);
                holder = new ItemHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_view);
                holder.nameView = (TextView) convertView.findViewById(R.id.cal_name);
                holder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            CalendarItem item = items.get(position);
            holder.nameView.setText(item.displayName);
            holder.checkBox.setChecked(item.visible);
            return convertView;
        }

        /**
         * After this, items is null, so the adapter must not be asked for rows again; release
         * drops its reference right after calling it.
         */
        public void clear() {
            if (items != null) {
                items.clear();
                items = null;
            }
        }

        private static class ItemHolder {
            CheckBox checkBox;
            TextView nameView;
            View divider;
        }

        private View getDividerView(int position, View convertView, ViewGroup parent) {
            DividerHolder holder;
            if (convertView == null) {
                holder = new DividerHolder();
                convertView = View.inflate(parent.getContext(), R.layout.alm_cal_account_divider, null);
                holder.headerView = (TextView) convertView.findViewById(R.id.header);
                convertView.setTag(holder);
            } else {
                holder = (DividerHolder) convertView.getTag();
            }

            CalendarItem item = items.get(position);
            holder.headerView.setText(item.label);
            return convertView;
        }

        private static class DividerHolder {
            TextView headerView;
        }
    }

    /**
     * One row of the list: LABEL and DIVIDER rows use only label and itemType, while ITEM rows
     * carry the calendar id, owner account, display name and the visible flag beside its loaded
     * value initialVisible.
     */
    private static class CalendarItem {
        long id;
        String accountName;
        String displayName;
        String label;
        boolean system;
        boolean visible;
        boolean initialVisible;
        boolean shared;
        ItemType itemType;
    }

    /**
     * Toggles the tapped row's visible flag in memory and redraws; nothing is saved until
     * saveCalendarVisibility. Because isEnabled excludes non-ITEM rows, only calendar rows arrive
     * here.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            CalendarItem item = (CalendarItem) adapter.getItem(position);
            if (item != null) {
                item.visible = !item.visible;
                adapter.notifyDataSetChanged();
            }
        }
    };
}

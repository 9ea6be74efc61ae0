/*
 * Shows calendar folders in a side drawer, grouped under account headings, and lets the user
 * switch each folder between shown and hidden. refresh reads every folder from the folder manager,
 * and populateAccounts turns them into heading rows and folder rows in a fixed group order, then
 * passes them to the adapter. A tap only flips the visible flag on the in-memory row. Nothing is
 * stored until saveVisibility compares each row with its model and sends the changed folders
 * through the default account's calendar API. The drawer width is set when the view is built, and
 * updateLayoutWidth sets it again from a configuration.
 */
package com.alibaba.alimei.ui.calendar.library.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.sdk.api.CalendarApi;
import com.alibaba.alimei.sdk.model.calendar.CalendarModel;
import com.alibaba.alimei.ui.calendar.library.calendar.EventColorResolver;

import app.account4.MailFacade;
import app.context2.ArtifactRegistry;
import calendar.data.CalendarFolderManager;
import calendar.data.ColorRes2;
import calendar.data.DimenRes;
import calendar.data.DrawableRes;
import calendar.data.IdRes;
import calendar.data.LayoutRes;
import calendar.data.ResourceIds;
import app.util4.CollectionUtils2;
import foldable.LayoutBreakpoints;
import calendar.tracking.CalendarAnalytics;
import app.util2.ViewUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarMenuView extends FrameLayout {

    private ListView listView;

    private MenuAdapter adapter;

    /**
     * A tap changes only the row and redraws the list. Heading rows return false from isEnabled,
     * so taps are expected only on folder rows.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MenuItem2 item = (MenuItem2) adapter.getItem(position);
            if (item != null) {
                item.visible = !item.visible;
                if (item.visible) {
                    CalendarAnalytics.trackFolderSelect();
                }else {
                    CalendarAnalytics.trackFolderUnselect();
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Used to sort each account group on its own. Heading rows are added after sorting and are
     * never compared.
     */
    private final Comparator<MenuItem2> itemComparator = (lhs, rhs) -> CalendarMenuView.this.compareItems(lhs, rhs);

    public CalendarMenuView(Context context) {
        super(context);
        init(context);
    }

    public CalendarMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setSelector(DrawableRes.menuListSelector);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(listView, layoutParams);

        setBackgroundResource(ColorRes2.menuBackground);

        Resources resources = context.getApplicationContext().getResources();
        int padding = resources.getDimensionPixelSize(DimenRes.menuHorizontalPadding);
        // Only the horizontal padding is replaced. The list's own top and bottom padding is kept.
        listView.setPadding(padding, listView.getPaddingTop(), padding, listView.getPaddingBottom());
        listView.setVerticalScrollBarEnabled(false);

        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // The width is set once here from the current configuration. Callers call
        // updateLayoutWidth again when the configuration changes.
        updateLayoutWidth(getResources().getConfiguration());
    }

    public void refresh() {
        // read all folders
        populateAccounts(CalendarFolderManager.instance.getAllFolders());
    }

    /**
     * Rebuild menu items from a map of account name to its calendars
     *
     * @param accountsMap accounts map
     */
    private void populateAccounts(Map<String, Set<CalendarModel>> accountsMap) {
        // A null or empty map leaves the adapter as it was, so the old rows stay on screen. The
        // remove calls below change the caller's map.
        if (accountsMap != null && !accountsMap.isEmpty()) {

            List<MenuItem2> items = new ArrayList<>();

            // 1. folders of the default account
            String defaultAccount = MailFacade.getAccountApi().getDefaultAccountName();
            // The default account is removed from the map so the loop below does not list it a
            // second time. isSystem is false, so its non-shared folders get the own-calendar name.
            List<MenuItem2> defaultSystemFolders = buildItems(accountsMap.remove(defaultAccount), false);
            if (!CollectionUtils2.isCollectionEmpty(defaultSystemFolders)) {
                Collections.sort(defaultSystemFolders, itemComparator);
                items.add(createLabelItem(defaultAccount));
                items.addAll(defaultSystemFolders);
            }

            // 2. local folders
            List<MenuItem2> localFolders = buildItems(accountsMap.remove("system_local_folder"), true);

            // 3. other folders on another accounts
            for (Map.Entry<String, Set<CalendarModel>> entry : accountsMap.entrySet()) {
                if (entry == null) {
                    continue;
                }
                String account = entry.getKey();
                List<MenuItem2> subFolders = buildItems(entry.getValue(), false);
                if (!CollectionUtils2.isCollectionEmpty(subFolders)) {
                    Collections.sort(subFolders, itemComparator);
                    // An account gets a heading only when it has at least one folder, so no
                    // heading appears without rows under it.
                    items.add(createLabelItem(account));
                    items.addAll(subFolders);
                }
            }

            if (!CollectionUtils2.isCollectionEmpty(localFolders)) {
                Collections.sort(localFolders, itemComparator);
                items.add(createLabelItem(ArtifactRegistry.getContext().getString(ResourceIds.localCalendarLabel)));
                items.addAll(localFolders);
            }

            // Replacing the rows throws away any toggles that were not saved.
            adapter.setItems(items);
        }
    }

    private MenuItem2 createLabelItem(String label) {
        MenuItem2 item = new MenuItem2();
        item.type = ItemType.LABEL;
        item.label = label;
        return item;
    }

    /**
     * Rows with an empty serverId sort after the others. For example, the ids "b", "", "a" sort as
     * "a", "b", "". Rows built by buildItems always have a model, so the null branch is not
     * reached during sorting.
     */
    private static int compareItems(MenuItem2 lhs, MenuItem2 rhs) {
        if (lhs.model == null || rhs.model == null) {
            return 0;
        }
        if (TextUtils.isEmpty(lhs.model.serverId)) {
            return 1;
        }
        if (TextUtils.isEmpty(rhs.model.serverId)) {
            return -1;
        }
        return lhs.model.serverId.compareTo(rhs.model.serverId);
    }

    /**
     * Returns an empty list for null or empty input. With isSystem true every folder keeps its own
     * displayName. Otherwise a non-shared folder shows the own-calendar string; for example, a
     * non-shared folder named "Work" shows that string, while a shared folder keeps its name.
     */
    private List<MenuItem2> buildItems(Set<CalendarModel> folders, boolean isSystem) {
        List<MenuItem2> items = new ArrayList<>();
        if (folders == null || folders.isEmpty()) {
            return items;
        }
        MenuItem2 item;
        for (CalendarModel f : folders) {
            item = new MenuItem2();
            item.model = f;
            item.displayName = f.displayName;

            if (!f.sharedAccount && !isSystem) {
                item.displayName = ArtifactRegistry.getContext().getString(ResourceIds.ownCalendarName);
            }

            // The starting flag is copied from the model, so saveVisibility can find changes by
            // comparing the two.
            item.visible = f.visible;
            item.type = ItemType.ITEM;
            items.add(item);
        }

        return items;
    }

    /**
     * save changed calendar visibility
     */
    public void saveVisibility() {
        ArrayList<CalendarModel> updateFolders = new ArrayList<>();
        for (MenuItem2 item : adapter.getItems()) {
            // A row is sent only when its flag differs from the model's stored flag. Toggling a
            // row twice therefore sends nothing for it.
            if (item.model != null && ItemType.ITEM == item.type && item.visible != item.model.visible) {
                // A new model is built with the folder's identity fields and the new flag. The
                // row's own model is left unchanged.
                CalendarModel f = new CalendarModel();
                f.id = item.model.id;
                f.visible = item.visible;
                f.isSystem = item.model.isSystem;
                f.accountName = item.model.accountName;
                f.displayName = item.model.displayName;

                f.serverId = item.model.serverId;
                f.sharedAccount = item.model.sharedAccount;
                f.parentId = item.model.parentId;

                updateFolders.add(f);
            }
        }
        // Changed folders from every account are sent through the default account's API. The call
        // is skipped when there is no API or when nothing changed.
        CalendarApi api = MailFacade.getCalendarApi(MailFacade.getAccountApi().getDefaultAccountName());
        if (api != null && !updateFolders.isEmpty()) {
            api.updateCalendarVisible(updateFolders, null);
        }
    }

    /**
     * update menu size
     */
    public void updateLayoutWidth(Configuration newConfig) {
        int drawerMenuWidth = getContext().getResources().getDimensionPixelSize(DimenRes.drawerMenuWidth);

        Context context = getContext();

        // On compact width the drawer keeps drawerMenuWidth, unless responsive layout is off or
        // the screen minus the margin is narrower than that width. In either case it fills the
        // screen minus the margin. A null configuration keeps the default width.
        if (LayoutBreakpoints.isCompactWidth(context)) {
            if (newConfig != null) {
                int active = ViewUtils2.getDrawerMinMargin();

                if (!LayoutBreakpoints.isResponsiveLayoutEnabled(context)
                        || (newConfig.screenWidthDp - active) * getResources().getDisplayMetrics().density < drawerMenuWidth) {
                    // The screen width minus the margin, in dp, is turned into pixels and rounded.
                    // For example, screenWidthDp 360, margin 56 and density 3 give 304 × 3 + 0.5,
                    // which is 912 px.
                    drawerMenuWidth = (int) ((newConfig.screenWidthDp - active) * getResources().getDisplayMetrics().density + 0.5f);
                }
            }
        } else {
            drawerMenuWidth = getContext().getResources().getDimensionPixelSize(DimenRes.drawerMenuWidthLarge);
        }
        ViewUtils2.setViewSize(this, drawerMenuWidth, LayoutParams.MATCH_PARENT);
    }

    /**
     * Holds the rows shown in the list. Its constructor is private, so only the enclosing view
     * creates it.
     */
    public static class MenuAdapter extends BaseAdapter {

        private ArrayList<MenuItem2> items;

        private MenuAdapter() {
            items = new ArrayList<>();
        }

        /**
         * The rows are copied into the adapter's own list, and null clears it. The list is redrawn
         * in every case.
         */
        public void setItems(List<MenuItem2> items) {
            this.items.clear();
            if (items != null && !items.isEmpty()) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        /**
         * Returns the adapter's live list, not a copy.
         */
        public List<MenuItem2> getItems() {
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
            // There is one view type per enum value, and getItemViewType uses the ordinal, so the
            // two stay in step.
            return ItemType.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type.ordinal();
        }

        @Override
        public boolean isEnabled(int position) {
            MenuItem2 item = items.get(position);
            return ItemType.ITEM == item.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemType type = items.get(position).type;
            // Recycled views carry their row type under a keyed tag. A view of the wrong type is
            // dropped, so a heading layout is never bound as a folder row. The plain tag holds the
            // view holder instead.
            if (convertView != null) {
                Object tagObj = convertView.getTag(IdRes.itemTypeTag);
                if (tagObj != type) {
                    convertView = null;
                }
            }
            switch (type) {
                case LABEL:
                    convertView = bindLabelView(position, convertView, parent);
                    break;

                case ITEM:
                    convertView = bindItemView(position, convertView, parent);
                    break;

                default:
                    break;
            }
            convertView.setTag(IdRes.itemTypeTag, type);
            return convertView;
        }

        private View bindLabelView(int position, View convertView, ViewGroup parent) {
            LabelViewHolder h;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), LayoutRes.menuLabelItem, null);
                h = new LabelViewHolder();
                h.labelView = (TextView) ViewUtils2.findView(convertView, IdRes.labelText);
                convertView.setTag(h);

            } else {
                h = (LabelViewHolder) convertView.getTag();
            }

            MenuItem2 item = items.get(position);
            h.labelView.setText(item.label);
            return convertView;
        }

        /**
         * Inflates the folder layout or reuses the holder stored on a recycled view, then fills in
         * the name and a status text that depends on visibility.
         */
        private View bindItemView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder h;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), LayoutRes.menuCalendarItem, null);
                h = new ItemViewHolder();
                h.statusView = (TextView) convertView.findViewById(IdRes.calendarStatus);
                h.nameView = (TextView) convertView.findViewById(IdRes.calendarName);
                convertView.setTag(h);

            } else {
                h = (ItemViewHolder) convertView.getTag();
            }

            MenuItem2 item = items.get(position);
            h.nameView.setText(item.displayName);
            if (item.visible) {
                h.statusView.setText(ResourceIds.visibleStatus);
            } else {
                h.statusView.setText(ResourceIds.hiddenStatus);
            }

            // The status color comes from the folder's id, account, shared flag and system flag.
            // Folder rows always have a model set by buildItems.
            h.statusView.setTextColor(EventColorResolver.resolveColor(item.model.id, item.model.accountName, item.model.sharedAccount, item.model.isSystem));
            return convertView;
        }

        private static class LabelViewHolder {
            TextView labelView;
        }

        private static class ItemViewHolder {
            private TextView statusView, nameView;
        }
    }

    /**
     * Heading rows use only type and label. Folder rows use displayName, visible and model.
     */
    private static class MenuItem2 {
        ItemType type;
        boolean visible;
        String label;
        String displayName;
        CalendarModel model;
    }

    private enum ItemType {
        LABEL, ITEM;
    }
}

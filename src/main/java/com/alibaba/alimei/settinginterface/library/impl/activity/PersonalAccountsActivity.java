/*
 * Shows the accounts returned by the account API, leaving out common accounts, and opens the login
 * history of the account that is tapped. onCreate sets the layout, then sets up the action bar,
 * builds the list and its AccountListAdapter, binds the item click listener, and finally starts
 * the asynchronous account query. The click listener and the query callback both rely on
 * initListView having already assigned listView and adapter. Query results, or null on failure,
 * are filtered in showAccounts and handed to the adapter, which picks a row factory for each item
 * by its type. Most methods first check the static $ipChange hook and, when it supports that
 * method's key, forward the call to it and skip their own body.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.mail.base.component.listview.CommonListView;
import com.alibaba.mail.base.widget.SettingItemView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;
import app.adapter.MultiTypeAdapter;
import app.log4.Logger2;
import app.res2.DrawableIds;
import app.res2.LayoutIds;
import app.res2.MailSettingsNavigator;
import app.res2.ResourceIds;
import app.res2.StringIds;
import app.res2.ViewIds;
import app.util4.CollectionUtils2;

import app.adapter.holder.ViewHolder;
import app.adapter.creator.ItemCreator;

import java.util.ArrayList;
import java.util.List;

public class PersonalAccountsActivity extends BaseSettingActivity {

    /**
     * Shared hook for this class. When AndroidInstantRuntime.support accepts it for a method key,
     * the method's arguments go to ipc$dispatch and the local code does not run.
     */
    private static transient IpChange $ipChange;

    /**
     * Both fields are assigned in initListView. onAccountClicked and showAccounts dereference
     * them, so they must not run before it.
     */
    private AccountListAdapter adapter;
    private CommonListView listView;

    /**
     * Maps a tapped list position to an adapter item and opens the login history for that account.
     * Rows that are not a UserAccountModel, such as footer strings, are ignored.
     */
    private void onAccountClicked(
        final AdapterView parent,
        final View view,
        int position,
        final long id) {
        // ListView positions count header views, but the adapter indexes only its own items, so
        // the headers are subtracted. For example, with one header a tap at position 3 reads
        // adapter item 2.
        int headerCount = listView.getHeaderViewsCount();

        Object item = adapter.getItem(position - headerCount);
        // instanceof is also false for null, so a missing item returns here as well.
        if (!(item instanceof UserAccountModel)) {
            return;
        }

        UserAccountModel account = (UserAccountModel) item;
        MailSettingsNavigator.openLoginHistory(this, account.accountName);
    }

    /**
     * The left button goes to onBackClicked, which behaves like the system back key.
     */
    private void initActionBar() {
         final IpChange $ipChange = PersonalAccountsActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,"1705154203"))
         {
           $ipChange.ipc$dispatch("1705154203",
            new Object[]{this});
           return;
         }
        setLeftButton(StringIds.back);
        setTitle(StringIds.personalAccountsTitle);
        setLeftClickListener(v -> onBackClicked(v));
    }

    /**
     * Rebuilds the adapter's whole item list from a query result. A null or empty result sends an
     * empty list to the adapter.
     */
    private void showAccounts(List<UserAccountModel> accounts) {
         final IpChange $ipChange = PersonalAccountsActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,
            "-84720074")) {
           $ipChange.ipc$dispatch("-84720074",
            new Object[]{this,accounts});
           return;
         }

        List<Object> items = new ArrayList<Object>();
        if (!CollectionUtils2.isCollectionEmpty(accounts)) {
            for (UserAccountModel account : accounts) {
                // Null entries and common accounts are skipped. The remaining accounts keep the
                // order of the source list.
                if (account == null || account.isCommonAccount()) {
                    continue;
                }

                items.add(account);
            }
        }

        // Items are stored as Object so that the multi-type adapter can choose a view type for
        // each entry through getItemType.
        adapter.setItems(items);
    }

    /**
     * Asks the account API for all accounts. Both the success and the failure path of the callback
     * end in showAccounts.
     */
    private void loadAccounts() {
         final IpChange $ipChange = PersonalAccountsActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,
            "-337114264")) {
           $ipChange.ipc$dispatch("-337114264",
            new Object[]{this});
           return;
         }

        AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
        // With no account API there is nothing to show, so the screen finishes itself and logs the
        // reason before returning.
        if (accountApi == null) {
            finish();
            Logger2.verbose("PersonalAccountsActivity",
                "initData fail for accountApi is null");
            return;
        }

        // The anonymous callback has its own static $ipChange hook, separate from the activity's.
        accountApi.queryAllAccounts(new Callback2<List<UserAccountModel>>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(List<UserAccountModel> result) {
                 final IpChange change = $ipChange;
                 if (AndroidInstantRuntime.support(change,
                    "-1371183454")) {
                   change.ipc$dispatch("-1371183454",
                    new Object[]{this,result});
                   return;
                 }

                showAccounts(result);
            }

            @Override
            public void onException(AlimeiSdkException e) {
                 final IpChange change = $ipChange;
                 if (AndroidInstantRuntime.support(change,
                    "-1184535672")) {
                   change.ipc$dispatch("-1184535672",
                    new Object[]{this,e});
                   return;
                 }

                Logger2.error("PersonalAccountsActivity",
                    "queryAllAccounts fail", e);
                // On failure the list is given an empty list rather than keeping its earlier
                // items.
                showAccounts(null);
            }
        });
    }

    /**
     * Must run before bindItemClickListener and loadAccounts, because both use listView or
     * adapter. Pull-to-refresh and the footer of CommonListView are turned off, and the list is
     * filled only by loadAccounts.
     */
    private void initListView() {
         final IpChange $ipChange = PersonalAccountsActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,
            "-1326081395")) {
           $ipChange.ipc$dispatch("-1326081395",
            new Object[]{this});
           return;
         }

        listView=(CommonListView)retrieveView(ViewIds.accountList);
        adapter=new AccountListAdapter(this);
        listView.setAdapter(adapter);
        listView.setRefreshEnabled(false);
        listView.setFooterEnabled(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
         final IpChange $ipChange = PersonalAccountsActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,
            "1633515661")) {
           $ipChange.ipc$dispatch("1633515661",
            new Object[]{this,savedInstanceState});
           return;
         }

        // setContentView must come before the view lookups in initListView. loadAccounts runs
        // last, so its callback finds the adapter already in place.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.personalAccountsActivity);
        initActionBar();
        initListView();
        bindItemClickListener();
        loadAccounts();
    }

    private void bindItemClickListener() {
         final IpChange $ipChange = PersonalAccountsActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,
            "-718705762")) {
           $ipChange.ipc$dispatch("-718705762",
            new Object[]{this});
           return;
         }

        listView.setOnItemClickListener((parent, view, position, id) -> onAccountClicked(parent, view, position, id));
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Uses two view types. Type 0 is for UserAccountModel rows built by AccountItemFactory; type 1
     * is for any other item, built by FooterItemFactory.
     */
    public class AccountListAdapter extends MultiTypeAdapter<Object> {

        private static transient IpChange $ipChange;

        public AccountListAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemType(Object data) {
             final IpChange $ipChange = AccountListAdapter.$ipChange;
             if (AndroidInstantRuntime.support($ipChange,
                "61588905")) {
               return (Integer) $ipChange.ipc$dispatch("61588905",
                new Object[]{this,data});
             }

            // For example, an account model maps to 0, and a String or null maps to 1.
            if (data instanceof UserAccountModel) {
                return 0;
            } else {
                return 1;
            }

        }

        @Override
        public int getViewTypeCount() {
             final IpChange $ipChange = AccountListAdapter.$ipChange;
             if (AndroidInstantRuntime.support($ipChange,
                "437239201")) {
               return (Integer) $ipChange.ipc$dispatch("437239201",
                new Object[]{this});
             }

            // ListView recycles rows per view type, so this count must cover every value
            // getItemType can return, here 0 and 1.
            return 2;
        }

        @Override
        protected ItemCreator createCreator(int viewType) {
             final IpChange $ipChange = AccountListAdapter.$ipChange;
             if (AndroidInstantRuntime.support($ipChange,
                "-29817166")) {
               return (ItemCreator)$ipChange.ipc$dispatch("-29817166",
                new Object[]{this,viewType});
             }

            // Any view type other than 0 falls through to the footer factory.
            if (0 == viewType) {
                return new AccountItemFactory();
            }

            return new FooterItemFactory();
        }
    }

    /**
     * Supplies the footerItem layout id and returns no custom view from createView. bind writes
     * the string item into the footerText view.
     */
    public class FooterItemFactory implements ItemCreator<String> {

        private static transient IpChange $ipChange;

        private FooterItemFactory() {}

        @Override
        public int getLayoutId() {
             final IpChange $ipChange = FooterItemFactory.$ipChange;
             if (AndroidInstantRuntime.support($ipChange,
                "772576208")) {
               return (Integer) $ipChange.ipc$dispatch("772576208",
                new Object[]{this});
             }

            return LayoutIds.footerItem;
        }

        @Override
        public View createView(Context context) {
             final IpChange $ipChange = FooterItemFactory.$ipChange;
             if (AndroidInstantRuntime.support($ipChange,
                "673196341")) {
               return (View)$ipChange.ipc$dispatch("673196341",
                new Object[]{this,context});
             }

            return null;
        }

        @Override
        public void bind(ViewHolder holder, String data, Object... objects) {
             final IpChange $ipChange = FooterItemFactory.$ipChange;
             if (AndroidInstantRuntime.support($ipChange,
                "-1013676465")) {
               $ipChange.ipc$dispatch("-1013676465",
                new Object[]{this,holder, data, objects});
               return;
             }

            holder.setText(ViewIds.footerText, data);
        }
    }

    /**
     * Creates each account row as a SettingItemView in createView, while getLayoutId returns 0.
     * bind sets the row's title to the account name.
     */
    public class AccountItemFactory implements ItemCreator<UserAccountModel> {

        private static transient IpChange $ipChange;

        private AccountItemFactory() {}

        @Override
        public int getLayoutId() {
             final IpChange $ipChange = AccountItemFactory.$ipChange;
             if (AndroidInstantRuntime.support($ipChange,
                "-1768461628")) {
               return (Integer) $ipChange.ipc$dispatch("-1768461628",
                new Object[]{this});
             }

            return 0;
        }

        @Override
        public View createView(Context context) {
             final IpChange $ipChange = AccountItemFactory.$ipChange;
             if (AndroidInstantRuntime.support($ipChange,
                "-835973439")) {
               return (View)$ipChange.ipc$dispatch("-835973439",
                new Object[]{this,context});
             }

            View view = new SettingItemView(context);
            // The row itself is made non-clickable so that taps reach the ListView's item click
            // listener and therefore onAccountClicked.
            view.setClickable(false);
            view.setBackgroundResource(DrawableIds.itemBackground);
            // Only the left padding is replaced, with the itemPaddingStart dimension in pixels.
            // The top, right and bottom padding keep the view's current values.
            int paddingStart = context.getResources().getDimensionPixelSize(ResourceIds.itemPaddingStart);
            view.setPadding(paddingStart, view.getPaddingTop(),
                view.getPaddingRight(), view.getPaddingBottom());
            return view;
        }

        @Override
        public void bind(ViewHolder holder, UserAccountModel data, Object... objects) {
             final IpChange $ipChange = AccountItemFactory.$ipChange;
             if (AndroidInstantRuntime.support($ipChange,
                "-2051167467")) {
               $ipChange.ipc$dispatch("-2051167467",
                new Object[]{this,holder, data, objects});
               return;
             }

            // The cast depends on type-0 rows coming from this factory's createView, which builds
            // a SettingItemView.
            SettingItemView view = (SettingItemView) holder.getItemView();
            view.setTitle(data.accountName);
        }
    }

}

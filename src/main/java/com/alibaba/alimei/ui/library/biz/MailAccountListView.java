package com.alibaba.alimei.ui.library.biz;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.util.MailUtils;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;

import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.displayer.AccountDisplayer;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.displayer.SimpleDisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.model.NewMailNumModel;
import com.alibaba.alimei.ui.library.LibraryColor;
import com.alibaba.alimei.ui.library.LibraryDrawable;
import com.alibaba.alimei.ui.library.LibraryId;
import com.alibaba.alimei.ui.library.LibraryString;
import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.alibaba.alimei.ui.library.adapter.AccountListAdapter;
import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.SingletonHolder;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.ui.longclick.ItemLongClickHandler;

import app.log4.Logger2;

import app.account4.AlimeiSdkProxy;

import app.bodyscale.MailTracker;

import app.util4.CollectionUtils2;
import app.util4.StringUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MailAccountListView extends FrameLayout implements AdapterView.OnItemClickListener {
    private static transient IpChange $ipChange;
    private AccountListAdapter adapter;
    private AccountListCallback callback;
    private String currentAccountName;
    // Bumped on every switch or detach so that stale setCurrentAccount callbacks are ignored.
    private volatile long generation;
    private AccountDisplayer displayer;
    private ListView listView;
    private DisplayerObserver displayerObserver = new SimpleDisplayerObserver() {
        private static transient IpChange $ipChange;

        private void loadAccountsFromDisplayer() {
            IpChange ipChange2 = $ipChange;
            if (AndroidInstantRuntime.support(ipChange2, "201613181")) {
                ipChange2.ipc$dispatch("201613181", new Object[]{this});
                return;
            }
            // The list is rebuilt in full from the displayer's current data, both on a change and
            // on a finished load.
            refreshAccounts(displayer.getAllDatas());
        }

        @Override
        public void onDataChanged() {
            IpChange ipChange2 = $ipChange;
            if (AndroidInstantRuntime.support(ipChange2, "165186773")) {
                ipChange2.ipc$dispatch("165186773", new Object[]{this});
                return;
            }
            super.onDataChanged();
            loadAccountsFromDisplayer();
        }

        @Override
        public void onLoadError(@Nullable AlimeiSdkException e) {
            IpChange ipChange2 = $ipChange;
            if (AndroidInstantRuntime.support(ipChange2, "-517190288")) {
                ipChange2.ipc$dispatch("-517190288", new Object[]{this, e});
                return;
            }
            super.onLoadError(e);
            // A load error is only logged, and the rows shown before stay unchanged.
            Logger2.error("MailAccountListView", "load accounts from AccountDisplayer onLoadError: ", e);
        }

        @Override
        public void onLoadSuccess() {
            IpChange ipChange2 = $ipChange;
            if (AndroidInstantRuntime.support(ipChange2, "-1547635870")) {
                ipChange2.ipc$dispatch("-1547635870", new Object[]{this});
                return;
            }
            super.onLoadSuccess();
            loadAccountsFromDisplayer();
        }
    };
    private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickHandler() {
        private static transient IpChange $ipChange;

        @Override
        @Nullable
        public CharSequence getLabel(int i) {
            IpChange ipChange2 = $ipChange;
            if (AndroidInstantRuntime.support(ipChange2, "-527846763")) {
                return (CharSequence) ipChange2.ipc$dispatch("-527846763", new Object[]{this, Integer.valueOf(i)});
            }
            Object item = adapter.getItem(i);
            // Header and add-account rows get no label, and the long-click tracker fires only for
            // account rows.
            if (!(item instanceof UserAccountModel)) {
                return null;
            }
            MailTracker.onFolderListAccountLongClick();
            return ((UserAccountModel) item).accountName;
        }
    };

    public MailAccountListView(@NonNull Context context) {
        this(context, null);
    }

    private void refreshAccounts(List<UserAccountModel> list) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-1274097492")) {
            ipChange2.ipc$dispatch("-1274097492", new Object[]{this, list});
            return;
        }
        // Row order is the header string, then the accounts, then a SingletonHolder as the
        // add-account row when accounts may be added. Two accounts with adding allowed give 4
        // rows: header, A, B, holder. A null or empty list gives just the header, plus the holder
        // if adding is allowed.
        ArrayList<Object> arrayList = new ArrayList<>();
        arrayList.add(getResources().getString(LibraryString.accountListHeader));
        if (!CollectionUtils2.isCollectionEmpty(list)) {
            arrayList.addAll(list);
        }
        if (BaseComponent.getService().canAddAccount()) {
            arrayList.add(new SingletonHolder());
        }
        adapter.setItems(arrayList);
    }

    private void initListView(Context context) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-742985934")) {
            ipChange2.ipc$dispatch("-742985934", new Object[]{this, context});
            return;
        }
        ListView listView2 = new ListView(context);
        listView2.setId(LibraryId.accountList);
        listView2.setDivider(null);
        listView2.setSelector(LibraryDrawable.accountListSelector);
        listView2.setHorizontalScrollBarEnabled(false);
        listView2.setCacheColorHint(context.getResources().getColor(LibraryColor.accountListCacheColor));
        listView2.setVerticalScrollBarEnabled(false);
        listView2.setClickable(true);
        listView2.setLongClickable(true);
        // At most one account row is checked at a time.
        listView2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView = listView2;
        // -1 is MATCH_PARENT in both directions, so the list fills this FrameLayout.
        addView(listView2, -1, -1);
    }

    private void init(Context context) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-708084607")) {
            ipChange2.ipc$dispatch("-708084607", new Object[]{this, context});
            return;
        }
        // The order matters: initAdapter calls setAdapter on listView, so the list must exist
        // first. bindListeners likewise needs both the list and the adapter.
        initListView(context);
        initAdapter(context);
        bindListeners();
    }

    private void initAdapter(Context context) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-916605365")) {
            ipChange2.ipc$dispatch("-916605365", new Object[]{this, context});
            return;
        }
        adapter = new AccountListAdapter(context, this, this.itemLongClickListener);
        this.listView.setAdapter(this.adapter);
        // The current name is read before the first load, so a setCurrentAccount call for the same
        // account is skipped from the start.
        this.currentAccountName = AlimeiSdkProxy.getAccountApi().getCurrentAccountName();
        this.displayer = FrameworkFacade.getAccountDisplayer();
        // The observer is registered before forceReload so the reload's onLoadSuccess reaches
        // refreshAccounts and fills the list.
        this.displayer.registerObserver(this.displayerObserver);
        this.displayer.forceReload();
    }

    private void bindListeners() {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "202718675")) {
            ipChange2.ipc$dispatch("202718675", new Object[]{this});
            return;
        }
        this.listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new ItemLongClickHandler() {
            private static transient IpChange $ipChange;

            @Override
            @Nullable
            public CharSequence getLabel(int i) {
                IpChange ipChange2 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange2, "-198081002")) {
                    return (CharSequence) ipChange2.ipc$dispatch("-198081002", new Object[]{this, Integer.valueOf(i)});
                }
                Object item = adapter.getItem(i);
                // Header and add-account rows get no label, and the long-click tracker fires only
                // for account rows.
                if (!(item instanceof UserAccountModel)) {
                    return null;
                }
                MailTracker.onFolderListAccountLongClick();
                return ((UserAccountModel) item).accountName;
            }
        });
    }

    public void detach() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-60263111")) {
            ipChange.ipc$dispatch("-60263111", new Object[]{this});
            return;
        }
        // Bumping the generation makes every pending setCurrentAccount callback a no-op. Clearing
        // the callback and unregistering the observer stop further UI calls into a detached view.
        this.generation++;
        this.callback = null;
        displayer.unregisterObserver(displayerObserver);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1500871024")) {
            ipChange2.ipc$dispatch("1500871024", new Object[]{this, adapterView, view, Integer.valueOf(i), Long.valueOf(j)});
            return;
        }
        // The row type decides the action. A SingletonHolder opens the login page, an account
        // forces a switch, and anything else, the header string, opens the account sort page.
        Object item = adapter.getItem(i);
        if (!(item instanceof SingletonHolder)) {
            if (item instanceof UserAccountModel) {
                UserAccountModel userAccountModel = (UserAccountModel) item;
                Logger2.verbose("MailAccountListView", "[onItemClick] accountName: " + userAccountModel.accountName);
                MailTracker.onFolderListAccountSwitch();
                AccountListCallback accountListCallback = callback;
                if (accountListCallback != null) {
                    // onItemClicked fires before the switch starts, while onAccountSwitched comes
                    // later and only if the switch succeeds.
                    accountListCallback.onItemClicked(view);
                }
                switchAccount(userAccountModel.accountName, true);
                return;
            }
            Logger2.verbose("MailAccountListView", "[onItemClick] obj type not accountModel, obj: " + item);
            AliMailInterface.getInterfaceImpl().nav2MailAccountSortPage(getContext());
            return;
        }
        Logger2.warn("MailAccountListView", "[onItemClick] position: " + i + ", obj: " + item);
        AccountListCallback accountListCallback2 = callback;
        if (accountListCallback2 != null) {
            accountListCallback2.onItemClicked(view);
        }
        MailTracker.onFolderListAddAccount();
        MailPageRouter.openLoginPage(getContext());
    }

    public void refresh() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-158351058")) {
            ipChange.ipc$dispatch("-158351058", new Object[]{this});
            return;
        }
        // This only redraws the current rows and does not reload accounts from the displayer.
        adapter.notifyDataSetChanged();
    }

    public void setCurrentAccount(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2097763143")) {
            ipChange.ipc$dispatch("2097763143", new Object[]{this, str});
            return;
        }
        switchAccount(str, false);
    }

    public void switchAccount(final String str, boolean z) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "606193773")) {
            ipChange.ipc$dispatch("606193773", new Object[]{this, str, Boolean.valueOf(z)});
            return;
        }
        if (TextUtils.isEmpty(str)) {
            Logger2.verbose("MailAccountListView", "setCurrentAccount fail for accountName is null");
        } else if (z || !TextUtils.equals(str, currentAccountName)) {
            Logger2.warn("MailAccountListView", StringUtils2.concatObjects("setCurrentAccount: ", str, ", mCurrentAccountName: ", currentAccountName, ", force: ", Boolean.valueOf(z)));
            AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
            // If there is no AccountApi, the method returns before currentAccountName or
            // generation change, so the previous state stays intact.
            if (accountApi == null) {
                Logger2.verbose("MailAccountListView", "setCurrentAccount fail for accountApi is null");
                return;
            }
            // currentAccountName is set before the async call, so a repeat request for the same
            // name is skipped while this one is still pending. The generation captured right after
            // it marks this request as the newest one.
            currentAccountName = str;
            this.generation++;
            final long j = this.generation;
            accountApi.setCurrentAccount(str, new Callback2<Callback2.Singleton>() {
                private static transient IpChange $ipChange;

                @Override
                public void onException(AlimeiSdkException exception) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "605683802")) {
                        ipChange.ipc$dispatch("605683802", new Object[]{this, exception});
                        return;
                    }
                    Logger2.error("MailAccountListView", "setCurrentAccount exception", exception);
                    // The name is rolled back to the SDK's current account only if no later switch
                    // or detach has bumped the generation and the name is still this request's.
                    // For example, switch to A (generation 5) and then to B (generation 6): a late
                    // failure for A sees 5 != 6 and leaves B in place.
                    if (j == generation && TextUtils.equals(str, currentAccountName)) {
                        currentAccountName = MailUtils.getCurrentAccountName2();
                    }
                }

                @Override
                public void onSuccess(Callback2.Singleton v) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-1741646836")) {
                        ipChange.ipc$dispatch("-1741646836", new Object[]{this, v});
                    } else if (j != generation || !TextUtils.equals(str, currentAccountName) || callback == null) {
                    } else {
                        callback.onAccountSwitched(str);
                    }
                }
            });
        } else {
            Logger2.verbose("MailAccountListView", StringUtils2.concat("setCurrentAccount fail accountName: ", str, ", mCurrentAccountName: ", currentAccountName));
        }
    }

    public void updateUnreadNum(Map<String, NewMailNumModel> map) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "942360302")) {
            ipChange2.ipc$dispatch("942360302", new Object[]{this, map});
            return;
        }
        // Unread counts are keyed by account name as the adapter expects. The rows themselves are
        // left unchanged.
        adapter.setUnreadCounts(map);
    }

    public void setCallback(AccountListCallback accountListCallback) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-641311877")) {
            ipChange2.ipc$dispatch("-641311877", new Object[]{this, accountListCallback});
            return;
        }
        this.callback = accountListCallback;
    }

    public MailAccountListView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public MailAccountListView(@NonNull Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init(context);
    }

    /**
     * onAccountSwitched is called only for the newest switch that succeeded while the view was
     * still attached.
     */
    interface AccountListCallback {
        public void onAccountSwitched(String str);

        public void onItemClicked(View view);
    }
}

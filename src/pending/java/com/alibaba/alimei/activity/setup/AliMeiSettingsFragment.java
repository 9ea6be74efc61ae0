/*
 * Fragment for the "more" tab: a list headed by the user's avatar, name and address, followed by
 * H5 app entries for the default account. Loading is chained: the H5 API returns the account's app
 * list, which is passed through H5Helper.requestAppList for the adapter, while a second call
 * fetches badge counts keyed by appOuterId that are written into each model's param2. Pushed badge
 * updates arrive through an event-center listener registered in onCreate and removed in onDestroy.
 * Callbacks hold the fragment weakly and check the destroyed flag or isActive before touching the
 * adapter or views.
 */
package com.alibaba.alimei.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.activity.ActivityManagerHolder;
import com.alibaba.alimei.activity.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.activity.HomeActivity;
import com.alibaba.alimei.activity.actionbar.ITitleBar;
import com.alibaba.alimei.activity.contacts.ContactOfMyInfoActivity;
import com.alibaba.alimei.activity.setup.settings.BaseModeDemoActivity;
import com.alibaba.alimei.adapter.H5ListAdapter;
import com.alibaba.alimei.base.util.LocaleUtils;
import com.alibaba.alimei.base.util.Logger2;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.h5.H5Helper;
import com.alibaba.alimei.mail.fragment.HomeFragment;
import com.alibaba.alimei.note.NoteActivity;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.api.H5Api;
import com.alibaba.alimei.sdk.displayer.name.DisplayNameListener;
import com.alibaba.alimei.sdk.displayer.name.IDisplayNameCache;
import com.alibaba.alimei.sdk.model.h5.H5Model;
import com.alibaba.alimei.sdk.push.data.H5Data;
import com.alibaba.alimei.space.model.SpacePermissionModel;
import com.alibaba.alimei.usertrack.ActionTracker;
import com.alibaba.alimei.usertrack.SpmConstants;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.cloudmail.R;
import com.alibaba.space.activity.NormalDirActivity;
import com.alipay.android.nebulaapp.H5Item;
import com.alipay.android.nebulaapp.H5Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AliMeiSettingsFragment extends AbsBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ITitleBar {

    /**
     * Set at the end of onDestroy; the asynchronous list and badge callbacks check it before
     * updating the adapter.
     */
    private boolean destroyed;

    private AvatarImageView avatarView;

    private TextView nameView;

    private TextView addressView;

    private ListView listView;

    private H5ListAdapter adapter;

    /**
     * Default account read once in onCreate; every H5 lookup, the header and the space entry use
     * its accountName.
     */
    private UserAccountModel account = null;

    private TextView titleView;

    private ImageView iconView;

    /**
     * Menu views for the host title bar; initTitleBar creates the list empty and this class adds
     * nothing to it.
     */
    private List<View> headerViews;

    private EventListener eventListener;

    /**
     * Set from outside through setPendingRefresh; onResume consumes it to reload the app list
     * once.
     */
    private boolean pendingRefresh;

    /**
     * Inflates the title-bar layout only to take the icon and title views from it; the inflated
     * root is not kept, and its search button is hidden.
     */
    private void initTitleBar() {
        View titleBarView = getActivity().getLayoutInflater().inflate(R.layout.alm_contact_titlebar, null);

        iconView = (ImageView) titleBarView.findViewById(R.id.iconView);
        iconView.setImageDrawable(getResources().getDrawable(R.drawable.alm_mine_normal));
        titleView = (TextView) titleBarView.findViewById(R.id.title);
        titleView.setText(getString(R.string.more_label));

        headerViews = new ArrayList<View>();
        ImageView searchImg = (ImageView) titleBarView.findViewById(R.id.search_btn);
        searchImg.setVisibility(View.GONE);
    }

    @Override
    public View getLeftView() {
        // Lazy: the first getter the host calls builds all three title-bar fields in one
        // inflation.
        if (iconView == null) {
            initTitleBar();
        }
        return iconView;
    }

    @Override
    public View getTitleView() {
        if (titleView == null) {
            initTitleBar();
        }
        return titleView;
    }

    @Override
    public List<View> getMenuViews() {
        if (headerViews == null) {
            initTitleBar();
        }
        return headerViews;
    }

    @Override
    public View getRightView() {
        return null;
    }

    @Override
    public View getCustomView() {
        return null;
    }


    @Override
    public void reset() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Links this fragment to the HomeFragment only when hosted by HomeActivity and that
        // fragment exists.
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            HomeFragment homeFragment = ((HomeActivity) getActivity()).getHomeFragment();
            DebugLog.debug("MineActivity", " AlimeiSettingsFragment onAttach check activity");
            if (homeFragment != null) {
                homeFragment.setSettingsFragment(this);
                DebugLog.info("MineActivity", " AlimeiSettingsFragment onAttach reset listener");
            }
        }
    }


    /**
     * outState is not read; the method only repeats the HomeFragment link made in onAttach.
     */
    public void restoreHomeListener(Bundle outState) {
        FragmentActivity attachActivity = getActivity();
        if (attachActivity != null && attachActivity instanceof HomeActivity) {
            HomeFragment homeFragment = ((HomeActivity) attachActivity).getHomeFragment();
            DebugLog.debug("MineActivity", " AlimeiSettingsFragment restoreInstanceState check activity");
            if (homeFragment != null) {
                homeFragment.setSettingsFragment(this);
                DebugLog.info("MineActivity", " AlimeiSettingsFragment restoreInstanceState reset listener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, since initViews calls loadAppList, which reads
        // account.accountName.
        this.account = AlimeiSdk.getAccountApi().getDefaultUserAccount();
        eventListener = new H5PushListener(this);
        // Subscribes to the mail_h5 topic; H5PushListener applies pushed badge values to the list
        // currently in the adapter.
        AlimeiSdk.getEventCenter().registerEventListener(eventListener, "mail_h5");
    }

    public void reloadH5Data() {
        loadAppList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_activity_fragment, null);
        initViews(view);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include header rows, so the header count is subtracted: with one
        // header, position 3 maps to adapter item 2. The header itself gives index -1; if the
        // lookup throws, model stays null and the click is ignored.
        int headerViewsCount = listView.getHeaderViewsCount();
        H5Model model = null;
        try {
            model = adapter.getItem(position - headerViewsCount);
        } catch (Throwable e) {
            // Ignore;
        }

        if (model != null) {
            // type picks the action: 2048 opens the H5 item in extendObj, 1024 opens pageUrl, 4096
            // notes, 32768 the user's space root, 8192 the inbox mode demo, 16384 settings; other
            // types do nothing.
            int groupId = model.type;
            // The host is cast to BaseUserTrackFragmentActivity so the SPM URL can be set before
            // each tracked click.
            BaseUserTrackFragmentActivity activity = (BaseUserTrackFragmentActivity) getActivity();
            switch (groupId) {
                case 2048:
                    activity.setSpmUrl(SpmConstants.MINE_H5_APP);
                    ActionTracker.trackClick(SpmConstants.MINE_H5_APP);
                    H5Item item = (H5Item) model.extendObj;
                    H5Utils.launchSinglePage(getActivity(), item);
                    break;

                case 1024:
                    H5Utils.launchSinglePage(getActivity(), model.pageUrl);
                    break;

                case 4096:
                    activity.setSpmUrl(SpmConstants.MINE_NOTE);
                    ActionTracker.trackClick(SpmConstants.MINE_NOTE);
                    NoteActivity.launch(getActivity());
                    break;

                case 32768:
                    NormalDirActivity.start(getActivity(), account.accountName, null,  "/#user/",
                            SpacePermissionModel.newAllRightsModel());
                    break;

                case 8192:
                    activity.setSpmUrl(SpmConstants.MINE_INBOX_MODE);
                    ActionTracker.trackClick(SpmConstants.MINE_INBOX_MODE);
                    startActivity(new Intent(getActivity(), BaseModeDemoActivity.class));
                    break;

                case 16384:
                    activity.setSpmUrl(SpmConstants.MINE_SETTINGS);
                    ActionTracker.trackClick(SpmConstants.MINE_SETTINGS);
                    AliMeiSettings.start4(getActivity());
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering first stops push events reaching a fragment being torn down; destroyed
            // is set last, so if an earlier step throws it stays false and the error is only
            // logged.
            AlimeiSdk.getEventCenter().unregisterEventListener(eventListener);
            ActivityManagerHolder.getInstance().removeActivity(getActivity());
            super.onDestroy();
            destroyed = true;
        } catch (Throwable tr) {
            tr.fillInStackTrace();
            Logger2.error("MineActivity", "MineActivity onDestory tr = ", tr);
        }
    }

    /**
     * Returns the cached translated name when translation is on and one exists. Otherwise it
     * returns displayName unchanged and, on a cache miss, starts an asynchronous translation that
     * writes straight into nameView when it arrives, if the fragment is still active.
     */
    private String getDisplayName(final String address, String displayName) {
        if (LocaleUtils.isTranslationEnabled() && !TextUtils.isEmpty(address)) {
            IDisplayNameCache cache = DisplayNameCacheProvider.getDisplayNameCache();
            if (cache != null) {
                final String newDisplayName = cache.getCacheName(address, LocaleUtils.isTranslationEnabled());
                if (!TextUtils.isEmpty(newDisplayName)) {
                    displayName = newDisplayName;
                } else {
                    cache.getTranslateName(address, LocaleUtils.isTranslationEnabled(), new DisplayNameListener(address) {
                        @Override
                        public void onSuccess(String name) {
                            if (isActive() && nameView != null && !TextUtils.isEmpty(name)) {
                                nameView.setText(name);
                            }
                        }

                        @Override
                        public void onException(SdkException exception) {
                        }
                    });
                }
            }
        }

        return displayName;
    }

    /**
     * Runs on every onResume, so the header picks up name-cache changes; the avatar loads at size
     * 60 only when the address is non-empty.
     */
    private void refreshPersonalInfo() {
        String address = account.accountName;
        String name = getDisplayName(address, account.displayName);
        nameView.setText(name);
        addressView.setText(address);

        if (!TextUtils.isEmpty(address)) {
            avatarView.loadAvatar(account.accountName, address, name, 60);
        }
    }

    private void initViews(View view) {
        // The header is added before setAdapter, which older ListView versions require.
        listView = (ListView) retrieveView(view, R.id.list_view);
        initHeaderView();
        adapter = new H5ListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Clears the adapter before the asynchronous load below replaces the list.
        adapter.setList(null);
        loadAppList();
    }

    private void loadAppList() {
        // With no H5 API for the account nothing is requested and the list keeps its contents.
        H5Api api = AlimeiSdk.getH5Api(account.accountName);
        if (api != null) {
            api.getAccountAppList(new AppListListener(this));
        }
    }

    /**
     * Static, with a weak fragment reference, so pending SDK callbacks do not keep a closed
     * fragment alive.
     */
    private static class AppListListener implements SDKListener<List<H5Model>> {

        private WeakReference<AliMeiSettingsFragment> fragmentRef;

        public AppListListener(AliMeiSettingsFragment fragment) {
            this.fragmentRef = new WeakReference<AliMeiSettingsFragment>(fragment);
        }

        private AliMeiSettingsFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void onSuccess(List<H5Model> appList) {
            handleAppList(appList);
        }

        /**
         * Does nothing once the fragment is collected or destroyed; otherwise hands the raw list
         * on.
         */
        public void handleAppList(List<H5Model> appList) {
            AliMeiSettingsFragment fragment = getFragment();
            if (fragment != null) {
                if (!fragment.destroyed) {
                    requestAppList(appList);
                }
            }
        }

        /**
         * Two requests start here without waiting on each other: H5Helper's result is set on the
         * adapter, while badge counts are fetched for the raw appList.
         */
        private void requestAppList(List<H5Model> appList) {
            H5Helper.requestAppList(appList, new SDKListener<List<H5Model>>() {
                @Override
                public void onSuccess(List<H5Model> result) {
                    handleAppList(result);
                }

                public void handleAppList(List<H5Model> appList) {
                    AliMeiSettingsFragment fragment = getFragment();
                    if (fragment != null) {
                        if (!fragment.destroyed) {
                            fragment.adapter.setList(appList);
                        }
                    }
                }

                @Override
                public void onException(SdkException exception) {
                }
            });

            loadBadgeNumbers(appList);
        }

        public void loadBadgeNumbers(final List<H5Model> appList) {
            // Nothing to query for a null or empty list.
            if (appList == null || appList.isEmpty()) {
                return;
            }

            // Models without an appOuterId are left out of both the query and the map; with
            // duplicate ids the later model owns the map entry, while the id is queried twice.
            final Map<String, H5Model> badgeMap = new HashMap<String, H5Model>(appList.size());
            List<String> appOuterIdlist = new ArrayList<String>(appList.size());
            for (H5Model h5Model : appList) {
                if (!TextUtils.isEmpty(h5Model.appOuterId)) {
                    appOuterIdlist.add(h5Model.appOuterId);
                    badgeMap.put(h5Model.appOuterId, h5Model);
                }
            }

            SDKListener<Map<String, Integer>> listener = new SDKListener<Map<String, Integer>>() {
                @Override
                public void onSuccess(Map<String, Integer> result) {
                    handleBadgeNumbers(result);
                }

                /**
                 * Handle the result of {@link #loadBadgeNumbers}, a Map which key is
                 * appOuterId and value is badge number
                 *
                 * @param badgeNumbers badge numbers keyed by appOuterId
                 * @see #loadBadgeNumbers(List)
                 */
                public void handleBadgeNumbers(Map<String, Integer> badgeNumbers) {
                    AliMeiSettingsFragment fragment = getFragment();
                    if (fragment != null) {
                        if (!fragment.destroyed) {
                            // A null or empty result leaves the list untouched.
                            if (badgeNumbers == null || badgeNumbers.isEmpty()) {
                                return;
                            }

                            for (Map.Entry<String, Integer> entry : badgeNumbers.entrySet()) {
                                String outerId = entry.getKey();
                                Integer badgeNumber = entry.getValue();

                                H5Model model = badgeMap.get(outerId);
                                if (model != null) {
                                    // The badge count goes into param2, the same field
                                    // H5PushListener updates from pushes; ids not in the map are
                                    // skipped.
                                    model.param2 = badgeNumber;
                                }
                            }

                            // Passes appList, whose models were just updated in place through
                            // badgeMap.
                            fragment.adapter.setList(appList);
                        }
                    }
                }

                @Override
                public void onException(SdkException exception) {

                }
            };

            // Badges are queried for the same default account, read in onCreate, as the app list.
            AliMeiSettingsFragment fragment = getFragment();
            if (fragment == null) {
                return;
            }
            H5Api api = AlimeiSdk.getH5Api(fragment.account.accountName);
            if (api != null) {
                api.getBadgeNum(appOuterIdlist, listener);
            }
        }

        @Override
        public void onException(SdkException exception) {
            // A failed list load is only logged; the adapter keeps what it had.
            Logger2.warn("MineActivity", "load h5 data fail tr = " + exception);
        }
    }

    /**
     * Avatar, name and address all lead to the user's own contact page through onClick.
     */
    private void initHeaderView() {
        View personalInfoView = View.inflate(getActivity(), R.layout.alm_personal_info, null);
        avatarView = (AvatarImageView) personalInfoView.findViewById(R.id.badge);
        nameView = (TextView) personalInfoView.findViewById(R.id.alm_settings_personal_name);
        addressView = (TextView) personalInfoView.findViewById(R.id.alm_settings_personal_address);
        nameView.setOnClickListener(this);
        addressView.setOnClickListener(this);
        avatarView.setDrawCircleBolder(true);
        avatarView.setOnClickListener(this);

        listView.addHeaderView(personalInfoView);
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPersonalInfo();
        if (pendingRefresh) {
            // Cleared before loading, so each setPendingRefresh(true) causes one reload on the
            // next resume.
            pendingRefresh = false;
            loadAppList();
        }
    }

    private static class H5PushListener implements EventListener {

        private WeakReference<AliMeiSettingsFragment> fragmentRef;

        public H5PushListener(AliMeiSettingsFragment fragment) {
            this.fragmentRef = new WeakReference<AliMeiSettingsFragment>(fragment);
        }

        AliMeiSettingsFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void onEvent(EventMessage event) {
            AliMeiSettingsFragment fragment = getFragment();
            // isActive requires the fragment to be added and attached, so events for a detached
            // fragment are dropped.
            if (fragment == null || !fragment.isActive()) {
                return;
            }

            // Each push item maps a key, matched against appOuterId, to a badge value given as
            // text.
            List<H5Data.H5PushItem> h5PushItems = (List<H5Data.H5PushItem>) event.data;
            if (h5PushItems != null && h5PushItems.size() > 0) {
                List<H5Model> h5Models = fragment.adapter.getList();
                if (h5Models == null || h5Models.isEmpty()) {
                    return;
                }

                Map<String, String> updateMap = new HashMap<String, String>();
                for (H5Data.H5PushItem h5PushItem : h5PushItems) {
                    // Duplicate keys keep the last value.
                    updateMap.put(h5PushItem.key, h5PushItem.value);
                }

                boolean change = false;
                try {
                    for (H5Model h5Model : h5Models) {
                        String outerId = h5Model.appOuterId;
                        if (!TextUtils.isEmpty(outerId)
                                && updateMap.containsKey(outerId)) {
                            // A value of "5" sets param2 to 5. A non-numeric value throws, the
                            // catch ends the loop there, and models updated before it keep their
                            // new counts and still trigger a refresh.
                            h5Model.param2 = Integer.parseInt(updateMap.get(outerId));
                            change = true;
                        }
                    }
                } catch (Throwable tr) {
                    tr.fillInStackTrace();
                    Logger2.warn("MineActivity", "H5 push handle exception, tr = " + tr);
                }

                if (change) {
                    // Events may arrive on any thread; adapter notification runs directly on the
                    // main thread, otherwise it is posted to the main looper.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        fragment.adapter.notifyDataSetChanged();
                    } else {
                        final AliMeiSettingsFragment finalFragment = fragment;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                finalFragment.adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The three header views share one action, guarded against a missing account.
        switch (v.getId()) {
            case R.id.alm_settings_personal_name:
            case R.id.alm_settings_personal_address:
            case R.id.badge:
                if (account != null) {
                    ContactOfMyInfoActivity.start(getActivity(), account.accountName);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Checked by the translation and push callbacks before they touch views or the adapter.
     */
    public boolean isActive() {
        return isAdded() && getActivity() != null;
    }
}

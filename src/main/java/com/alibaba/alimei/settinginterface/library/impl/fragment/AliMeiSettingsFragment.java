/*
 * Shows the settings page: a profile header for the default account above a list of app entries,
 * each of which opens a page when tapped. The app list is fetched through the account's H5 API and
 * passed through AppListLoader into the adapter. At the same time, badge counts for the list are
 * fetched and written into each model's param2. A storage listener for mail_h5 events applies
 * pushed badge counts to the adapter's models and redraws the list. Both callbacks reach the
 * fragment through weak references and skip their work once it is gone. The title, footer and
 * pages handed to the slide host are built lazily by one shared initializer.
 */
package com.alibaba.alimei.settinginterface.library.impl.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.h5interface.library.AliMailH5Interface;
import com.alibaba.alimei.h5interface.library.model.H5Item;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.noteinterface.library.AliMailNoteInterface;
import com.alibaba.alimei.sdk.api.H5Api;
import com.alibaba.alimei.sdk.model.h5.H5Model;
import com.alibaba.alimei.sdk.push.data.H5Data;
import com.alibaba.alimei.spaceinterface.library.AliMailSpaceInterface;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.SingleClickListener;

import titlebar.TitleBarCallback;
import titlebar.TitleBarHelper;

import settingres.ResColor;
import settingres.ResDimen;
import settingres.ResId;
import settingres.ResLayout;
import settingres.ResString;
import settingres.Navigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import app.util4.NetworkUtils2;

import app.util2.AppUtils;
import app.util2.ToastUtils2;

import stat.StatHelper;

import com.alibaba.alimei.adapter.AppListAdapter;

import urlconfig.UrlConfig;

import slide.SlideCallback;

import applist.AppListLoader;

import app.event.EventListener;
import app.event.EventMessage;

import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;

import app.log4.Logger2;

public class AliMeiSettingsFragment extends BaseFragment implements AdapterView.OnItemClickListener, SlideCallback {
    private ListView listView;
    private AppListAdapter adapter;
    private AvatarImageView avatarView;
    private TextView nameView;
    private TextView emailView;
    private TextView titleView;
    private TextView emptyView;
    /**
     * Built empty by initLoadingViews and returned by getPages; nothing is added to it here.
     */
    private List<View> viewList;
    /**
     * Set at the end of onDestroy; async callbacks test it before they touch the adapter.
     */
    private boolean destroyed;
    /**
     * The default account, read in onCreate and again by refreshProfile while it is null. A null
     * account blocks app-list loading and profile clicks.
     */
    private UserAccountModel account = null;
    private EventListener h5PushListener;
    /**
     * When true, the next onResume clears it and reloads the app list.
     */
    private boolean pendingRefresh;

    private void initListView(View contentView) {
        // listView must be assigned before addProfileHeader, which adds its header to it.
        this.listView = (ListView)this.findViewIn(contentView, ResId.settingsList);
        // The header is added before setAdapter, an order that ListView required on older Android
        // releases.
        this.addProfileHeader();
        this.adapter = new AppListAdapter(this.getActivity());
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        // The adapter is given a null list first; the real list arrives later through the async
        // load.
        this.adapter.updateAppList(null);
        this.loadAppList();
    }

    /**
     * One call fills titleView, emptyView and viewList together, so whichever getter runs first
     * triggers it and the other getters then find their field already set.
     */
    private void initLoadingViews() {
        View titleView = TitleBarHelper.create(this.getActivity(), new TitleBarCallback()).build();
        this.titleView = (TextView)this.findViewIn(titleView, ResId.titleText);
        // The unit matches the pixel size returned by getDimensionPixelSize.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)this.getResources().getDimensionPixelSize(ResDimen.titleTextSize));
        this.titleView.setTextColor(this.getResources().getColor(ResColor.titleText));
        // This sub text view of the title bar is what getFooterView returns as the footer.
        this.emptyView = (TextView)this.findViewIn(titleView, ResId.titleBarSubText);
        this.viewList = new ArrayList<>();
    }

    private void addProfileHeader() {
        // Inflated with a null parent, so it is not attached here; addHeaderView at the end places
        // it in the list.
        View profileView = View.inflate(this.getActivity(), ResLayout.settingsProfileHeader, (ViewGroup)null);
        this.avatarView = (AvatarImageView)profileView.findViewById(ResId.profileAvatar);
        this.nameView = (TextView)profileView.findViewById(ResId.profileNickName);
        this.emailView = (TextView)profileView.findViewById(ResId.profileAccountName);
        profileView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // With no account loaded, tapping the header does nothing.
                if (AliMeiSettingsFragment.this.account != null) {
                    AliMailContactInterface.getInterfaceImpl().nav2ContactMyInfoPage(AliMeiSettingsFragment.this.getActivity(), AliMeiSettingsFragment.this.account.accountName);
                }

            }
        });
        this.listView.addHeaderView(profileView);
    }

    private void refreshProfile() {
        if (this.account == null) {
            // Retried on each resume while the account is still null, so an account that becomes
            // available later is picked up.
            this.account = AlimeiSdkProxy.getAccountApi().getDefaultUserAccount();
        }

        if (this.account != null) {
            String userAccountName = this.account.accountName;
            String nickName = this.account.nickName;
            this.nameView.setText(nickName);
            this.emailView.setText(userAccountName);
            // The name texts are set even when empty, but the avatar is loaded only for a
            // non-empty account name; 60 is passed through to loadAvatar unchanged.
            if (!TextUtils.isEmpty(userAccountName)) {
                this.avatarView.loadAvatar(this.account.accountName, userAccountName, nickName, 60, false);
            }
        }
    }

    @Override
    public List<View> getPages() {
        // Each of getPages, getFooterView and getTitleView builds the title-bar views on demand,
        // so any of them may be called first.
        if (this.viewList == null) {
            this.initLoadingViews();
        }

        return this.viewList;
    }

    @Override
    public void loadAppList() {
        // Without an account, or when no H5 API exists for it, nothing is fetched and the adapter
        // keeps its current list.
        if (this.account != null) {
            H5Api h5Api = MailFacade.getH5Api(this.account.accountName);
            if (h5Api != null) {
                // The callback holds the fragment weakly, so a pending request does not keep a
                // closed fragment in memory.
                h5Api.getAccountAppList(new AliMeiSettingsFragment.H5AppListCallback(this));
            }

        }
    }

    @Override
    public View getFooterView() {
        if (this.emptyView == null) {
            this.initLoadingViews();
        }

        return this.emptyView;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResLayout.settingsFragment, (ViewGroup)null);
        this.initListView(contentView);
        return contentView;
    }

    @Override
    public View getTitleView() {
        if (this.titleView == null) {
            this.initLoadingViews();
        }

        // The title text is set again on every call.
        this.titleView.setText(ResString.settingsTitle);
        return this.titleView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the view is created, so the first loadAppList from createContentView already
        // has an account. It may still be null, in which case refreshProfile retries.
        this.account = AlimeiSdkProxy.getAccountApi().getDefaultUserAccount();
        this.h5PushListener = new AliMeiSettingsFragment.H5PushListener(this);
        // Registered for mail_h5 only; onDestroy removes it.
        MailFacade.getStorage().registerEventListener(this.h5PushListener, new String[]{"mail_h5"});
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistered first, so no push arrives while the fragment is being torn down. Any
            // throwable from here or from super.onDestroy is logged and swallowed, and destroyed
            // is set only when super.onDestroy returns normally.
            MailFacade.getStorage().unregisterEventListener(this.h5PushListener);
            super.onDestroy();
            this.destroyed = true;
        } catch (Throwable e) {
            e.fillInStackTrace();
            Logger2.error("MineActivity", "MineActivity onDestory tr = ", e);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item positions include the header rows, so the adapter index is the position minus the
        // header count. Example: one header and position 3 give adapter item 2.
        int headerCount = this.listView.getHeaderViewsCount();
        H5Model model = null;

        H5Item appItem;
        try {
            // If getItem throws, for instance for an index outside the list, model stays null and
            // the tap is ignored.
            model = this.adapter.getItem(position - headerCount);
        } catch (Throwable e) {
        }

        if (model != null) {
            // Each type value selects one destination; an unknown type does nothing.
            switch(model.type) {
                case 1024:
                    AliMailH5Interface.getInterfaceImpl().nav2H5Page(this.getActivity(), model.pageUrl);
                    break;
                case 2048:
                    // For this type, extendObj is cast to H5Item and handed to the H5 page.
                    appItem = (H5Item)model.extendObj;
                    AliMailH5Interface.getInterfaceImpl().nav2H5Page(this.getActivity(), appItem);
                    break;
                case 4096:
                    StatHelper.trackNote();
                    AliMailNoteInterface.getInterfaceImpl().nav2NoteActivity(this.getActivity());
                    break;
                case 8192:
                    StatHelper.trackScan();
                    AliMailMainInterface.getInterfaceImpl().nav2ScanPage(this.getActivity());
                    break;
                case 16384:
                    StatHelper.trackMessage();
                    Navigator.openPage(this.getActivity());
                    break;
                case 32768:
                    StatHelper.trackSpace();
                    AliMailSpaceInterface.getInterfaceImpl().navSpaceHome(this.getActivity(), this.account.accountName);
                    break;
                case 65536:
                    StatHelper.trackFeedback();
                    if (NetworkUtils2.isNetworkAvailable(this.getActivity())) {
                        String lang = AppUtils.getLanguageTag();
                        // The theme colour goes into the URL as unsigned hex with no leading # and
                        // no zero padding. Example: the opaque colour 0xFF3366CC becomes ff3366cc.
                        String color = Integer.toHexString(this.getResources().getColor(ResColor.feedbackTheme));
                        String url = "https://mailhelp.example/android/mobileIndex.htm?lang=" + lang + "&color=" + color;
                        AliMailH5Interface.getInterfaceImpl().nav2FeedbackPage(this.getActivity(), url);
                    } else {
                        ToastUtils2.showShortToast(this.getActivity(), this.getString(ResString.networkUnavailable));
                    }
                    break;
                case 131072:
                    StatHelper.trackWebview();
                    // This is the last case, so no break is needed after it.
                    AliMailMainInterface.getInterfaceImpl().handleWebviewUrl(this.getActivity(), UrlConfig.getWebviewUrl());
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshProfile();
        // The flag is cleared before the reload, so one pending request causes one reload.
        if (this.pendingRefresh) {
            this.pendingRefresh = false;
            this.loadAppList();
        }

    }

    public boolean isAlive() {
        // H5PushListener checks this before it reads the adapter.
        return this.isAdded() && this.getActivity() != null;
    }

    @Override
    public boolean canSlide(float x, float y) {
        return false;
    }

    @Override
    public View getLeftView() {
        return null;
    }

    @Override
    public View getRightView() {
        return null;
    }

    private static class H5AppListCallback implements ResultCallback<List<H5Model>> {
        /**
         * Weak, so the outstanding request does not keep the fragment alive; every use reads it
         * again and handles null.
         */
        private WeakReference<AliMeiSettingsFragment> fragmentRef;

        public H5AppListCallback(AliMeiSettingsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private void applyAppList(List<H5Model> items) {
            // The loader's result goes to the adapter, while the badge loading below runs on the
            // original items without waiting for the loader. Whichever finishes last decides the
            // list that is shown.
            AppListLoader.load(items, new ResultCallback<List<H5Model>>() {
                @Override
                public void onSuccess(final List<H5Model> result) {
                    final AliMeiSettingsFragment fragment = H5AppListCallback.this.getFragment();
                    if (fragment != null && !fragment.destroyed) {
                        fragment.adapter.updateAppList(result);
                    }

                }

                @Override
                public void onException(AlimeiSdkException exception) {
                }
            });
            this.loadBadgeNums(items);
        }

        @Override
        public void onSuccess(List<H5Model> result) {
            AliMeiSettingsFragment fragment = this.getFragment();
            // Results that arrive after the fragment is gone or destroyed are dropped.
            if (fragment != null && !fragment.destroyed) {
                this.applyAppList(result);
            }

        }

        // Fetches badge counts for every app with an outer id and stores them in param2.
        public void loadBadgeNums(final List<H5Model> result) {
            // A null or empty list requests nothing. Models without an outer id get no badge; if
            // two models share an id, the map keeps the later one but the id is requested twice.
            if (result != null && !result.isEmpty()) {
                final Map<String, H5Model> modelMap = new HashMap<>(result.size());
                final List<String> appOuterIdList = new ArrayList<>(result.size());
                Iterator<H5Model> modelIterator = result.iterator();

                while(modelIterator.hasNext()) {
                    H5Model model = modelIterator.next();
                    if (!TextUtils.isEmpty(model.appOuterId)) {
                        appOuterIdList.add(model.appOuterId);
                        modelMap.put(model.appOuterId, model);
                    }
                }

                ResultCallback<Map<String, Integer>> callback = new ResultCallback<Map<String, Integer>>() {
                    @Override
                    public void onSuccess(Map<String, Integer> map) {
                        AliMeiSettingsFragment fragment = H5AppListCallback.this.getFragment();
                        // A null or empty reply changes nothing and leaves the adapter alone; keys
                        // not in modelMap are skipped.
                        if (fragment != null && !fragment.destroyed && map != null && !map.isEmpty()) {
                            Set<Entry<String, Integer>> entries = map.entrySet();
                            Iterator<Entry<String, Integer>> entryIterator = entries.iterator();

                            while(entryIterator.hasNext()) {
                                Entry<String, Integer> entry = entryIterator.next();
                                String key = entry.getKey();
                                Integer value = entry.getValue();
                                H5Model model = modelMap.get(key);
                                if (model != null) {
                                    // Counts are written into the model objects themselves, and
                                    // the adapter is then handed the same list so it redraws with
                                    // them.
                                    model.param2 = value;
                                }
                            }

                            fragment.adapter.updateAppList(result);
                        }
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                    }
                };
                // Badges are requested for the fragment's account, whose app list is shown.
                AliMeiSettingsFragment fragment = this.getFragment();
                // The weak reference is read again here; if it has been cleared, the badge request
                // is skipped.
                if (fragment == null) {
                    return;
                }
                H5Api h5Api = MailFacade.getH5Api(fragment.account.accountName);
                if (h5Api != null) {
                    h5Api.getBadgeNum(appOuterIdList, callback);
                }
            }

        }

        @Override
        public void onException(AlimeiSdkException exception) {
            // Failures are only logged, and the list keeps whatever it showed before.
            Logger2.debug("MineActivity", "load h5 data fail tr = " + exception);
        }

        private AliMeiSettingsFragment getFragment() {
            return this.fragmentRef.get();
        }
    }

    // Applies pushed badge values to the listed apps and refreshes the list on the main thread.
    private static class H5PushListener implements EventListener {
        private WeakReference<AliMeiSettingsFragment> fragmentRef;

        public H5PushListener(AliMeiSettingsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onEvent(EventMessage event) {
            final AliMeiSettingsFragment fragment = this.getFragment();
            if (fragment != null && fragment.isAlive()) {
                // event.data is cast without a check, so for mail_h5 events it is taken to be a
                // list of push items.
                List<H5Data.H5PushItem> dataList = (List)event.data;
                if (dataList != null && dataList.size() > 0) {
                    List<H5Model> models = fragment.adapter.getList();
                    if (models != null && !models.isEmpty()) {
                        Map<String, String> dataMap = new HashMap<>();
                        Iterator<H5Data.H5PushItem> itemIterator = dataList.iterator();

                        while(itemIterator.hasNext()) {
                            H5Data.H5PushItem item = itemIterator.next();
                            // For repeated keys, the later item's value wins.
                            dataMap.put(item.key, item.value);
                        }

                        boolean refresh = false;

                        try {
                            Iterator<H5Model> modelIterator = models.iterator();

                            while(modelIterator.hasNext()) {
                                H5Model model = modelIterator.next();
                                String appOuterId = model.appOuterId;
                                if (!TextUtils.isEmpty(appOuterId) && dataMap.containsKey(appOuterId)) {
                                    // A value that is not an integer makes parseInt throw, which
                                    // ends the loop in the catch below. Models updated before it
                                    // keep their new counts and still trigger a refresh.
                                    model.param2 = Integer.parseInt(dataMap.get(appOuterId));
                                    refresh = true;
                                }
                            }
                        } catch (Throwable e) {
                            e.fillInStackTrace();
                            Logger2.debug("MineActivity", "H5 push handle exception, tr = " + e);
                        }

                        if (refresh) {
                            // notifyDataSetChanged must run on the main thread, so a call from any
                            // other thread is posted there.
                            if (Looper.getMainLooper() == Looper.myLooper()) {
                                fragment.adapter.notifyDataSetChanged();
                            } else {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fragment.adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }

                    }
                }
            }
        }

        AliMeiSettingsFragment getFragment() {
            return this.fragmentRef.get();
        }
    }
}

/*
 * Builds a page whose list starts with a header showing the default account's avatar, name and
 * address, followed by app entries that are loaded asynchronously. onCreate fetches the account,
 * builds the list, starts the app-list request and registers a push listener; onResume rebinds the
 * header each time. App data flows from H5Api.getAccountAppList into H5Helper.requestAppList and a
 * badge-count request, and each result writes into the shared adapter. Every callback holds the
 * activity weakly and checks the destroyed flag before it touches the adapter.
 */
package com.alibaba.alimei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.cloudmail.activity.contacts.ContactOfMyInfoActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.settinginterface.library.impl.activity.BaseModeDemoActivity;
import com.alibaba.alimei.adapter.AppListAdapter;
import app.log4.Logger2;
import com.alibaba.alimei.base.util.NameTranslateUtils;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.SDKListener;
import app.event.EventListener;
import app.event.EventMessage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.h5.H5Helper;
import com.alibaba.alimei.noteinterface.impl.activity.NoteActivity;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import com.alibaba.alimei.sdk.api.H5Api;
import com.alibaba.alimei.contact.displayer.DisplayNameListener;
import com.alibaba.alimei.contact.displayer.IDisplayNameCache;
import com.alibaba.alimei.sdk.model.h5.H5Model;
import com.alibaba.alimei.sdk.push.data.H5Data;
import com.alibaba.alimei.statistics.SpmConstants;
import com.alibaba.alimei.statistics.SpmTracker;
import com.alibaba.mail.base.widget.SlideView;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.cloudmail.R;
import com.alipay.android.nebulaapp.H5Item;
import com.alipay.android.nebulaapp.H5Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineActivity extends AlimeiActionBarBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, SlideView.SlideCallback {
    /**
     * Fetched once in onCreate and reused by loadAppList, onClick and every bindAccountInfo call
     * from onResume.
     */
    private UserAccountModel accountModel = null;
    private ListView listView;
    private SlideView slideView;

    private AppListAdapter adapter;
    private AvatarImageView avatarView;
    private TextView nameView;
    private TextView addressView;
    /**
     * Set only after super.onDestroy returns normally; the push listener and every async callback
     * check it so late results skip the adapter.
     */
    private boolean destroyed;

    /**
     * Registered under the "mail_h5" event in onCreate and unregistered in onDestroy; it holds the
     * activity only through a weak reference.
     */
    private H5PushListener pushListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageSpmCnt(SpmConstants.MINE_PAGE);
        enableGesturePassword(false);
        super.onCreate(savedInstanceState);
        // Paired with the unregister call at the start of onDestroy.
        ActivityManagerHolder.getInstance().register(this);
        accountModel = AlimeiSdkProxy.getAccountApi().getDefaultUserAccount();
        setContentView(R.layout.mine_activity);
        // Must follow both setContentView, because it looks views up by id, and the account fetch,
        // because loadAppList reads accountModel.accountName.
        initListView();
        // The same resource check also gates onBackClick and canSlide, so back handling and
        // swipe-to-close are only active when this title bar is set up.
        if (noteOrPhoneEnabled()) {
            setActionBarBackDrawable(R.drawable.alm_back_selected, true);
            updateTitleBar(" ", getString(R.string.more_label), " ");
        }

        pushListener = new H5PushListener(this);
        MailFacade.getStorage().registerEventListener(pushListener, "mail_h5");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count the header views, so the adapter index is position minus
        // headerCount; with the single header added in initHeader, tapping position 1 gives
        // adapter item 0.
        int headerCount = listView.getHeaderViewsCount();
        // 头部视图不对应应用项
        if (position < headerCount) {
            return;
        }
        H5Model h5Model = adapter.getItem(position - headerCount);

        // The model type picks the target: 1024 opens pageUrl, 2048 opens extendObj cast to
        // H5Item, 4096 opens NoteActivity, 8192 opens BaseModeDemoActivity, 16384 opens settings;
        // every branch except 1024 records a click first, and any other type does nothing.
        switch (h5Model.type) {
            case 1024:
                H5Utils.launchSinglePage(this, h5Model.pageUrl);
                break;
            case 2048:
                setSpmUrl(SpmConstants.MINE_H5_APP);
                SpmTracker.recordClick(SpmConstants.MINE_H5_APP);
                H5Utils.launchSinglePage(this, (H5Item) h5Model.extendObj);
                break;
            case 4096:
                setSpmUrl(SpmConstants.MINE_NOTE);
                SpmTracker.recordClick(SpmConstants.MINE_NOTE);
                NoteActivity.start(this);
                break;
            case 8192:
                setSpmUrl(SpmConstants.MINE_BASE_MODE);
                SpmTracker.recordClick(SpmConstants.MINE_BASE_MODE);
                Intent intent = new Intent(this, BaseModeDemoActivity.class);
                startActivity(intent);
                break;
            case 16384:
                setSpmUrl(SpmConstants.MINE_SETTINGS);
                SpmTracker.recordClick(SpmConstants.MINE_SETTINGS);
                AliMeiSettings.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackClick() {
        // Without the note or phone resource flag the back click is ignored.
        if (noteOrPhoneEnabled()) {
            this.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // A throw from unregister or super.onDestroy is only logged, and destroyed then stays
        // false; the listener unregister below sits outside the try, so it still runs.
        try {
            ActivityManagerHolder.getInstance().unregister(this);
            super.onDestroy();
            destroyed = true;
        } catch (Throwable tr) {
            tr.fillInStackTrace();
            Logger2.error("MineActivity", "MineActivity onDestory tr = ", tr);
        }

        MailFacade.getStorage().unregisterEventListener(pushListener);
    }


    /**
     * Returns a cached translated name when translation is enabled and the cache has one; on a
     * cache miss it starts an async lookup and returns originDisplayName at once. Example: with no
     * cached name the nickname is shown first and replaced in nameView when the lookup succeeds.
     */
    private String resolveDisplayName(String emailAddress, String originDisplayName) {
        String displayName = null;

        if (NameTranslateUtils.isTranslateEnabled()) {
            if (!TextUtils.isEmpty(emailAddress)) {
                IDisplayNameCache cache = AlimeiSdkProxy.getDisplayNameCache();
                if (cache != null) {
                    String translateName = cache.getCacheName(emailAddress);
                    if (!TextUtils.isEmpty(translateName)) {
                        displayName = translateName;
                    } else {
                        cache.getTranslateName(emailAddress, NameTranslateUtils.isTranslateEnabled(),
                                new DisplayNameListener(emailAddress) {
                                    @Override
                                    public void onSuccess(String name) {
                                        // The late result is dropped if the activity is finishing
                                        // or the name is empty; lookup failures are ignored, so
                                        // the nickname stays.
                                        if (!isFinishing()
                                                && nameView != null
                                                && !TextUtils.isEmpty(name)) {
                                            nameView.setText(name);
                                        }
                                    }

                                    @Override
                                    public void onException(AlimeiSdkException tr) {
                                    }
                                });
                    }
                }
            }
        }

        return TextUtils.isEmpty(displayName) ? originDisplayName : displayName;
    }

    /**
     * Runs on every onResume, so the name and address shown are refreshed whenever the page comes
     * back to the front.
     */
    private void bindAccountInfo() {
        String emailAddress = accountModel.accountName;
        String originDisplayName = accountModel.nickName;

        String displayName = resolveDisplayName(emailAddress, originDisplayName);
        nameView.setText(displayName);

        addressView.setText(emailAddress);

        // The avatar is only requested for a non-empty address; the display name chosen above is
        // passed along with it.
        if (!TextUtils.isEmpty(emailAddress)) {
            avatarView.loadAvatar(accountModel.accountName, emailAddress, displayName, 60);
        }
    }

    /**
     * initHeader runs before setAdapter; on older Android versions ListView accepts header views
     * only before an adapter is set.
     */
    private void initListView() {
        slideView = (SlideView) findViewById(R.id.slide_view);
        slideView.setCallback(this);

        listView = (ListView) retrieveView(R.id.list_view);
        initHeader();

        adapter = new AppListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The adapter gets a null list before the async load below has any result.
        adapter.updateAppList(null);

        loadAppList();
    }

    private void loadAppList() {
        // If no H5Api is returned for the account, no request is made and the list keeps whatever
        // the adapter was given above.
        H5Api h5Api = MailFacade.getH5Api(accountModel.accountName);
        if (h5Api != null) {
            h5Api.getAccountAppList(new AppListCallback(this));
        }
    }

    /**
     * The header is inflated with no parent and becomes list position 0; its avatar, name and
     * address views all send clicks to onClick.
     */
    private void initHeader() {
        View header = View.inflate(this, R.layout.alm_personal_info, null);

        avatarView = (AvatarImageView) header.findViewById(R.id.badge);
        nameView = (TextView) header.findViewById(R.id.alm_settings_personal_name);
        addressView = (TextView) header.findViewById(R.id.alm_settings_personal_address);
        nameView.setOnClickListener(this);
        addressView.setOnClickListener(this);

        avatarView.setDrawCircleBolder(true);
        avatarView.setOnClickListener(this);

        listView.addHeaderView(header);
    }

    @Override
    public void onClick(View view) {
        // All three header views lead to the same personal-info page, and only when an account
        // model was found.
        switch (view.getId()) {
            case R.id.badge:
            case R.id.alm_settings_personal_name:
            case R.id.alm_settings_personal_address:
                if (accountModel != null) {
                    // 去个人信息界面
                    ContactOfMyInfoActivity.start(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindAccountInfo();
    }

    @Override
    public boolean canSlide(float rawX, float rawY) {
        // Swiping is allowed only under the same resource check; a finished slide on the SlideView
        // then calls onBackPressed.
        return noteOrPhoneEnabled();
    }

    private boolean noteOrPhoneEnabled() {
        // True when either the noteEnable or the phoneEnable boolean resource is true.
        return getResources().getBoolean(R.bool.noteEnable) || getResources().getBoolean(R.bool.phoneEnable);
    }

    @Override
    public void onSlideStart() {
    }

    @Override
    public void onSlideFinished(View view) {
        if (view instanceof SlideView) {
            onBackPressed();
        }
    }

    /**
     * 本类持有{@link MineActivity}的弱引用，
     * 用来监听h5 push 消息,并更新消息数据
     */
    private static class H5PushListener implements EventListener {
        private WeakReference<MineActivity> activityRef;

        public H5PushListener(MineActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        MineActivity getActivity() {
            return activityRef.get();
        }

        @Override
        public void onEvent(EventMessage event) {
            final MineActivity activity = getActivity();
            // The weak reference may already be cleared, or the activity torn down; either way the
            // event is dropped.
            if (activity == null || activity.destroyed) {
                return;
            }

            // event.data is cast without a check; an empty or null list ends handling here.
            List<H5Data.H5PushItem> h5PushItems = (List<H5Data.H5PushItem>) event.data;
            if (h5PushItems == null || h5PushItems.size() <= 0) {
                return;
            }

            // Badges only go onto models already in the adapter, so a push that arrives before the
            // app list has loaded is dropped.
            final List<H5Model> localModelList = activity.adapter.getList();
            if (localModelList == null || localModelList.isEmpty()) {
                return;
            }

            // Push items are indexed by key; if a key repeats, the later item's value wins.
            Map<String, String> pushDatas = new HashMap<String, String>();
            for (H5Data.H5PushItem item : h5PushItems) {
                pushDatas.put(item.key, item.value);
            }

            boolean isBadgeUpdated = false;
            try {
                // Each model whose appOuterId matches a push key gets param2 set to the parsed
                // value; for example, key "a" with value "3" sets param2 to 3 on the model whose
                // appOuterId is "a". A non-numeric value throws, ends the loop and is logged, and
                // models updated before it keep their new values.
                for (H5Model h5Model : localModelList) {
                    String appOuterId = h5Model.appOuterId;
                    if (!TextUtils.isEmpty(appOuterId)
                            && pushDatas.containsKey(appOuterId)) {
                        h5Model.param2 = Integer.parseInt(pushDatas.get(appOuterId));
                        isBadgeUpdated = true;
                    }
                }
            } catch (Throwable tr) {
                tr.fillInStackTrace();
                Logger2.warn("MineActivity", "H5 push handle exception, tr = " + tr);
            }

            // The models change in place here, but the refresh goes through runOnUiThread, so
            // notifyDataSetChanged runs on the main thread whichever thread sent the event.
            if (isBadgeUpdated) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * 本类持有{@link MineActivity}的弱引用，
     * 用来监听h5 app 资源的回调，并处理回调数据，更新列表
     */
    private static class AppListCallback implements ResultCallback<List<H5Model>> {
        /**
         * Kept weak so a pending SDK request does not hold a finished activity.
         */
        private WeakReference<MineActivity> activityRef;

        public AppListCallback(MineActivity activity) {
            activityRef = new WeakReference<MineActivity>(activity);
        }

        private MineActivity getActivity() {
            return activityRef.get();
        }

        @Override
        public void onSuccess(List<H5Model> data) {
            onAppListLoaded(data);
        }

        public void onAppListLoaded(List<H5Model> data) {
            MineActivity activity = getActivity();
            if (activity == null || activity.destroyed) {
                return;
            }

            // Gets the account app list and hands it on to H5Helper and the badge request.
            loadH5Apps(data);
        }

        @Override
        public void onException(AlimeiSdkException tr) {
            Logger2.warn("MineActivity", "load h5 data fail tr = " + tr);
        }

        private void loadH5Apps(List<H5Model> data) {
            // The H5Helper result replaces the adapter list when it arrives.
            H5Helper.requestAppList(data, new SDKListener<List<H5Model>>() {
                @Override
                public void onSuccess(List<H5Model> data) {
                    onAppListLoaded(data);
                }

                public void onAppListLoaded(List<H5Model> data) {
                    MineActivity activity = getActivity();
                    if (activity == null || activity.destroyed) {
                        return;
                    }
                    activity.adapter.updateAppList(data);
                }

                @Override
                public void onException(SdkException tr) {
                }
            });

            // 添加角标
            loadBadgeNums(data);
        }

        public void loadBadgeNums(final List<H5Model> data) {
            if (data == null || data.isEmpty()) {
                return;
            }

            // Only models with a non-empty appOuterId are requested and indexed; if two models
            // share an id, the id is sent twice and the map keeps the later model.
            final Map<String, H5Model> models = new HashMap<String, H5Model>(data.size());
            List<String> appOuterIds = new ArrayList<String>(data.size());
            for (H5Model h5Model : data) {
                if (!TextUtils.isEmpty(h5Model.appOuterId)) {
                    appOuterIds.add(h5Model.appOuterId);
                    models.put(h5Model.appOuterId, h5Model);
                }
            }

            ResultCallback<Map<String, Integer>> callback = new ResultCallback<Map<String, Integer>>() {
                @Override
                public void onSuccess(Map<String, Integer> data) {
                    onBadgeNums(data);
                }

                public void onBadgeNums(Map<String, Integer> badgeNums) {
                    MineActivity activity = getActivity();
                    if (activity == null || activity.destroyed || badgeNums == null
                            || badgeNums.isEmpty()) {
                        return;
                    }

                    // Each returned count is copied into param2 of the model with that id; ids
                    // with no matching model are skipped.
                    for (Map.Entry<String, Integer> entry : badgeNums.entrySet()) {
                        String currentKey = entry.getKey();
                        Integer currentValue = entry.getValue();
                        H5Model h5Model = models.get(currentKey);
                        if (h5Model != null) {
                            h5Model.param2 = currentValue;
                        }
                    }
                    // data here is the list passed to loadBadgeNums, now carrying the new counts,
                    // and it replaces the adapter list.
                    activity.adapter.updateAppList(data);
                }

                @Override
                public void onException(AlimeiSdkException tr) {
                }
            };

            // The H5Api is looked up by the default account name read now, not from the activity's
            // accountModel.
            H5Api h5Api = MailFacade.getH5Api(AlimeiSdkProxy.getAccountApi()
                    .getDefaultAccountName());
            if (h5Api != null) {
                h5Api.getBadgeNum(appOuterIds, callback);
            }
        }
    }
}

/*
 * Lets the user switch new-mail notification on or off for one account and choose which folders
 * are pushed: the inbox through its own toggle, and custom folders through a list below it.
 * onCreate reads the account id, builds the header views and starts a folder displayer. The
 * displayer's observer rebuilds the inbox and custom-folder state in refreshFolders. Row toggles
 * and the select-all label change isPush on the shared FolderModel objects in memory only.
 * onDestroy sends them to updateMailPushFolders before releasing the displayer and adapter. When
 * isAccountDisabled is true, the folder area stays hidden and no folders are loaded.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.displayer.AbsFolderDisplayer;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.widget.SettingToggleItemView;

import java.util.ArrayList;
import java.util.List;

import app.log4.Logger2;

import app.res2.LayoutIds;
import app.res2.StringIds;
import app.res2.ViewIds;

import app.account4.AlimeiSdkProxy;

import app.adapter.SimpleAdapter;

import app.adapter.holder.ViewHolder;

public class AccountNewMailNotifyActivity extends BaseSettingActivity implements SettingToggleItemView.OnToggleChangeListener {
    private String accountId;

    private SettingToggleItemView notifyToggle;
    private View folderContainer;
    private SettingToggleItemView inboxPushToggle;
    private View folderSection;
    private TextView selectAllButton;
    private ListView folderListView;

    /**
     * These hold the FolderModel objects returned by the displayer, and the adapter rows and
     * savePushSettings work on those same objects, so a row toggle writes isPush straight into
     * what is later saved.
     */
    private FolderModel inboxFolder;
    private List<FolderModel> customFolders;
    private AbsFolderDisplayer folderDisplayer;
    private FolderAdapter folderAdapter;

    private void initFolderData() {
        notifyToggle.setChecked(AliMailInterface.getInterfaceImpl().isAccountNotifyEnable(this, accountId));

        folderAdapter = new FolderAdapter(this);
        folderListView.setAdapter(folderAdapter);
        // The folder area shows only when notification is on and the account is not disabled; for
        // example, notification on with a disabled account still gives GONE.
        folderContainer.setVisibility(notifyToggle.isChecked() && !isAccountDisabled() ? View.VISIBLE : View.GONE);

        // On a disabled account customFolders and folderDisplayer stay null, and the later code
        // checks for null.
        if (isAccountDisabled()) {
            return;
        }

        // The list must exist before the observer is registered, because refreshFolders calls
        // clear() on it.
        customFolders = new ArrayList<FolderModel>();
        folderDisplayer = AlimeiSdkProxy.getFolderDisplayer(accountId);
        folderDisplayer.registerObserver(displayerObserver);
        folderDisplayer.forceReload();
    }

    private void bindListeners() {
        notifyToggle.setOnToggleChangeListener(this);
        // A single tap on the label flips every custom folder through toggleAllFolders.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                toggleAllFolders();
                return false;
            }
        });

        selectAllButton.setOnTouchListener((v, event) -> onLabelTouch(gestureDetector, v, event));
    }

    private void initViews() {
        View scrollFrame = View.inflate(this, LayoutIds.newMailNotifyHeader, null);
        notifyToggle = (SettingToggleItemView) retrieveView(scrollFrame, ViewIds.newMailNotifyToggle);
        folderContainer = (View) retrieveView(scrollFrame, ViewIds.folderContainer);
        inboxPushToggle = (SettingToggleItemView) retrieveView(scrollFrame, ViewIds.inboxPushToggle);
        folderSection = (View) retrieveView(scrollFrame, ViewIds.folderSection);
        selectAllButton = (TextView) retrieveView(scrollFrame, ViewIds.selectAllButton);

        // The list comes from the activity layout, so setContentView must run before this method.
        folderListView = (ListView) retrieveView(ViewIds.folderList);
        // Added as a list header, the toggles scroll together with the folder rows.
        folderListView.addHeaderView(scrollFrame);

        if (isAccountDisabled()) {
            folderContainer.setVisibility(View.GONE);
        }
    }

    private void savePushSettings() {
        // The inbox toggle has no listener, so its state is copied into inboxFolder only here.
        // Custom folders already carry isPush from their rows. If neither is present, no request
        // is sent.
        ArrayList<FolderModel> pushFolders = new ArrayList<>();
        if (inboxFolder != null) {
            inboxFolder.isPush = inboxPushToggle.isChecked();
            pushFolders.add(inboxFolder);
        }

        if (customFolders != null) {
            pushFolders.addAll(customFolders);
        }

        if (!pushFolders.isEmpty()) {
            FolderApi folderApi = AlimeiSdkProxy.getFolderApi(accountId);
            if (folderApi != null) {
                folderApi.updateMailPushFolders(pushFolders, null);
            }
        }
    }

    // The label offers "select all" while any custom folder is not pushed yet
    private void updateSelectAllText() {
        if (hasUnpushedFolder()) {
            selectAllButton.setText(StringIds.selectAllText);
        } else {
            selectAllButton.setText(StringIds.deselectAllText);
        }
    }

    /**
     * A null or empty list counts as having an unpushed folder, and null entries are skipped. For
     * example, [on, off] gives true and [on, on] gives false, so the label then reads "deselect
     * all".
     */
    private boolean hasUnpushedFolder() {
        if (customFolders != null && !customFolders.isEmpty()) {
            for (FolderModel folder : customFolders) {
                if (folder == null) {
                    continue;
                }

                if (!folder.isPush) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    private void toggleAllFolders() {
        if (customFolders == null || customFolders.isEmpty()) {
            return;
        }

        // The target is decided once before the loop. If any folder is off, all are turned on. If
        // all are on, all are turned off. For example, three folders with one off all end up on.
        boolean pushAll = hasUnpushedFolder();
        for (FolderModel folder : customFolders) {
            if (folder != null) {
                folder.isPush = pushAll;
            }
        }

        updateSelectAllText();
        folderAdapter.notifyDataSetChanged();
    }


    private void initActionBar() {
        setLeftButton(StringIds.backButton);
        // The action bar title shows the account id itself.
        setTitle(accountId);
        setLeftClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Preload, data change and load success all rebuild the folder state; a load error is only
     * logged.
     */
    private DisplayerObserver displayerObserver = new DisplayerObserver() {

        @Override
        public void onLoadError(AlimeiSdkException e) {
            Logger2.errorWithThrowable("AccountNewMailNotifyActivity", e);
        }

        @Override
        public void onLoadStarted() {
        }

        @Override
        public void onPreloadSuccess() {
            refreshFolders();
        }

        @Override
        public void onDataChanged() {
            refreshFolders();
        }

        @Override
        public void onLoadSuccess() {
            refreshFolders();
        }
    };

    private void refreshFolders() {
        if (folderDisplayer == null) {
            return;
        }

        // The state is reset on every callback, so repeated notifications do not duplicate
        // folders. If the displayer then returns nothing, the method exits before touching the
        // views.
        inboxFolder = null;
        customFolders.clear();

        List<FolderModel> allFolders = folderDisplayer.getAllDatas();
        if (allFolders == null || allFolders.isEmpty()) {
            return;
        }

        for (FolderModel folderModel : allFolders) {
           if (folderModel == null) {
               continue;
           }

           // The inbox is picked out first. A custom folder is kept unless it is a no-select
           // folder. Its direct children follow it in the list without that check, which flattens
           // one level of nesting.
           if(folderModel.isInboxFolder()) {
               inboxFolder  = folderModel;
           } else if (folderModel.isCustomMailFolder()
                   && !folderModel.isNoSelectFolder()){
               customFolders.add(folderModel);
               if (folderModel.hasChildren()) {
                   customFolders.addAll(folderModel.childrens);
               }
           }
        }

        if (inboxFolder != null) {
            inboxPushToggle.setTitle(AliMailInterface.getInterfaceImpl().getFolderDisplayName(this, inboxFolder));
            inboxPushToggle.setChecked(inboxFolder.isPush);
        }

        if (customFolders != null && !customFolders.isEmpty()) {
            folderSection.setVisibility(View.VISIBLE);
        } else {
            folderSection.setVisibility(View.GONE);
        }

        if (folderAdapter != null) {
            // The rows are filled only while notification is on; otherwise onToggleChanged fills
            // them when it is switched on.
            if (notifyToggle.isChecked()) {
                folderAdapter.setItems(customFolders);
            }
        }

        updateSelectAllText();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an account id the activity finishes before any layout. onDestroy still runs with
        // null fields, which its null checks and savePushSettings' empty-list check handle.
        if (!readAccountIdFromIntent()) {
            finish();
            return;
        }

        setContentView(LayoutIds.accountNewMailNotify);

        initActionBar();
        initViews();
        // Views must exist before the folder data is set, and the listeners are attached last,
        // after the initial toggle state is applied.
        initFolderData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Saving comes first, since it reads inboxFolder and customFolders, which are released
        // below.
        savePushSettings();
        if (folderDisplayer != null) {
            folderDisplayer.unregisterObserver(displayerObserver);
            folderDisplayer = null;
        }

        inboxFolder = null;

        if (customFolders != null) {
            customFolders.clear();
            customFolders = null;
        }

        if (folderListView != null) {
            folderListView.setAdapter(null);
        }

        if (folderAdapter != null) {
            folderAdapter.clear();
            folderAdapter = null;
        }

        super.onDestroy();
    }

    @Override
    public void onToggleChanged(View view, boolean isOn) {
        // Only the notify toggle reaches this method. Turning it off gives the adapter null, which
        // empties the list. The flag itself is stored even for a disabled account.
        if (view == notifyToggle) {
            if (!isAccountDisabled()) {
                folderContainer.setVisibility(isOn ? View.VISIBLE : View.GONE);
                if (folderAdapter != null) {
                    folderAdapter.setItems(isOn ? customFolders : null);
                }
            }

            AliMailInterface.getInterfaceImpl().setAccountNotifyEnable(this, accountId, isOn);
        }
    }

    /**
     * The result comes from AlimeiSdkProxy.isCommonAccount2. A true result hides the folder area
     * and skips folder loading.
     */
    private boolean isAccountDisabled() {
        return AlimeiSdkProxy.isCommonAccount2(accountId);
    }

    private boolean readAccountIdFromIntent() {
        accountId = getIntent().getStringExtra("extra_account_id");
        return !TextUtils.isEmpty(accountId);
    }

    private static boolean onLabelTouch(GestureDetector gestureDetector, View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Each row shows a folder's display name and push state. Its toggle writes isPush on that
     * folder and refreshes the select-all label. The listener is set again on every bind, so a
     * reused row always acts on the folder it currently shows.
     */
    public class FolderAdapter extends SimpleAdapter<FolderModel> {

        public FolderAdapter(Context context) {
            super(context, LayoutIds.folderToggleItem);
        }

        @Override
        protected void bindViewHolder(ViewHolder holder, final FolderModel folderModel) {
            SettingToggleItemView folderText = (SettingToggleItemView) holder.findView(ViewIds.folderToggleItem);
            folderText.setTitle(AliMailInterface.getInterfaceImpl().getFolderDisplayName(context, folderModel));
            folderText.setChecked(folderModel.isPush);
            folderText.setOnToggleChangeListener(new SettingToggleItemView.OnToggleChangeListener() {
                @Override
                public void onToggleChanged(View view, boolean isOn) {
                    folderModel.isPush = isOn;
                    updateSelectAllText();
                }
            });
        }
    }
}

/*
 * Lets the user choose a destination folder for the mails named in the launching intent, then asks
 * the account's mail loader to move them there. onCreate reads the extras and closes at once if
 * the server ids or account id are missing; otherwise it builds the list and subscribes to the
 * account's folder displayer, forcing a reload. Data-changed, load-success and preload-success
 * events each rebuild the filtered folder list in the adapter. Tapping a folder row starts the
 * move, and the shared moveCallback either toasts success and closes, or toasts failure and stays
 * open. onDestroy unregisters the observer and drops the adapter, so later calls to loadFolders
 * stop at its null checks.
 */
package com.alibaba.alimei.ui.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.displayer.AbsFolderDisplayer;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.ui.library.MailSupport;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.adapter.MailboxMoveListAdapter;
import com.alibaba.mail.base.activity.base.BaseActivity;

import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;
import app.log4.Logger2;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class MailMoveToMailboxActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listView;

    private AbsFolderDisplayer folderDisplayer;

    private MailboxMoveListAdapter adapter;

    /**
     * Server ids of the mails being moved, all sent in one moveMailToNewFolder call; initArgs
     * rejects a null or empty array.
     */
    private String[] serverIds;

    private String accountId;

    private FolderModel folder;

    /**
     * Boolean read from the "mail_session_key" extra, default false, and passed unchanged as the
     * first argument of moveMailToNewFolder.
     */
    private boolean mailSessionKey;

    /**
     * The three success-type events all just re-read the displayer; a load error is only logged,
     * so the list keeps whatever it last showed.
     */
    private DisplayerObserver displayerObserver = new DisplayerObserver() {
        @Override
        public void onDataChanged() {
            loadFolders();
        }

        @Override
        public void onLoadError(AlimeiSdkException ex) {
            Logger2.errorWithThrowable("MailMoveToMailboxActivity", ex);
        }

        @Override
        public void onLoadSuccess() {
            loadFolders();
        }

        @Override
        public void onLoadStarted() {
        }

        @Override
        public void onPreloadSuccess() {
            loadFolders();
        }
    };

    /**
     * One callback is shared by every move request; both branches check isFinished so no toast or
     * finish runs on an activity that has already closed.
     */
    private final Callback2<Callback2.Singleton> moveCallback = new Callback2<Callback2.Singleton>() {

        @Override
        public void onSuccess(Callback2.Singleton singleton) {
            if (isFinished()) return;
            ToastUtils2.showShortToast(MailMoveToMailboxActivity.this, UiResourceIds.moveMailSuccess);
            finish();
        }

        @Override
        public void onException(AlimeiSdkException ex) {
            Logger2.errorWithThrowable("MailMoveToMailboxActivity", ex);
            if (isFinished()) return;
            ToastUtils2.showShortToast(MailMoveToMailboxActivity.this, UiResourceIds.moveMailFailed);
        }
    };

    private void initActionBar() {
        setLeftButton(UiResourceIds.moveMailboxLeftButton);
        setTitle(UiResourceIds.moveMailboxTitle);
    }

    /**
     * Copies the displayer's folders, dropping nulls, folders that are not syncable, and the
     * all-favorites, draft and recently-read folders; for example, inbox, drafts and one
     * non-syncable folder leave only the inbox.
     */
    private void loadFolders() {
        // Covers calls before initData has created the adapter and displayer, and calls after
        // onDestroy has nulled them.
        if (isFinished() || adapter == null || folderDisplayer == null) return;
        List<FolderModel> folderCollections = folderDisplayer.getAllDatas();
        // A null or empty result still sets an empty list, so the adapter drops any folders it
        // showed before.
        if (folderCollections == null || folderCollections.size() <= 0) {
            adapter.setFolders(new ArrayList<FolderModel>(0));
            return;
        }
        ArrayList<FolderModel> folders = new ArrayList<>(folderCollections.size());
        for (FolderModel folder : folderCollections) {
            if (folder == null) continue;
            if (!folder.canSyncable()) continue;
            if (folder.isAllFavoriteFolder()) continue;
            if (folder.isDraftFolder()) continue;
            if (folder.isRecentReadFolder()) continue;
            folders.add(folder);
        }
        adapter.setFolders(folders);
    }

    /**
     * Returns false when the server ids are null or empty or the account id is empty; the folder
     * extra is read but not checked.
     */
    private boolean initArgs() {
        Intent intent = getIntent();
        mailSessionKey = intent.getBooleanExtra("mail_session_key", false);
        serverIds = intent.getStringArrayExtra("extra_server_ids");
        accountId = intent.getStringExtra("extra_account_id");
        folder = (FolderModel) intent.getParcelableExtra("extra_folder");
        boolean result = true;
        if (serverIds == null || serverIds.length <= 0 || TextUtils.isEmpty(accountId)) {
            result = false;
        }
        return result;
    }

    /**
     * The adapter exists before the observer is registered, so any event fired by forceReload
     * already has a list to fill.
     */
    private void initData() {
        adapter = new MailboxMoveListAdapter(this);
        adapter.setSelectedFolder(folder);
        listView.setAdapter(adapter);
        folderDisplayer = AlimeiSdkProxy.getFolderDisplayer(accountId);
        folderDisplayer.registerObserver(displayerObserver);
        folderDisplayer.forceReload();
    }

    private void initListeners() {
        listView.setOnItemClickListener(this);
        setLeftClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (ResourceIds.actionBarLeftButton == id) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On invalid arguments the activity finishes before setContentView, leaving listView,
        // adapter and folderDisplayer null, which onDestroy's null checks allow for.
        if (!initArgs()) {
            Logger2.verbose("MailMoveToMailboxActivity", "mAccountName: " + accountId + ", mMailServerIds: " + serverIds);
            finish();
            return;
        }
        setContentView(LayoutIds2.moveToMailboxLayout);
        listView = (ListView) retrieveView(ResourceIds.mailboxListView);
        initActionBar();
        initListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The observer is unregistered before the references are cleared, so the displayer stops
        // calling loadFolders on this closing activity.
        super.onDestroy();
        if (folderDisplayer != null) {
            folderDisplayer.unregisterObserver(displayerObserver);
            folderDisplayer = null;
            displayerObserver = null;
        }
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        serverIds = null;
        accountId = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object itemObj = adapter.getItem(position);
        // Only FolderModel items start a move; any other item type is ignored.
        if (itemObj instanceof FolderModel) {
            moveToFolder((FolderModel) itemObj);
        }
    }

    @Override
    protected boolean isEnableActionBar() {
        return true;
    }

    @Override
    public boolean canSlide(float n, float n1) {
        // Always refuses, whatever the two arguments are.
        return false;
    }

    protected void moveToFolder(FolderModel folder) {
        // Sends the chosen folder's id; the outcome arrives in moveCallback.
        MailSupport.getMailLoader(accountId).moveMailToNewFolder(mailSessionKey, folder.getId(), moveCallback, serverIds);
    }
}

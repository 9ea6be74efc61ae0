/*
 * Syncs mail tags for one account against the server's tag sync service, page by page. execute
 * resolves the account and picks the start key: "0" for a full sync or when no key is stored. It
 * then issues the first request. The callback stores each page through the sync datasource and
 * keeps the newest key in the syncKey field. While the result reports more, it requests the next
 * page with that key. An account that is not logged in is reported by dispatching a
 * "basic_SyncTag" event that carries an SDK exception.
 */
package app.sync;

import android.text.TextUtils;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncTagResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;

import app.account.api.FrameworkFacade;
import app.account4.MailFacade;
import app.event.EventBus;
import app.event.EventMessage;
import app.log3.Base64Encoder;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.mail.api.DatasourceManager;
import app.mail.api.MailTagService;

/**
 * 邮件标签同步
 *         <p/>
 */
public class SyncTagsTask extends AbsTask {

    private static final String TAG = "SyncTagsTask";

    private String accountName;

    private boolean forceFull;

    /**
     * Shared between execute and the callback. Each page's key replaces it unless that key is
     * empty.
     */
    private String syncKey;

    /**
     * Created once and reused, so every later page calls back into the same instance.
     */
    private RpcCallback<SyncTagResult> tagsCallback;

    protected UserAccountModel account;

    public SyncTagsTask(String accountName, boolean forceFull) {
        this.accountName = accountName;
        this.forceFull = forceFull;
        // Resolved at construction. execute repeats the lookup if it was null at that point.
        this.account = FrameworkFacade.getDataStore().getAccountByName(accountName);
    }

    @Override
    protected boolean execute() {
        EventMessage message = new EventMessage("basic_SyncTag", accountName, 0);
        EventBus eventBus = MailFacade.getStorage();

        // status 2 is set before the account check. The event is dispatched only on the
        // not-logged-in path.
        message.status = 2;
        if (account == null) {
            account = FrameworkFacade.getDataStore().getAccountByName(accountName);
            if (account == null) {
                message.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
                eventBus.dispatch(message);
                CMailLogger.logError("Sync beebox for not exist account: " + accountName);
                return true;
            }
        }

        // Example: with forceFull false and no stored key, the task starts from "0", the same as a
        // forced full sync.
        if (forceFull) {
            syncKey = "0";
        } else {
            syncKey = DatasourceManager.getFolderDatasource().getTagSyncKey(account.getId());
            if (TextUtils.isEmpty(syncKey)) {
                syncKey = "0";
            }
        }

        // The account name appears Base64-encoded in this log line.
        CMailLogger.logInfoTagged(TAG, StringConcat.concat("sync Tags for accountName: ",
                Base64Encoder.encodeString(accountName), ", syncKey: ", syncKey));

        if (tagsCallback == null) {
            tagsCallback = new RpcCallback<SyncTagResult>() {
                @Override
                public void onSuccess(SyncTagResult result) {
                    if (result == null) {
                        CMailLogger.logErrorTagged(TAG, "sync Tags sucess, but SyncTagResult is null");
                        return;
                    }

                    boolean hasMore = result.isMore();

                    String newSyncKey = result.getSyncKey();

                    int count = result.getCount();
                    // An empty new key keeps the previous key, so the next page request reuses the
                    // old one.
                    if (!TextUtils.isEmpty(newSyncKey)) {
                        syncKey = newSyncKey;
                    }

                    CMailLogger.logInfoTagged(TAG, StringConcat.concat("sync Tags sucess, hasMore: ",
                            String.valueOf(hasMore), ", newSyncKey: ", newSyncKey, ", count: ", String.valueOf(count)));

                    MailTagService sDatasource = DatasourceManager.getSyncDatasource();
                    // Each page is stored before the next request is issued, so page n is written
                    // before page n+1 is requested.
                    sDatasource.syncMailTags(account.getId(), accountName, result);

                    if (hasMore) {
                        // Each further page uses this same callback, chaining requests until
                        // isMore is false. Service and network errors are only logged, which ends
                        // the chain.
                        AlimeiResfulApi.getSyncService(accountName, false).syncTags(syncKey,
                                SyncTagsTask.this.tagsCallback);
                    }
                }

                @Override
                public void onPostExecute(SyncTagResult r) {
                }

                @Override
                public void onServiceException(ServiceException e) {
                    CMailLogger.logErrorTaggedThrowable(TAG, "syncTagsTask fail", e);
                }

                @Override
                public void onNetworkException(NetworkException e) {
                    CMailLogger.logErrorTaggedThrowable(TAG, "syncTagsTask fail", e);
                }
            };
        }

        AlimeiResfulApi.getSyncService(accountName, false).syncTags(syncKey, tagsCallback);

        return false;
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}

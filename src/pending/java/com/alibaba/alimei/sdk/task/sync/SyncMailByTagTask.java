/*
 * Fetches the mails that carry a given tag within a time range for one account and stores them
 * through the message datasource. execute loads the account, posts a "basic_syncTagMail" event
 * with status 0, and issues one searchMail request. Its callback stores a non-null result or
 * records the error in throwable. execute then reposts the same message with status 1, or with
 * status 2 and the exception, depending on throwable as it stands after searchMail returns.
 */
package com.alibaba.alimei.sdk.task.sync;

import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.auth.AlimeiAuthStore;
import com.alibaba.alimei.framework.eventcenter.EventCenter;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.framework.utils.UserTrackLogger;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcMailService;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.biz.mail.MailSyncConfig;
import com.alibaba.alimei.sdk.datasource.DatasourceCenter;

public class SyncMailByTagTask extends AbsTask {
    private static final String TAG = "SyncMailByTag";

    private final MailSyncConfig mMailConfig;

    private final String mAccountName;

    private UserAccountModel mAccount = null;

    private AlimeiSdkException throwable = null;

    private String tag;

    /**
     * startTime and endTime bound the search and are passed unchanged to searchMail.
     */
    private long startTime;

    private long endTime;

    public SyncMailByTagTask(String accountName, String tag, long startTime, long endTime) {
        this.mAccountName = accountName;

        // Only the window size of the default config is used, as the search page size.
        this.mMailConfig = MailSyncConfig.DefaultConfig;
        this.tag = tag;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    protected boolean execute() {
        AlimeiAuthStore authStore = AlimeiFramework.getAuthStore();
        // If there is no auth store, mAccount stays null and the task reports AccountNotLogin.
        if (authStore != null) {
            mAccount = authStore.loadUserAccount(mAccountName);
        }

        EventMessage eventMsg = new EventMessage("basic_syncTagMail", mAccountName, 0);
        EventCenter eventCenter = AlimeiSdk.getEventCenter();
        eventCenter.postEventMessage(eventMsg);

        // An account whose id is -1 is treated like a missing account.
        if (mAccount != null && mAccount.getId() != -1) {
            final RpcMailService mailService = AlimeiResfulApi.getMailService(mAccountName, false);
            //get service data
            RpcCallback callback = new RpcCallback<SearchMailResult>() {

                @Override
                public void onSuccess(SearchMailResult result) {
                    // A null result is ignored, and since throwable stays unset, the run still
                    // ends with status 1.
                    if (result != null) {
                        DatasourceCenter.getMessageDatasource()
                                .handleSearchMailResult(mAccount.getId(), mAccountName, result);
                    }

                }

                @Override
                public void onPostExecute(SearchMailResult data) {

                }

                @Override
                public void onServiceException(ServiceException exception) {
                    // Service errors are logged both to the business tracker and locally, while
                    // network errors are logged only locally.
                    throwable = AlimeiSdkException.buildSdkException(exception);
                    String msg = mAccountName + "searchMailByTag error-->>" + throwable.getErrorMsg();
                    UserTrackLogger.logBiz(TAG, msg);
                    SDKLogger.v(msg);

                }

                @Override
                public void onNetworkException(NetworkException exception) {
                    throwable = AlimeiSdkException.buildSdkException(exception);
                    SDKLogger.v("searchMailByTag network error--->>");

                }

            };
            //进行实际获取数据
            mailService.searchMail(null, 0, mMailConfig.getWindowSize(), 0, tag, 1, startTime, endTime, callback);

            // The status depends on whether the callback set throwable by the time searchMail
            // returned.
            if (throwable == null) {
                eventMsg.status = 1;
            }
            else {
                eventMsg.status = 2;
                eventMsg.exception = throwable;
            }

            eventCenter.postEventMessage(eventMsg);
        }
        else {
            eventMsg.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            eventMsg.status = 2;
            eventCenter.postEventMessage(eventMsg);
            SDKLogger.e("Account do not exist for accountName---->>" + mAccountName);
        }

        // Returns true on every path, including the missing-account one.
        return true;
    }
}

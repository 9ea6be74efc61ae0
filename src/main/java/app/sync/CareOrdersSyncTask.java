/*
 * Fetches a care-order result for one named account and stores it locally. execute looks the
 * account up by name, then issues getCareOrderResult with a callback. On success the result is
 * first saved through the folder datasource and then applied through the sync datasource, both
 * keyed by the looked-up account's id and name. Failures are only logged.
 */
package app.sync;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.CareOrderResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;

import app.log3.CMailLogger;
import app.mail.api.DatasourceManager;

public class CareOrdersSyncTask extends AbsTask {

    private String accountName;

    public CareOrdersSyncTask(String accountName) {
        this.accountName = accountName;
    }

    @Override
    protected String getTaskName() {
        return "SyncCareOrdersTask";
    }

    @Override
    protected boolean execute() {
        // A missing account is logged and treated as done: the method still returns true and no
        // request is sent.
        final UserAccountModel account = DatasourceManager.getAccountDatasource().queryAccountByAccountName(accountName);
        if(account == null) {
            CMailLogger.logErrorTagged("SyncCareOrdersTask", "syncCareOrdersTask fail for account is null");
            return true;
        }

        RpcCallback<CareOrderResult> callback = new RpcCallback<CareOrderResult>() {
            @Override
            public void onSuccess(CareOrderResult responseModel) {
                CMailLogger.logErrorTagged("SyncCareOrdersTask", "getCareOrderResult success: " + responseModel);
                // Saving always precedes applying on success; both use the id and accountName of
                // the account captured by execute, not the task's own accountName field.
                DatasourceManager.getFolderDatasource().saveCareOrder(account.getId(), account.accountName, responseModel);
                DatasourceManager.getSyncDatasource().applyCareOrder(account.getId(), account.accountName, responseModel);
            }

            @Override
            public void onPostExecute(CareOrderResult responseModel) {
                // nothing to do after the request
            }

            @Override
            public void onNetworkException(NetworkException e) {
                CMailLogger.logErrorTaggedThrowable("SyncCareOrdersTask", "getCareOrderResult fail===>", e);
            }

            @Override
            public void onServiceException(ServiceException e) {
                CMailLogger.logErrorTaggedThrowable("SyncCareOrdersTask", "getCareOrderResult fail===>", e);
            }
        };

        // The return value does not depend on the request's outcome; errors reach only the log
        // through the callback.
        AlimeiResfulApi.getMailService(accountName, false).getCareOrderResult(callback);
        return true;
    }
}

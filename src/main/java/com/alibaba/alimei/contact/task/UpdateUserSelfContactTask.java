/*
 * Sends the user's mail display name and default sending address to the server's contact service.
 * Once the server accepts them, it stores them in the local contact datasource. execute packs both
 * values into a PersonalInfo and passes it to uploadSelfInfo. Its callbacks publish a
 * "basic_UpdateUserSelf" event with status 1 on success or 2 on a network or service failure. The
 * failure callbacks also set error, which decides what execute returns.
 */
package com.alibaba.alimei.contact.task;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.data.contact.PersonalInfo;
import com.alibaba.alimei.restfulapi.service.RpcCallback;

import app.account.api.FrameworkFacade;
import contact.ContactDatasource;
import app.mail.api.DatasourceManager;
import app.event.EventMessage;
import app.account4.MailFacade;
import app.log3.CMailLogger;

/**
 * 更新用户信息任务<br>
 * 进行更新操作后会向事件中心提交更新结果
 */
public class UpdateUserSelfContactTask extends AbsTask{

    private String accountName;

    private String mailDisplayName;

    private String defaultSendEmail;

    /**
     * Only the two failure callbacks assign this, and execute treats null as success.
     */
    private AlimeiSdkException error = null;

    public UpdateUserSelfContactTask(String accountName, String mailDisplayName, String defaultSendEmail){
        this.accountName = accountName;
        this.mailDisplayName = mailDisplayName;
        this.defaultSendEmail = defaultSendEmail;
    }

    private void uploadSelfInfo(PersonalInfo personalInfo) {
        final ContactDatasource contactDatasource = DatasourceManager.getContactDatasource();
        // The account is looked up synchronously by name; its accountName selects the contact
        // service and its id keys the local update.
        final UserAccountModel account = FrameworkFacade.getAccountApi().queryAccountByNameSync(this.accountName);
        AlimeiResfulApi.getContactService(account.accountName, false).updateSelfInfo(personalInfo, new RpcCallback<RpcCallback.Void>(){

            @Override
            public void onSuccess(Void result) {
                // Local data is changed only on the success path, so a failed upload leaves the
                // stored name and address as they were.
                contactDatasource.handleUpdateSelfUserInfo(account.getId(), account.accountName, mailDisplayName, defaultSendEmail);

                reportResult(1);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                // Network and service failures are handled alike apart from the logged message,
                // and both end in status 2.
                error = AlimeiSdkException.buildSdkException(e);

                CMailLogger.logErrorThrowable("sync upload contact network error--->>", e);

                reportResult(2);
            }

            @Override
            public void onServiceException(ServiceException e) {
                error = AlimeiSdkException.buildSdkException(e);

                CMailLogger.logErrorThrowable("sync upload contact service error--->>", e);

                reportResult(2);
            }

            @Override
            public void onPostExecute(Void result) {
            }

        });
    }

    // status: 1 成功, 2 失败
    private void reportResult(int status) {
        EventMessage message = new EventMessage(
                "basic_UpdateUserSelf",
                accountName,
                status);
        // The display name goes along as event data, so listeners receive the value that was
        // attempted whatever the status.
        message.data = mailDisplayName;
        MailFacade.getStorage().dispatch(message);
    }

    @Override
    protected boolean execute() {
        
        PersonalInfo personalInfo = new PersonalInfo();

        personalInfo.setMailDisplayName(mailDisplayName);

        personalInfo.setDefaultSendEmail(defaultSendEmail);
        
        uploadSelfInfo(personalInfo);
        
        // Returns true unless a failure callback has assigned error before this line runs.
        return error == null;
    }

    @Override
    protected String getTaskName() {
        return "UpdateUserSelfContactTask";
    }

}

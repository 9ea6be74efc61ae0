/*
 * Logs an account out by unbinding its push registration on the server, then calling the auth
 * provider's logout, and reports progress as "logout" events through the sync policy. execute
 * resolves the account, posts status 0, then unbinds either every stored account (when the default
 * account is logged out) or just this one, never unbinding common accounts. Each unbind callback
 * records its outcome in unbindResults under the account name, and logs that account out on
 * success, or on failure only when retainOnFailure is false. Afterwards execute posts status 2
 * with the account attached when retention applies, otherwise it notifies the account listener and
 * posts status 1; a thrown error also ends in status 2.
 */
package mail.logout;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.FrameworkFacade;
import app.mail.api.DatasourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util4.CollectionUtils2;

import app.log3.CMailLogger;

import app.account4.MailFacade;

import app.event.EventMessage;

public class LogoutTask extends com.alibaba.alimei.framework.task.AbsTask {
    private static transient /* synthetic */ IpChange $ipChange;
    private UserAccountModel account;
    private String accountName;
    /**
     * Outcome of each unbind keyed by account name, written by the callbacks in unbindAccount and
     * cleared at the start of every execute.
     */
    private Map<String, Boolean> unbindResults = new HashMap();
    /**
     * Taken from the constructors' manual flag; when true, a failed unbind keeps the account
     * logged in and ends with status 2 instead of 1.
     */
    private boolean retainOnFailure;

    public LogoutTask(UserAccountModel account, boolean manual) {
        this.account = account;
        this.retainOnFailure = manual;
    }

    public LogoutTask(String accountName, boolean manual) {
        this.accountName = accountName;
        this.retainOnFailure = manual;
    }

    @Override
    protected boolean execute() {
        IpChange ipChange = $ipChange;
        // When the runtime supports a replacement for this method ID, the call is forwarded to
        // ipc$dispatch and its result returned, skipping the body below.
        if (AndroidInstantRuntime.support(ipChange, "1145088830")) {
            return ((Boolean) ipChange.ipc$dispatch("1145088830", new Object[]{this})).booleanValue();
        }
        String logoutAccountName = null;
        if (this.account == null) {
            // Only the name-based constructor leaves account null, so it is looked up
            // synchronously by name here.
            this.account = MailFacade.getAccountApi().queryAccountByNameSync(this.accountName);
        }
        this.unbindResults.clear();
        // Falls back to the name given to the constructor when the lookup returned no account.
        logoutAccountName = this.account != null ? this.account.accountName : this.accountName;
        EventMessage eventMessage = new EventMessage("logout", logoutAccountName, 0);
        // Status 0 is posted before any unbinding starts, so listeners hear about the logout even
        // if it later fails.
        FrameworkFacade.getSyncPolicy().postEvent(eventMessage);
        try {
            boolean allSuccess = true;
            // Example: logging out the default account unbinds all stored accounts; a non-default
            // common account skips unbinding and counts as success.
            if (this.account.isDefaultAccount) {
                allSuccess = unbindAllAccounts(DatasourceManager.getAccountDatasource().queryAllAccount());
            } else if (this.account.isCommonAccount() || unbindAccount(this.account)) {
                allSuccess = true;
            } else {
                allSuccess = false;
            }
            // Example: a manual logout of one non-common account whose unbind fails gives
            // allSuccess false, so status 2 is posted and onAccountUpdated is not called.
            if (this.retainOnFailure && !allSuccess) {
                eventMessage.data = this.account;
                eventMessage.status = 2;
                FrameworkFacade.getSyncPolicy().postEvent(eventMessage);
            } else {
                // The second argument tells the listener whether the account being logged out was
                // the default one.
                DatasourceManager.getAccountListener().onAccountUpdated(this.account, this.account.isDefaultAccount);
                eventMessage.data = this.account;
                eventMessage.status = 1;
                FrameworkFacade.getSyncPolicy().postEvent(eventMessage);
            }
        } catch (Throwable e) {
            // Any throwable here is logged and turned into a status 2 event; execute still returns
            // true.
            CMailLogger.logErrorThrowable("LogoutTask", e);
            eventMessage.status = 2;
            FrameworkFacade.getSyncPolicy().postEvent(eventMessage);
        }
        return true;
    }

    private void logoutAccount(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2145874153")) {
            ipChange.ipc$dispatch("-2145874153", new Object[]{this, accountName});
        } else {
            // The logout result is not observed because no callback is passed.
            AlimeiResfulApi.getAuthProvider().logout(false, accountName, null);
        }
    }

    private boolean unbindAllAccounts(List<UserAccountModel> accountModels) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "517236637")) {
            return ((Boolean) ipChange.ipc$dispatch("517236637", new Object[]{this, accountModels})).booleanValue();
        }
        // An empty account list counts as success, as judged by CollectionUtils2.
        if (CollectionUtils2.isCollectionEmpty(accountModels)) {
            return true;
        }
        // After the first failed unbind the remaining accounts are skipped.
        boolean allSuccess = true;
        for (UserAccountModel account : accountModels) {
            // Null and common accounts are skipped without affecting the result. Example: for [A
            // ok, B fails, C], C is never attempted and false is returned.
            if (!(account == null || account.isCommonAccount() || !allSuccess)) {
                allSuccess = unbindAccount(account);
            }
        }
        return allSuccess;
    }

    private boolean unbindAccount(final UserAccountModel account) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1092018403")) {
            return ((Boolean) ipChange.ipc$dispatch("-1092018403", new Object[]{this, account})).booleanValue();
        }
        // A null account counts as a successful unbind.
        if (account == null) {
            return true;
        }
        RpcCallback<Boolean> removeCallback = new RpcCallback<Boolean>() {
            private static transient /* synthetic */ IpChange $ipChange;

            @Override
            public void onSuccess(Boolean aBoolean) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "134434837")) {
                    ipChange.ipc$dispatch("134434837", new Object[]{this, aBoolean});
                    return;
                }
                CMailLogger.logInfoTagged("LogoutTask", "unBindXPN success for accountName: " + account.accountName);
                // The server's Boolean is stored as-is, then the account is logged out.
                LogoutTask.this.unbindResults.put(account.accountName, aBoolean);
                LogoutTask.this.logoutAccount(account.accountName);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "699397881")) {
                    ipChange.ipc$dispatch("699397881", new Object[]{this, e});
                    return;
                }
                CMailLogger.logErrorTaggedThrowable("LogoutTask", "unBindXPN onNetworkException fail", e);
                // A network failure is recorded as false; logout still happens unless
                // retainOnFailure is set.
                LogoutTask.this.unbindResults.put(account.accountName, Boolean.valueOf(false));
                if (!LogoutTask.this.retainOnFailure) {
                    LogoutTask.this.logoutAccount(account.accountName);
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1619671993")) {
                    ipChange.ipc$dispatch("-1619671993", new Object[]{this, e});
                    return;
                }
                CMailLogger.logErrorTaggedThrowable("LogoutTask", "unBindXPN onServiceException fail", e);
                // A service failure is handled the same way as a network failure.
                LogoutTask.this.unbindResults.put(account.accountName, Boolean.valueOf(false));
                if (!LogoutTask.this.retainOnFailure) {
                    LogoutTask.this.logoutAccount(account.accountName);
                }
            }

            @Override
            public void onPostExecute(Boolean result) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1597654087")) {
                    ipChange.ipc$dispatch("1597654087", new Object[]{this, result});
                }
            }
        };
        // The device ID and previous push device token identify which registration the server
        // should remove.
        AlimeiResfulApi.getAuthProvider().unbindXPN(false, account.accountName, account.deviceId, account.preXPNDeviceToken, removeCallback);
        // The result is read back from the entry a callback stored under this account's name.
        return this.unbindResults.get(account.accountName).booleanValue();
    }
}

package app.account.api;

import android.text.TextUtils;

import com.alibaba.alimei.framework.account.datasource.AccountDatasource;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.api.ApiResultRunnable;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.db.HostAuth;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.ApiLocationResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.utils.MailRestfulGrayUtils;

import java.util.Map;

import app.log3.TaggedLogger;
import app.log3.MailLogger;
import app.log3.StringConcat;
import account.auth.AccountAuthStore;

public class AccountApiImpl {

    /**
     * Asks the server to auto-discover the account. Network or service failures fall back to a
     * location query instead of reporting an exception.
     */
    public static class AutoDiscoverTask extends ApiResultRunnable<Boolean> {

        final AccountApiImpl accountApi;
        final String account;
        final boolean forceDiscover;

        AutoDiscoverTask(AccountApiImpl accountApi, String account, boolean forceDiscover) {
            this.accountApi = accountApi;
            this.account = account;
            this.forceDiscover = forceDiscover;
        }


        public static class AutoDiscoverCallback implements RpcCallback<Boolean> {

            final AutoDiscoverTask task;
            final ApiResult result;

            AutoDiscoverCallback(final AutoDiscoverTask task, ApiResult result) {
                this.task = task;
                this.result = result;
            }

            /**
             * The server's value is stored as is, null included.
             */
            @Override
            public void onSuccess(Boolean value) {
                result.result = value;
            }

            @Override
            public void onPostExecute(Boolean value) {
            }

            @Override
            public void onNetworkException(NetworkException e) {
                TaggedLogger.logErrorTaggedThrowable("AccountApiImpl", "autoDiscover OnNetworkException", e);
                finishDiscovery();
            }

            @Override
            public void onServiceException(ServiceException e) {
                TaggedLogger.logErrorTaggedThrowable("AccountApiImpl", "autoDiscover onServiceException", e);
                finishDiscovery();
            }

            /**
             * Fills the same result from queryAccountLocation without forcing, so a failed
             * discovery still yields an answer instead of result.exception.
             */
            private void finishDiscovery() {
                task.accountApi.queryAccountLocation(task.account, false, result);
                // The task is typed Boolean, so a location result is reduced to isKnow. Any other
                // value is left untouched.
                if (result.result instanceof ApiLocationResult) {
                    // 把位置结果转换为布尔值
                    result.result = ((ApiLocationResult) result.result).isKnow();
                }
            }
        }

        /**
         * Returns as soon as autoDiscover returns; the result holds whatever the callback has set
         * by then.
         */
        @Override
        public ApiResult execute() {
            ApiResult result = new ApiResult();
            AutoDiscoverCallback callback = new AutoDiscoverCallback(this, result);
            AlimeiResfulApi.getAuthProvider().autoDiscover(false, account, forceDiscover, callback);
            return result;
        }
    }


    /**
     * Registers a push token for the account. Failures land in result.exception, while skipped
     * accounts return an empty result.
     */
    public static class BindXpnTask extends ApiResultRunnable<Boolean> {

        final AccountApiImpl accountApi;
        final String account;
        final String token;

        BindXpnTask(AccountApiImpl accountApi, String account, String token) {
            this.accountApi = accountApi;
            this.account = account;
            this.token = token;
        }


        public static class BindXpnCallback implements RpcCallback<Boolean> {

            final BindXpnTask task;
            final ApiResult result;

            BindXpnCallback(final BindXpnTask task, ApiResult result) {
                this.task = task;
                this.result = result;
            }

            @Override
            public void onSuccess(Boolean value) {
                // Success ignores the server value and reports true, then stores the token under
                // the name the task was given.
                result.result = true;
                AccountDatasource ds = FrameworkDatasourceCenter.getAccountDatasource();
                ds.updateAccountXPNToken(task.account, task.token);
            }

            @Override
            public void onPostExecute(Boolean value) {
            }

            /**
             * Network errors are wrapped as an SDK exception, and the token is not stored.
             */
            @Override
            public void onNetworkException(NetworkException e) {
                result.exception = AlimeiSdkException.buildSdkException(e);
                TaggedLogger.logErrorTaggedThrowable("AccountApiImpl", "bindXPNToken fail for networkException", e);
            }

            @Override
            public void onServiceException(ServiceException e) {
                result.exception = AlimeiSdkException.buildSdkException(e);
                TaggedLogger.logErrorTaggedThrowable("AccountApiImpl", "bindXPNToken fail for serviceException", e);
            }
        }

        @Override
        public ApiResult execute() {
            ApiResult result = new ApiResult();
            UserAccountModel accountModel = FrameworkFacade.getDataStore().getAccountByName(account);
            // Unknown or common accounts return with neither result nor exception set, so callers
            // cannot tell this from an unfilled result.
            if (accountModel == null) {
                TaggedLogger.logErrorTagged("AccountApiImpl", "bindXPNToken fail for account is null");
                return result;
            }

            if (accountModel.isCommonAccount()) {
                TaggedLogger.logErrorTagged("AccountApiImpl", "bindXPNToken fail for account is common account");
                return result;
            }

            BindXpnCallback callback = new BindXpnCallback(this, result);
            // The request uses the stored account name plus the previous device token and device
            // id, not the name passed in.
            AlimeiResfulApi.getAuthProvider().bindXPNToken(false, accountModel.accountName, token, accountModel.preXPNDeviceToken, accountModel.deviceId, callback);
            return result;
        }
    }


    /**
     * Logs in by answering security questions. On success the new account is stored, the default
     * account refreshed and a login notification sent.
     */
    public static class LoginQuestionsTask extends ApiResultRunnable<UserAccountModel> {
        public static class LoginQuestionsCallback implements RpcCallback<Object> {

            final LoginQuestionsTask task;
            final ApiResult result;

            LoginQuestionsCallback(final LoginQuestionsTask task, ApiResult result) {
                this.task = task;
                this.result = result;
            }

            /**
             * Last account inserted by onSuccess; null until then.
             */
            private UserAccountModel account;

            @Override
            public void onSuccess(Object o) {
                // The success payload must be a HostAuth; any other type throws ClassCastException
                // here.
                HostAuth hostAuth = (HostAuth) o;
                // A null or empty task account falls back to the server login; the gray switch
                // below overrides both.
                String userName = TextUtils.isEmpty(task.account) ? hostAuth.login : task.account;
                if (MailRestfulGrayUtils.isLoginUseServerAccount()) {

                    //真实登录的时候用服务器账号登录
                    userName = hostAuth.login;
                }

                AccountDatasource ds = task.accountApi.getAccountDatasource();
                MailLogger.logInfo(StringConcat.concat("ds == null ?", String.valueOf(ds == null)));

                // The result is published only after the insert, so a null from the insert reaches
                // the caller as a null result.
                account = ds.insertAccountWithHostAuth(userName, true, hostAuth);

                MailLogger.logInfo(StringConcat.concat("mUserAccount == null ?", String.valueOf(account == null)));
                result.result = account;

                // The default-account refresh is skipped when no store is available; the login
                // notification still goes out.
                AccountAuthStore authStore = FrameworkFacade.getDataStore();
                if (authStore != null) {
                    authStore.refreshDefaultAccount();
                }
                FrameworkEntry.getInstance().notifyAccountLogin(account);
            }

            /**
             * Nothing is done here; the outcome is reported only through the shared result.
             */
            @Override
            public void onPostExecute(Object o) {
            }

            /**
             * On failure result.result stays null and only the wrapped exception is set.
             */
            @Override
            public void onNetworkException(NetworkException e) {
                result.exception = AlimeiSdkException.buildSdkException(e);
            }

            @Override
            public void onServiceException(ServiceException e) {
                result.exception = AlimeiSdkException.buildSdkException(e);
            }
        }


        final AccountApiImpl accountApi;
        final String account;
        final String identifier;
        final Map answers;
        final String token;

        LoginQuestionsTask(AccountApiImpl accountApi, String account, String identifier, Map answers, String token) {
            this.accountApi = accountApi;
            this.account = account;
            this.identifier = identifier;
            this.answers = answers;
            this.token = token;
        }

        /**
         * Returns once loginWithQuestions returns; the answers are passed on unchanged.
         */
        @Override
        public ApiResult execute() {
            ApiResult result = new ApiResult();
            LoginQuestionsCallback callback = new LoginQuestionsCallback(this, result);

            AlimeiResfulApi.getAuthProvider().loginWithQuestions(false, account, identifier, answers, token, callback);
            return result;
        }
    }


    /**
     * Logs in with an SMS code. Success handling matches LoginQuestionsTask, including the user
     * name choice and the account insert.
     */
    public static class LoginSmsTask extends ApiResultRunnable<UserAccountModel> {

        final AccountApiImpl accountApi;
        final String account;
        final String mobile;
        final String code;
        final String token;

        LoginSmsTask(AccountApiImpl accountApi, String account, String mobile, String code, String token) {
            this.accountApi = accountApi;
            this.account = account;
            this.mobile = mobile;
            this.code = code;
            this.token = token;
        }


        public static class LoginSmsCallback implements RpcCallback<Object> {

            final LoginSmsTask task;
            final ApiResult result;

            LoginSmsCallback(final LoginSmsTask task, ApiResult result) {
                this.task = task;
                this.result = result;
            }

            private UserAccountModel account;

            @Override
            public void onSuccess(Object o) {
                HostAuth hostAuth = (HostAuth) o;
                String userName = TextUtils.isEmpty(task.account) ? hostAuth.login : task.account;
                if (MailRestfulGrayUtils.isLoginUseServerAccount()) {

                    //真实登录的时候用服务器账号登录
                    userName = hostAuth.login;
                }

                AccountDatasource ds = task.accountApi.getAccountDatasource();
                MailLogger.logInfo(StringConcat.concat("ds == null ?", String.valueOf(ds == null)));

                account = ds.insertAccountWithHostAuth(userName, true, hostAuth);

                MailLogger.logInfo(StringConcat.concat("mUserAccount == null ?", String.valueOf(account == null)));
                result.result = account;

                AccountAuthStore authStore = FrameworkFacade.getDataStore();
                if (authStore != null) {
                    authStore.refreshDefaultAccount();
                }
                FrameworkEntry.getInstance().notifyAccountLogin(account);
            }

            @Override
            public void onPostExecute(Object o) {
            }

            @Override
            public void onNetworkException(NetworkException e) {
                result.exception = AlimeiSdkException.buildSdkException(e);
            }

            @Override
            public void onServiceException(ServiceException e) {
                result.exception = AlimeiSdkException.buildSdkException(e);
            }
        }


        /**
         * Returns once loginWithSMSDynamicCode returns; the result holds whatever the callback has
         * set by then.
         */
        @Override
        public ApiResult execute() {
            ApiResult result = new ApiResult();
            LoginSmsCallback callback = new LoginSmsCallback(this, result);

            AlimeiResfulApi.getAuthProvider().loginWithSMSDynamicCode(false, account, mobile, code, token, callback);
            return result;
        }
    }
}

/*
 * Declares the account operations of the mail framework: server discovery, several login variants,
 * logout, account switching, token refresh, account queries and per-account setting updates. Most
 * operations report through a Callback2 typed to their result, such as Boolean for updates,
 * UserAccountModel for logins and Callback2.Singleton where only completion is reported. The token
 * and name getters, the login checks and the Sync-suffixed queries return their value directly
 * instead.
 */
package com.alibaba.alimei.framework.account;

import com.alibaba.alimei.framework.model.AccountSettingModel;
import com.alibaba.alimei.framework.model.ImageCheckCodeModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.model.WebTokenModel;
import com.alibaba.alimei.restfulapi.response.data.ApiLocationResult;

import app.account.api.Callback2;

import java.util.List;
import java.util.Map;

public interface AccountApi {

    /**
     * 自动探测邮箱服务器接口
     */
    void autoDiscover(String accountName, Callback2<Boolean> listener);



    /**
     * Discovery tied to API location lookup; the overload below takes an extra force flag, and
     * both report a Boolean through the listener.
     */
    void autoDiscoverWithApiLocation(String accountName, Callback2<Boolean> listener);

    void autoDiscoverWithApiLocation(String accountName, boolean force, Callback2<Boolean> listener);


    /**
     * 获取账号的鉴权token
     */
    String getAccessToken(String accountName);

    /**
     * Returns the current account's name directly rather than through a callback, as the model
     * getter below does for the whole account.
     */
    String getCurrentAccountName();

    UserAccountModel getCurrentUserAccount();
    /**
     * 获取云邮箱的accessToken
     */
    String getCurrentAccessToken();

    /**
     * 获取账户类型
     */
    int getAccountType(String accountName);


    /**
     * 登录接口
     */
    void login(String accountName, String password, Callback2<UserAccountModel> listener);

    /**
     * 登录接口
     */
    void login(String accountName, String password, boolean ediscoverServerFlag, Callback2<UserAccountModel> listener);
    /**
     * Login with an extra allow flag; the final modifiers on interface parameters do not bind
     * implementations or callers.
     */
    void loginAllowReplace(final String accountName, final String password, boolean allow,final Callback2<UserAccountModel> listener);
    
    /**
     *
     * @param accessToken     第三方登录的accessToken
     */
    void loginWithThirdAccessToken(String accountName, String accessToken, Callback2<UserAccountModel> listener);

    /**
     * 第三方登录接口
     */
    void loginWithThirdAccessToken(String accountName, String accessToken, boolean ediscoverServerFlag, Callback2<UserAccountModel> listener);
    // 退出登录
    void logout(String accountName, Callback2<Callback2.Singleton> listener);

    /**
     * Takes no account name and reports completion only.
     */
    void logoutAll(Callback2<Callback2.Singleton> listener);

    /**
     * Takes the account as address, where most other methods take accountName.
     */
    void setCurrentAccount(String address, Callback2<Callback2.Singleton> listener);



    // 设置默认账号
    void setDefaultAccount(String address, Callback2<Callback2.Singleton> listener);

    /**
     * Default-account counterparts of the current-account getters, returning name, token or model
     * synchronously.
     */
    String getDefaultAccountName();

    String getDefaultAccessToken();

    UserAccountModel getDefaultUserAccount();

    // 判断账号是否登录了
    boolean hasLogin(String accountName);

    // 判断是否有账号有登录了
    boolean hasAccountLogin();

    // 根据账号名查询账号
    void queryAccountByName(String accountName, Callback2<UserAccountModel> listener);

    /**
     * Reports an ApiLocationResult rather than an account model; the second overload adds a
     * retryWhenNetworkError flag.
     */
    void queryIsAliyunAccountOnline(String accountName, Callback2<ApiLocationResult> listener);
    void queryIsAliyunAccountOnline(String accountName, boolean retryWhenNetworkError, Callback2<ApiLocationResult> listener);
    /**
     * The private-account check has no retry overload; the query after it takes a name that may
     * match either the account or its master name.
     */
    void queryIsPrivateAccountOnline(String accountName, Callback2<ApiLocationResult> listener);
    void queryAccountByNameOrMasterName(String accountName, Callback2<UserAccountModel> listener);

    // 删除账号

    void removeAccount(String accountName, Callback2<Callback2.Singleton> listener);

    /**
     * Store a sync key string for the named account, reporting the outcome as a Boolean.
     */
    void updateTagSynckey(String accountName, String synckey, Callback2<Boolean> listener);

    void updateFolderSynckey(String accountName, String synckey, Callback2<Boolean> listener);

    /**
     * Per-account updates that each take the account name, one value and a Boolean callback.
     */
    void updateDisplayName(String accountName, String displayName, Callback2<Boolean> listener);

    void updateSignature(String accountName, String signature, Callback2<Boolean> listener);



    void updateForwardWithAttachments(String accountName, boolean forwardWithAttachments, Callback2<Boolean> listener);

    void updateFaceSwitch(String accountName, boolean faceLoginOn, Callback2<Boolean> listener);

    /**
     * Covers several accounts in one call, with a String key and an Integer value per entry.
     */
    void updateAccountsSort(Map<String, Integer> accountIds, Callback2<Boolean> listener);

    /**
     * Token refresh in three scopes: one account with its refreshed model, all accounts bounded by
     * a long maxExpiredTime, or a list of names, the latter two reporting completion only.
     */
    void refreshToken(String accountName, Callback2<UserAccountModel> listener);

    void refreshAllAccountToken(long maxExpiredTime, Callback2<Callback2.Singleton> listener);

    void refreshAccountsToken(List<String> accountNames, Callback2<Callback2.Singleton> listener);

    /**
     * ttlMin is an int passed with the scene and URL; the result arrives as a WebTokenModel.
     */
    void getWebToken(String scene, String webUrl, int ttlMin, String accountName, final Callback2<WebTokenModel> listener);

    /**
     * Asynchronous form of the all-accounts query; the Sync forms below return the list or model
     * straight to the caller.
     */
    void queryAllAccounts(Callback2<List<UserAccountModel>> listener);

    List<UserAccountModel> queryAllAccountsSync();

    UserAccountModel queryAccountByNameSync(String accountName);

    /**
     * Looks an account up by its numeric long id instead of by name.
     */
    UserAccountModel queryAccount(long id);

    /**
     * Takes an authorization code with domain and client strings; the callback parameter is named
     * userRes here.
     */
    void oauthGetAccountInfo(String authCode, boolean forceNewAccount,
                             String oauthDomain, String oauthClient, Callback2<UserAccountModel> userRes);

    /**
     * Looks up by domain rather than by account name.
     */
    void obtainApiUrls(String domain, Callback2<ApiLocationResult> listener);


    /**
     * This overload takes no token string, while the next passes xpnToken explicitly.
     */
    void bindXPNToken(String accountName, Callback2<Boolean> listener);
    void bindXPNToken(String accountName,String xpnToken, Callback2<Boolean> listener);

    void unbindXPN(String accountName, Callback2<Boolean> listener);

    void updateAccountSetting(String accountName, AccountSettingModel setting, Callback2<Boolean> listener);

    /**
     * The image check-code pair: the first yields an ImageCheckCodeModel, the second submits a
     * code with host and sessionId and reports completion only.
     */
    void getImageCheckCode(final String remoteUrl,final String prefix,final int expire,final int size, final Callback2<ImageCheckCodeModel> listener);

    void verifyImageCheckCode(final String host,final String sessionId, final String checkCode,final Callback2<Callback2.Singleton> listener);

    /**
     * SMS pair: requesting the code reports completion only, logging in with it yields the account
     * model.
     */
    void obtainSMSDynamicCode(final String phoneNumber,final String accountName, final Callback2<Callback2.Singleton> listener);
    void loginWithSMSDynamicCode(final String accessToken, final String accountName, final String smsCode, final String code, final Callback2<UserAccountModel> listener);

    void queryAccountSetting(String accountName, Callback2<AccountSettingModel> listener);
    /**
     * Takes no account name; question maps String keys to String values.
     */
    void loginWithQuestions( String previousPassword, String newPassword ,Map<String, String> question, String resetPasswordCode, Callback2<UserAccountModel> listener);

    /**
     * The shorter form omits the useHttpDns flag that the other takes.
     */
    void loginForAlilang(final String alilang, final Callback2<UserAccountModel> listener);

    void loginForAlilang(final String alilang, final boolean useHttpDns,final Callback2<UserAccountModel> listener);



}

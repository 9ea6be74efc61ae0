/*
 * Declares the account and login calls: logins by password, SMS code, face, questions, third-party
 * or auth token, logout, token refresh, push token binding, server location lookups, IMAP
 * sub-account management and image check codes. Every call except oauthGetAccountInfo and the two
 * getters takes a boolean flag and an RpcCallback typed to its result, and returns an
 * RpcServiceTicket. listImapAccount names the flag needSync, and the two image check code calls
 * take the account before the flag. The provider also hands out an AccountStore and an
 * AccountLifecycleListener.
 */
package com.alibaba.alimei.restfulapi.auth;

import com.alibaba.alimei.restfulapi.response.data.ApiLocationResult;
import com.alibaba.alimei.restfulapi.response.data.face.FaceLoginResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;

import java.util.Map;

public interface AccountProvider {

    /**
     * 公有云简版账号登录
     * @param actionSynchronic
     * @param account
     * @param listener
     */
    RpcServiceTicket loginWithQuestions(final boolean actionSynchronic, String account, String verifyToken,
            Map<String, String> questionMap, String level,
            RpcCallback<Object> listener);

    /**
     * Takes verifyToken plus smsToken and smsCode, with an Object result.
     */
    RpcServiceTicket loginWithSMSDynamicCode(boolean actionSynchronic, String account, String verifyToken,
            String smsToken, String smsCode,
            RpcCallback<Object> listener);

    /**
     * Same parameter list as loginWithSMSDynamicCode, so the two can only be told apart by method
     * name.
     */
    RpcServiceTicket loginWithSecondSMSDynamicCode(boolean actionSynchronic, String account, String verifyToken,
            String smsToken, String smsCode,
            RpcCallback<Object> listener);

    /**
     * The short face overload needs only the account and reports a FaceLoginResult.
     */
    RpcServiceTicket loginWithFace(final boolean actionSynchronic, String account, RpcCallback<FaceLoginResult> listener);

    /**
     * The long face overload adds verifyToken, verifyData and a long timeStamp and reports a plain
     * Object.
     */
    RpcServiceTicket loginWithFace(boolean actionSynchronic, String account, String verifyToken,
            String verifyData, long timeStamp,
            RpcCallback<Object> listener);

    /**
     * 发送动态码
     * @param actionSynchronic
     * @param account
     * @param listener
     */
    RpcServiceTicket obtainSMSDynamicCode(boolean actionSynchronic, String account,
            String verifyToken, RpcCallback<RpcCallback.Void> listener);

    /**
     * 移动端imap授权登录线下接口
     *
     * @param account
     * @param password
     */
    RpcServiceTicket loginImapAccount(final boolean actionSynchronic, String account, String password, String refreshToken,
            RpcCallback<Object> listener);

    /**
     * 公有云老帐号登录
     */
    RpcServiceTicket oauthGetAccountInfo(
            String userId, String accessToken, String session, RpcCallback<Object> listener);

    /**
     * 登录
     */
    RpcServiceTicket login(final boolean actionSynchronic, String account, final String password, RpcCallback<Object> listener);

    /**
     * 获取Web token
     */
    RpcServiceTicket getWebToken(final boolean actionSynchronic, String account,
            RpcCallback<String> listener);

    /**
     * 阿里郎登录
     */
    RpcServiceTicket loginForAlilang(final boolean actionSynchronic, String account,
            RpcCallback<Object> listener);

    /**
     * 用第三方令牌进行登录
     *
     * @param account
     * @param password
     */
    RpcServiceTicket loginWithAuthToken(final boolean actionSynchronic, String account,
            String password, RpcCallback<Object> listener);

    /**
     * Same shape as loginWithAuthToken, with thirdToken in place of password.
     */
    RpcServiceTicket loginWithThirdToken(boolean actionSynchronic, String account, String thirdToken,
            RpcCallback<Object> listener);

    /**
     * 登出
     */
    RpcServiceTicket logout(boolean actionSynchronic, String account, RpcCallback<Boolean> listener);

    /**
     * 刷新token，可强制更新账号相关信息
     *
     * @param account
     */
    RpcServiceTicket refreshToken(final boolean actionSynchronic, String account, boolean forceUpdate,
            RpcCallback<Object> listener);

    /**
     * XPN Token绑定
     *
     * @param account
     * @param xpnToken
     * @param xpnDeviceId
     */
    RpcServiceTicket bindXPNToken(final boolean actionSynchronic, String account, String xpnToken,
            String xpnTokenType, String xpnDeviceId, RpcCallback<Boolean> listener);

    /**
     * XPN Token解绑
     *
     * @param account
     * @param xpnToken
     * @param xpnDeviceId
     */
    RpcServiceTicket unbindXPN(final boolean actionSynchronic, final String account, String xpnToken,
            String xpnDeviceId, RpcCallback<Boolean> listener);

    /**
     * apiLocation, queryIsPrivateAccount and queryIsAliyunAccount all report through
     * RpcCallback<ApiLocationResult>.
     */
    RpcServiceTicket apiLocation(final boolean actionSynchronic, final String account, RpcCallback<ApiLocationResult> listener);

    /**
     * 获取是否是私有云帐号结果
     * @param actionSynchronic
     * @param account 帐号名称
     * @return
     */
    RpcServiceTicket queryIsPrivateAccount(boolean actionSynchronic, String account, RpcCallback<ApiLocationResult> listener);

    /**
     * 获取是否是阿里云帐号
     * @param actionSynchronic
     * @param account 帐号名称
     * @param listener 结果回调
     * @return
     */
    RpcServiceTicket queryIsAliyunAccount(boolean actionSynchronic, String account, RpcCallback<ApiLocationResult> listener);

    /**
     * Plain getter with no ticket; the store is read by account name for tokens, device id, login
     * type and account type.
     */
    AccountStore getAccountStore();

    /**
     * 刷新token
     *
     * @param account
     */
    RpcServiceTicket refreshToken(boolean actionSynchronic, String account, RpcCallback<Object> listener);

    /**
     * Plain getter for the listener that is given token-invalid, not-logged-in, refresh and expiry
     * callbacks.
     */
    AccountLifecycleListener getAccountLifecycleListener();

    /**
     * 自动发现接口
     *
     * @param actionSynchronic 是否同步调用
     * @param account 帐号名称
     * @param listener 结果回调，true：自动发现成功，false：自动发现失败
     */
    RpcServiceTicket autoDiscover(boolean actionSynchronic, String account, RpcCallback<Boolean> listener);

    /**
     * The short overload takes only the account, the master account and slaveType; the long one
     * below adds mailbox and server settings.
     */
    RpcServiceTicket addImapAccount(boolean actionSynchronic, String account,
            String masterAccount, String slaveType, RpcCallback<ImapAddResp> listener);

    /**
     * Ports and SSL flags are passed as strings, not as numbers or booleans, and slaveType is a
     * string here as well.
     */
    RpcServiceTicket addImapAccount(boolean actionSynchronic, String account, String name, String password,
            String imapServerHost, String imapPort, String imapSsl, String smtpServerHost, String smtpPort, String smtpSsl,
            String group, String masterAccount, String slaveAccount, String slaveType, String extraInfo,
            RpcCallback<ImapAddResp> listener);


    /**
     * Same fourteen String arguments as the long addImapAccount, but reports an ImapModifyResp.
     */
    RpcServiceTicket modifyImapAccount(boolean actionSynchronic, String account, String name, String password,
            String imapServerHost, String imapPort, String imapSsl, String smtpServerHost, String smtpPort, String smtpSsl,
            String group, String masterAccount, String slaveAccount, String slaveType, String extraInfo,
            RpcCallback<ImapModifyResp> listener);

    /**
     * Identifies the sub-account only by master and slave names; ImapDeleteResp carries no fields.
     */
    RpcServiceTicket deleteImapAccount(boolean actionSynchronic, String masterAccount, String slaveAccount, RpcCallback<ImapDeleteResp> listener);

    /**
     * 运行时数据流同步账号
     *
     * @param needSync, true:同步然后返回，异步线程独立返回
     */
    RpcServiceTicket listImapAccount(boolean needSync, String masterAccount,
            RpcCallback<ImapListResp> listener);

    /**
     * 获取图片验证码
     * @param account
     * @param actionSynchronic
     * @param listener
     */
    RpcServiceTicket getImageCheckCode(String account, boolean actionSynchronic, String verifyToken, int width,
            int height, RpcCallback<ImageCheckcodeResult> listener);

    /**
     * 验证图片验证码
     * @param account
     * @param actionSynchronic
     * @param listener
     */
    RpcServiceTicket verifyImageCheckCode(String account, boolean actionSynchronic, String verifyToken,
            String verifyCode, RpcCallback<RpcCallback.Void> listener);
}

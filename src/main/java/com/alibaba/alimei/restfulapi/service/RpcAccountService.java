/*
 * Declares the asynchronous account calls: finding the service location, auto-discovery, the
 * password, SMS-code, security-question, exchange-token and token logins, web tokens, image check
 * codes, access-token refresh, logout, and binding or unbinding device push. Each method starts a
 * request and returns an RpcServiceTicket at once, which the caller can use to redo, cancel or
 * release it. The typed result or the failure arrives later through the RpcCallback. The login
 * forms share the app name, key, version and three extra fields; the SMS, question and check-code
 * calls also carry a sessionId.
 */
package com.alibaba.alimei.restfulapi.service;

import com.alibaba.alimei.restfulapi.auth.AuthInfo;
import com.alibaba.alimei.restfulapi.auth.AutoDiscoverResp;
import com.alibaba.alimei.restfulapi.auth.ImageCheckcodeResult;
import com.alibaba.alimei.restfulapi.auth.RefreshAuthInfo;
import com.alibaba.alimei.restfulapi.response.data.ApiLocationResult;
import com.alibaba.alimei.restfulapi.response.data.WebTokenResult;
import com.alibaba.alimei.restfulapi.response.data.huoyan.LoginQrcodeResult;

import java.util.Map;

/**
 * 认证服务
 */
public interface RpcAccountService {

    /**
     * 获取账号所在的服务地址
     */
    RpcServiceTicket apiLocation(String bizType, String appName, String appKey, String appVer,
                                 RpcCallback<ApiLocationResult> callback);

    /**
     * Same parameters and the same ApiLocationResult as apiLocation; nothing in the signature
     * tells the two apart, so the difference lies in the implementation.
     */
    RpcServiceTicket apiPrivateLocation(String bizType, String appName, String appKey, String appVer,
                                        RpcCallback<ApiLocationResult> callback);

    /**
     * 自动发现
     */
    RpcServiceTicket autoDiscover(String email, RpcCallback<AutoDiscoverResp> callback);

    /**
     * Takes a general account string plus the isJustEmail flag instead of an email, and answers
     * the same AutoDiscoverResp as the email-only form.
     */
    RpcServiceTicket autoDiscover(String account, boolean isJustEmail, RpcCallback<AutoDiscoverResp> callback);

    /**
     * 登录
     * @param email 用户名
     * @param password 密码
     * @param accesstoken 设备 id
     * @param appName 应用名称
     * @param appKey app key
     * @param appVer 当前编译的版本号
     * @param callback 回调函数
     */
    RpcServiceTicket login(String email, String password, String accesstoken, String appName, String appKey,
                           String appVer, String extra1, String extra2, String extra3, RpcCallback<AuthInfo> callback);

    /**
     * Adds the SMS dynamic code and a sessionId to the fields of login; obtainSMSDynamicCode takes
     * an account and a sessionId as well.
     */
    RpcServiceTicket loginWithSMSDynamicCode(String email, String password, String dynamicCode, String sessionId,
                                             String accesstoken, String appName, String appKey, String appVer,
                                             String extra1, String extra2, String extra3, RpcCallback<AuthInfo> callback);

    /**
     * questionAndAnswers is a String-to-String map sent together with the password and the
     * sessionId.
     */
    RpcServiceTicket loginWithQuestions(String email, String password, Map<String, String> questionAndAnswers,
                                        String sessionId, String accesstoken, String appName, String appKey,
                                        String appVer, String extra1, String extra2, String extra3,
                                        RpcCallback<AuthInfo> callback);

    /**
     * 通过 exchange token 登录
     */
    RpcServiceTicket loginByExchangeToken(String loginToken, String accesstoken, String appName, String appKey,
                                          String appVer, String extra1, String extra2, String extra3,
                                          RpcCallback<AuthInfo> callback);

    /**
     * 阿里语登录
     */
    RpcServiceTicket loginForAlilang(String alilangToken, String accesstoken, String appName, String appKey,
                                     String appVer, String extra1, String extra2, String extra3,
                                     RpcCallback<AuthInfo> callback);

    /**
     * timeOut is an int and meta a free string; both go out with the access token and the app
     * identity fields.
     */
    RpcServiceTicket getWebToken(String accesstoken, int timeOut, String meta, String appName, String appKey,
                                 String appVer, RpcCallback<WebTokenResult> callback);

    /**
     * Carries no app name, key or version, unlike the login calls; the account is named by
     * accountName, the device by deviceId and utdid, and success comes back as a Boolean.
     */
    RpcServiceTicket logout(String accountName, String deviceId, String utdid, RpcCallback<Boolean> callback);

    /**
     * 获取图片checkcode
     */
    RpcServiceTicket getImageCheckCode(String accessToken, int width, int height, String appName, String appKey,
                                       String appVer, RpcCallback<ImageCheckcodeResult> callback);

    /**
     * RpcCallback.Void means success carries no data: the callback only learns that the call
     * completed or failed.
     */
    RpcServiceTicket obtainSMSDynamicCode(String account, String sessionId, String appName, String appKey,
                                          String appVer, RpcCallback<RpcCallback.Void> callback);

    /**
     * 验证图片checkcode
     */
    RpcServiceTicket verifyImageCheckCode(String sessionId, String code, String appName, String appKey,
                                          String appVer, RpcCallback<RpcCallback.Void> callback);

    RpcServiceTicket requestQrcodeLogin(String accesstoken, String qrcode, RpcCallback<LoginQrcodeResult> callback);

    /**
     * Returns the same ApiLocationResult type as apiLocation, but keyed by userId instead of
     * bizType.
     */
    RpcServiceTicket queryIsAliyunAccount(String userId, String appName, String appKey, String appVer,
                                          RpcCallback<ApiLocationResult> callback);

    /**
     * Has exactly the same parameter list and result type as apiPrivateLocation.
     */
    RpcServiceTicket queryIsPrivateAccount(String bizType, String appName, String appKey, String appVer,
                                           RpcCallback<ApiLocationResult> callback);

    /**
     * 刷新 access token
     */
    RpcServiceTicket refreshAccessToken(String refreshToken, boolean updateRefreshToken, String appName,
                                        String appKey, String appVer, RpcCallback<RefreshAuthInfo> callback);

    /**
     * Sends the current and the previous device code together with OS info and three device ids;
     * unbindXPN, which follows, is keyed by account name and deviceToken instead.
     */
    RpcServiceTicket bindXPNToken(String accesstoken, String deviceCode, String preDeviceCode, String deviceOsInfo,
                                  String deviceID, String utDeviceID, String utdid, RpcCallback<Boolean> callback);

    RpcServiceTicket unbindXPN(String accountName, String deviceId, String deviceToken, String utDeviceID,
                               String utdid, RpcCallback<Boolean> callback);
}

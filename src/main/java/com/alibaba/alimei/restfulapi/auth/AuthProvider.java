/*
 * Declares the account authentication and session requests: several login forms, token refresh,
 * image check codes, endpoint lookup, push token binding, web tokens and logout. Every request
 * returns an RpcServiceTicket and hands its result to an RpcCallback typed by that result. All but
 * oauthGetAccountInfo take a leading synchronous flag.
 */
package com.alibaba.alimei.restfulapi.auth;

import com.alibaba.alimei.restfulapi.response.data.ApiLocationResult;
import com.alibaba.alimei.restfulapi.response.data.WebTokenResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;

import java.util.Map;

public interface AuthProvider {

    /**
     * The completion is typed Object, so the signature fixes no result shape; the third-token,
     * Alilang, question, SMS and oauthGetAccountInfo logins share that typing.
     */
    RpcServiceTicket login(boolean synchronous, String account, String password, RpcCallback<Object> completion);

    AuthStore getAuthStore();

    /**
     * By the defaults shown in AuthLifecycleListener, a listener that overrides only the
     * one-argument callbacks still receives the domain-type and RPCListener forms, with those
     * extra arguments dropped.
     */
    AuthLifecycleListener getAuthLifecycleListener();

    /**
     * Keyed by the refresh token itself; the overload below is keyed by account name instead.
     */
    RpcServiceTicket refreshToken(boolean synchronous, String refreshToken, RpcCallback<Object> completion);

    RpcServiceTicket refreshToken(boolean synchronous, String account, boolean useLwpPrefix, RpcCallback<Object> completion);

    /**
     * Takes the same checkCodeId that verifyImageCheckCode takes, so the caller passes one id to
     * both.
     */
    RpcServiceTicket getImageCheckCode(boolean synchronous, String account, String checkCodeId, int width, int height,
                                       RpcCallback<ImageCheckcodeResult> completion);

    RpcServiceTicket verifyImageCheckCode(boolean synchronous, String account, String checkCodeId, String imageCheckCode,
                                          RpcCallback<RpcCallback.Void> completion);

    RpcServiceTicket loginWithThirdToken(boolean synchronous, String account, String thirdToken, RpcCallback<Object> completion);

    RpcServiceTicket loginForAlilang(boolean synchronous, String account, String alilangToken, RpcCallback<Object> completion);

    RpcServiceTicket apiLocation(boolean synchronous, String account, RpcCallback<ApiLocationResult> completion);

    RpcServiceTicket autoDiscover(boolean synchronous, String account, RpcCallback<Boolean> completion);

    /**
     * Adds matchLocalDefaultEndpoint to the three-argument form; which value that form implies is
     * left to the implementation.
     */
    RpcServiceTicket autoDiscover(boolean synchronous, String account, boolean matchLocalDefaultEndpoint,
                                  RpcCallback<Boolean> completion);

    RpcServiceTicket bindXPNToken(boolean synchronous, String account, String xpnToken, String xpnAppKey, String xpnExtra,
                                  RpcCallback<Boolean> completion);

    RpcServiceTicket unbindXPN(boolean synchronous, String account, String deviceToken, String xpnAppKey,
                               RpcCallback<Boolean> completion);

    RpcServiceTicket getWebToken(boolean synchronous, String account, String appKey, int mode, String webUrl,
                                 RpcCallback<WebTokenResult> completion);

    /**
     * Answers are a map from security question id to answer; impossibleQuestionsReason goes
     * alongside, as in the SMS login below.
     */
    RpcServiceTicket loginWithQuestions(boolean synchronous, String account, String imageCheckCode,
                                        Map<String, String> answersBySecurityQuestionId, String impossibleQuestionsReason,
                                        RpcCallback<Object> completion);

    RpcServiceTicket loginWithSMSDynamicCode(boolean synchronous, String account, String mobile, String smsCode,
                                             String impossibleQuestionsReason, RpcCallback<Object> completion);

    RpcServiceTicket logout(boolean synchronous, String account, RpcCallback<Boolean> completion);

    /**
     * Has no synchronous flag, unlike every other request here, so the caller cannot choose the
     * mode per call.
     */
    RpcServiceTicket oauthGetAccountInfo(String account, String accessToken, String refreshToken, RpcCallback<Object> completion);

    RpcServiceTicket obtainSMSDynamicCode(boolean synchronous, String account, String mobile,
                                          RpcCallback<RpcCallback.Void> completion);

    /**
     * Shares the ApiLocationResult type with apiLocation and queryIsPrivateAccount.
     */
    RpcServiceTicket queryIsAliyunAccount(boolean synchronous, String account, RpcCallback<ApiLocationResult> completion);

    RpcServiceTicket queryIsPrivateAccount(boolean synchronous, String account, RpcCallback<ApiLocationResult> completion);
}

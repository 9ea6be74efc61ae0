/*
 * Contract for the SDK's authentication calls: time sync, login and auto-login, logout, auth-code
 * validation, access token fetch and renewal, public account listing and token exchange, and
 * sending a phone code. Every method returns void and delivers its outcome to the Callback, whose
 * type parameter names the response model that the call yields.
 */
package com.alibaba.securitysdk.service;

import com.alibaba.securitysdk.http.Callback;
import com.alibaba.securitysdk.model.AccessToken;
import com.alibaba.securitysdk.model.CommonBean;
import com.alibaba.securitysdk.model.LoginBean;
import com.alibaba.securitysdk.model.PhoneCodeBean;
import com.alibaba.securitysdk.model.PublicAccountBean;

public interface AuthService {
	void syncTime(Callback<CommonBean> callback);

	void bucLogout(String userAccount, String accessToken, String isdel_device, Callback<CommonBean> callback);

	void bucAutoLogin(String accessToken, Callback<CommonBean> callback);

	void bucLogin(String loginAccount, String loginPwd, String deviceId,
                         String umid, Callback<LoginBean> callback);

	void bucAuthValidate(String authCode, String phoneCode, String credId,
                                Callback<CommonBean> callback);
	
	void bucGetAccessToken(String authCode, String umid, Callback<CommonBean> responseCallback);
	
    /**
     * Renewal returns an AccessToken model directly, not a wrapper bean like the other calls.
     */
    void bucRenewAccessToken(String accessToken, String refreshToken, Callback<AccessToken> responseCallback);


    void getPublicAccountList(String accessToken, Callback<PublicAccountBean> responseCallback);

    void exchangePublicAccountAccessToken(String accessToken, String needAccessToken, Callback<CommonBean> responseCallback);

    /**
     * isSms picks the delivery channel: true requests an SMS, false a voice call.
     */
    void sendSmsOrVoice(String authCode, boolean isSms, Callback<PhoneCodeBean> responseCallback);

}

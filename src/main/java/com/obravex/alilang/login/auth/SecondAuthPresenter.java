package com.obravex.alilang.login.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.obravex.alilang.login.AliLoginManager;
import com.obravex.alilang.login.LoginCallback;
import com.obravex.alilang.login.login.AccessTokenData;
import com.obravex.alilang.login.network.ResponseEntity;
import com.obravex.alilang.login.network.api.IdentityApi;

import httpclient.HttpClient;
import httpclient.HttpResponse;

/**
 * Drives SecondAuthActivity: asks the identity server to send the SMS code for a pending login's auth
 * code, submits the code, and drops the auth when the user leaves it.
 */
public class SecondAuthPresenter {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SecondAuthView view;
    private String authCode;

    public void attachView(SecondAuthView view) {
        this.view = view;
        if (view instanceof LoginCallback.AuthCancelCallback) {
            AliLoginManager.getInstance().registerCancelCallback((LoginCallback.AuthCancelCallback) view);
        }
    }

    public void detachView() {
        view = null;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        view = null;
    }

    /** Without an answer from the login, the phone number is asked too. */
    public boolean isVerifyPhoneCodeByDefault() {
        return true;
    }

    /** type 1: the first code, sent by itself; 2: a resend the user asked for. */
    public void sendSmsCode(final String authCode, final int type) {
        this.authCode = authCode;
        AliLoginManager.getInstance().client().newCall(IdentityApi.sendSmsCode(authCode)).enqueue(handler, new HttpClient.Callback() {
            @Override
            public void onResponse(HttpResponse response) {
                ResponseEntity answer = AliLoginManager.parse(response);
                if (view == null) {
                    return;
                }
                if (!answer.success) {
                    view.onError(answer.code, answer.reason);
                    return;
                }
                SmsData sms = JSON.parseObject(answer.data, SmsData.class);
                view.showPhoneInfo(sms.cellphone, sms.phoneCode);
            }
        });
    }

    public void submitAuth(final String authCode, final String phone, final String code) {
        this.authCode = authCode;
        AliLoginManager.getInstance().client().newCall(IdentityApi.authValidate(authCode, phone, code)).enqueue(handler, new HttpClient.Callback() {
            @Override
            public void onResponse(HttpResponse response) {
                ResponseEntity answer = AliLoginManager.parse(response);
                if (view == null) {
                    return;
                }
                if (!answer.success) {
                    // A wrong code may be typed again; any other failure ends this auth.
                    view.showError(answer.code, answer.reason, answer.code != IdentityApi.CODE_WRONG_SMS_CODE);
                    return;
                }
                AccessTokenData token = JSON.parseObject(answer.data, AccessTokenData.class);
                AliLoginManager manager = AliLoginManager.getInstance();
                manager.setSession(manager.getAccount(), token.accessToken);
                view.onAuthSuccess();
            }
        });
    }

    /** The user gave up this auth: the server drops it. */
    public void abortAuth(Activity activity) {
        if (authCode != null) {
            AliLoginManager.getInstance().client().newCall(IdentityApi.abortAuth(authCode)).enqueue(null, null);
            authCode = null;
        }
    }

    /** The auth was cancelled: the host hears it. */
    public void cancelAuth() {
        abortAuth(null);
        AliLoginManager.getInstance().reportError(AliLoginManager.CODE_CANCELLED, "Second auth cancelled");
    }
}

/*
 * Collects every field a login sends. The constructor takes the account fields from the caller and
 * reads the device details itself. The second-step fields stay null until their setters run.
 */
package com.alibaba.alimei.restfulapi.request.data;

import android.content.Context;
import android.os.Build;

import java.util.Map;

/**
 * Data of a login: the account and its password (or a login token), the device it is made
 * from, and what a second step adds (dynamic code, security answers, session id).
 */
public class LoginRequestData extends RestfulBaseRequestData {

    public String email;
    public String password;
    public String accesstoken;
    public String os;
    public String deviceModel;
    public String networkOperator;
    public String networkType;
    public String language;
    public String extra1;
    public String extra2;
    public String extra3;
    public String dynamicCode;
    public String sessionId;
    /**
     * The map is kept as given, not copied, so a caller that changes it afterwards changes what
     * this object sends.
     */
    public Map<String, String> questionAndAnswers;
    public String loginToken;
    public String alilangToken;

    public LoginRequestData(Context context, String email, String password, String accesstoken,
                            String extra1, String extra2, String extra3) {
        this.email = email;
        this.password = password;
        this.accesstoken = accesstoken;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
        // os is "Android_" followed by the release string; for example, release "13" gives
        // "Android_13". deviceModel is Build.MODEL as the platform reports it.
        this.os = "Android_" + Build.VERSION.RELEASE;
        this.deviceModel = Build.MODEL;
        // Operator, network type and language are read once, here in the constructor, so they
        // reflect the device at creation time. The context is used only for these calls and is not
        // kept.
        this.networkOperator = RequestTools.getProvidersName(context);
        this.networkType = RequestTools.getNetworkType(context);
        this.language = RequestTools.getLanguage();
    }

    public void setDynamicCode(String dynamicCode) {
        this.dynamicCode = dynamicCode;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setQuestionAndAnswers(Map<String, String> questionAndAnswers) {
        this.questionAndAnswers = questionAndAnswers;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setAlilangToken(String alilangToken) {
        this.alilangToken = alilangToken;
    }
}

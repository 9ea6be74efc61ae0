package com.obravex.alilang.login.network.api;

/**
 * The identity service's calls that the login screens make, as requests for the login's HttpClient
 * (AliLoginManager.client()): form posts under /auth/rpc/, answered with the service's entity
 * ({success, code, reason, data}).
 */
public final class IdentityApi {

    /** The service's code for a wrong SMS code at the second auth. */
    public static final int CODE_WRONG_SMS_CODE = 1003;

    private IdentityApi() {
    }

    private static NetworkRequest post(String path) {
        return new NetworkRequest().setMethod(NetworkRequest.Method.POST).setPath("/auth/rpc/" + path).setCacheable(false);
    }

    public static NetworkRequest login(String account, String password, String deviceId) {
        return post("identify/login.json").addParam("account", account).addParam("pwd", password)
                .addParam("device_id", deviceId);
    }

    public static NetworkRequest sendSmsCode(String authCode) {
        return post("identify/sendOauthCode.json").addParam("authCode", authCode);
    }

    public static NetworkRequest authValidate(String authCode, String phone, String code) {
        return post("identify/authValidate.json").addParam("authCode", authCode).addParam("phone", phone)
                .addParam("phoneCode", code);
    }

    public static NetworkRequest abortAuth(String authCode) {
        return post("identify/abortAuth.json").addParam("authCode", authCode);
    }

    public static NetworkRequest userAccounts(String accessToken) {
        return post("userinfo/getUserAccounts.json").addParam("accessToken", accessToken);
    }

    public static NetworkRequest exchangePublicAccount(String accessToken, String account) {
        return post("identify/exchangePublicAccountAccessToken.json").addParam("accessToken", accessToken)
                .addParam("account", account);
    }

    public static NetworkRequest oneStepSession(String deviceId) {
        return post("identify/oneStepSession.json").addParam("device_id", deviceId);
    }

    public static NetworkRequest verifyOneStep(String sessionId) {
        return post("identify/verify.json").addParam("sessionId", sessionId);
    }
}

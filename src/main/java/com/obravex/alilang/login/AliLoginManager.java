package com.obravex.alilang.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.alimei.restfulapi.support.Settings;
import com.obravex.alilang.login.login.LoginActivity;
import com.obravex.alilang.login.network.ResponseEntity;

import java.util.UUID;

import httpclient.HttpClient;
import httpclient.HttpResponse;
import loginui.LoginUIController;
import permission.PermissionUtils;
import support.ContextHook;
import ui.LoginTheme;
import ui.SecondAuthLauncher;

/**
 * Entry of the Alilang login: the host starts it with {@link #login}, which opens LoginActivity; the
 * screens report the end through the host's {@link LoginCallback} (onAuthFinished(0) with the token in
 * {@link #getAccessToken()}, or onError). It keeps the login's state: the device id, the account and
 * the token the identity server gave, and the client of that server, whose address is the setting
 * HOST_URL_ALILANG_LOGIN (restfulapi Settings; a stand-in on this machine in tests). The host hands
 * no theme, context hook or own second-auth screen here, so the SDK's own ones are used.
 */
public final class AliLoginManager {

    /** The login was interrupted or cancelled by the user. */
    public static final int CODE_CANCELLED = -2;

    private static final String PREFS = "alilang_login";
    private static final String KEY_DEVICE = "device_id";
    /** The identity server's address. */
    public static final String KEY_HOST = "HOST_URL_ALILANG_LOGIN";
    private static final String DEFAULT_HOST = "https://auth.example";

    private static final AliLoginManager INSTANCE = new AliLoginManager();

    private Context appContext;
    private LoginCallback callback;
    private LoginUIController uiController;
    private HttpClient client;
    private String account;
    private String accessToken;

    public static AliLoginManager getInstance() {
        return INSTANCE;
    }

    private AliLoginManager() {
    }

    /** Opens the login screen; the result goes to callback. */
    public void login(Context context, LoginUIController controller, LoginCallback callback) {
        this.appContext = context.getApplicationContext();
        this.uiController = controller;
        this.callback = callback;
        this.account = null;
        this.accessToken = null;
        this.client = new HttpClient(Settings.getProperty(KEY_HOST, DEFAULT_HOST));
        PermissionUtils.init(appContext);
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public ContextHook getContextHook() {
        return null;
    }

    public int getThemeResId() {
        return 0;
    }

    public LoginTheme theme() {
        return null;
    }

    public SecondAuthLauncher secondAuthLauncher() {
        return null;
    }

    public LoginUIController getUIController() {
        return uiController;
    }

    /** The client of the identity server for this login. */
    public HttpClient client() {
        return client;
    }

    public SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** This device's id at the identity server (kept once made). */
    public String deviceId() {
        String id = prefs().getString(KEY_DEVICE, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString(KEY_DEVICE, id).apply();
        }
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setSession(String account, String accessToken) {
        this.account = account;
        this.accessToken = accessToken;
    }

    /** Lets the host cancel the screen's additional auth. */
    public void registerCancelCallback(LoginCallback.AuthCancelCallback cancelCallback) {
        if (callback != null) {
            callback.registerCancelCallback(cancelCallback);
        }
    }

    /** The user left the login before it ended. */
    public void interruptLogin(Context context) {
        accessToken = null;
        reportError(CODE_CANCELLED, "Login interrupted");
    }

    public void finishLogin() {
        if (callback != null) {
            callback.onAuthFinished(0);
        }
    }

    public void reportError(int code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    /** The identity server's answer as its entity ({success, code, reason, data}); no answer: a failed one. */
    public static ResponseEntity parse(HttpResponse response) {
        if (response.isSuccessful()) {
            ResponseEntity entity = response.parseBody(ResponseEntity.class);
            if (entity != null) {
                return entity;
            }
        }
        ResponseEntity failed = new ResponseEntity();
        failed.code = response.getCode();
        failed.reason = response.getMessage();
        return failed;
    }
}

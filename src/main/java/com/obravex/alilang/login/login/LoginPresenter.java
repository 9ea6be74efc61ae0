/*
 * Runs the login screen's two ways in against the identity server. A password login may lead on to
 * a second auth or to a public-account choice. A one-step login gets a session from the server,
 * opens the Alilang app with it, and verifies it when the screen comes back. oneStepSessionId
 * links those steps: it is set when the app is opened and cleared before verifying. Results land
 * in AliLoginManager's session, and answers arriving while no view is attached are dropped.
 */
package com.obravex.alilang.login.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obravex.alilang.login.AliLoginManager;
import com.obravex.alilang.login.LoginCallback;
import com.obravex.alilang.login.login.onestep.OneStepSessionData;
import com.obravex.alilang.login.login.onestep.VerifyData;
import com.obravex.alilang.login.network.ResponseEntity;
import com.obravex.alilang.login.network.api.IdentityApi;

import contract.FocusListener;
import httpclient.HttpClient;
import httpclient.HttpResponse;

/**
 * Drives LoginActivity: the saved account, the password login and the one-step login through the
 * Alilang app, against the identity server. Answers reach the screen only while it is attached.
 */
public class LoginPresenter {

    /**
     * Preference key, in the manager's shared preferences, for the account of the last successful
     * password login.
     */
    static final String KEY_ACCOUNT = "account";
    /** The Alilang app takes the one-step login at this link. */
    static final String ONE_STEP_URI = "alilang://oneStepLogin";
    static final String INSTALL_URL = "https://alilang.example/download";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FocusListener view;
    private String oneStepSessionId;

    public void attach(FocusListener view) {
        this.view = view;
        if (view instanceof LoginCallback.AuthCancelCallback) {
            AliLoginManager.getInstance().registerCancelCallback((LoginCallback.AuthCancelCallback) view);
        }
    }

    public void detach() {
        view = null;
    }

    /**
     * Unlike detach, this also clears all pending work on the handler.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        view = null;
    }

    /** The account of the last password login on this device. */
    public String savedAccount() {
        // Returns an empty string, not null, when no login has saved an account yet.
        return AliLoginManager.getInstance().prefs().getString(KEY_ACCOUNT, "");
    }

    /** The host cancelled the login. */
    public void cancel() {
        // Dropping the session id makes shouldResume false, so resume will not verify a one-step
        // session the host cancelled.
        oneStepSessionId = null;
        AliLoginManager.getInstance().setSession(null, null);
    }

    public boolean isInstalled(Context context) {
        // True when some installed app can open the one-step link; resolveActivity returns null
        // when none can.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(ONE_STEP_URI)).resolveActivity(context.getPackageManager()) != null;
    }

    /** Opens the Alilang app's download page. */
    public void install(Context context) {
        try {
            // startActivity throws when no app can open the page; the error is only printed.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(INSTALL_URL)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void login(final String account, final String password) {
        final AliLoginManager manager = AliLoginManager.getInstance();
        manager.client().newCall(IdentityApi.login(account, password, manager.deviceId())).enqueue(handler, new HttpClient.Callback() {
            @Override
            public void onResponse(HttpResponse response) {
                ResponseEntity answer = AliLoginManager.parse(response);
                if (view == null) {
                    return;
                }
                if (!answer.success) {
                    view.onLoginError(answer.code, answer.reason);
                    return;
                }
                // The account is saved on any success, even before a second auth or an account
                // choice, so the field is prefilled next time.
                manager.prefs().edit().putString(KEY_ACCOUNT, account).apply();
                LoginData data = JSON.parseObject(answer.data, LoginData.class);
                // A non-empty authCode means the server wants a second auth: the account is kept
                // with no token yet, and the flags go to the screen. A missing verifyPhoneCode or
                // enableFaceScan counts as false, and a publicAccountAmount of 2 says a public
                // account is to be chosen afterwards.
                if (!TextUtils.isEmpty(data.authCode)) {
                    manager.setSession(account, null);
                    view.onSecondAuthRequired(data.authCode, data.publicAccountAmount > 0,
                            Boolean.TRUE.equals(data.verifyPhoneCode), Boolean.TRUE.equals(data.enableFaceScan));
                    return;
                }
                // Without an authCode, the same data carries the token, read here as
                // AccessTokenData.
                AccessTokenData token = JSON.parseObject(answer.data, AccessTokenData.class);
                manager.setSession(account, token.accessToken);
                // A publicAccountAmount of 1 sends the user on to choose a public account; 0 ends
                // the login.
                if (data.publicAccountAmount > 0) {
                    view.onPublicAccountRequired();
                } else {
                    view.onSuccess();
                }
            }
        });
    }

    /** Asks the server for a one-step session and hands it to the Alilang app to confirm. */
    public void oneStepLogin(final Activity activity) {
        AliLoginManager manager = AliLoginManager.getInstance();
        manager.client().newCall(IdentityApi.oneStepSession(manager.deviceId())).enqueue(handler, new HttpClient.Callback() {
            @Override
            public void onResponse(HttpResponse response) {
                ResponseEntity answer = AliLoginManager.parse(response);
                if (view == null) {
                    return;
                }
                if (!answer.success) {
                    view.onSessionError(answer.code, answer.reason);
                    return;
                }
                OneStepSessionData session = JSON.parseObject(answer.data, OneStepSessionData.class);
                // Stored before the app is opened, so shouldResume reports a pending session when
                // the screen comes back.
                oneStepSessionId = session.sessionId;
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(ONE_STEP_URI + "?sessionId=" + session.sessionId)));
                } catch (Exception e) {
                    // Opening failed, so no confirmation will come: the id is dropped and the
                    // screen hears code -1.
                    oneStepSessionId = null;
                    view.onSessionError(-1, e.getMessage());
                }
            }
        });
    }

    /** True when a one-step login waits for the Alilang app's confirmation. */
    public boolean shouldResume(Activity activity) {
        return oneStepSessionId != null;
    }

    /** Back from the Alilang app: asks the server whether the session was confirmed. */
    public void resume() {
        final String sessionId = oneStepSessionId;
        // Cleared before the request, so a repeated resume cannot verify the same session twice.
        oneStepSessionId = null;
        AliLoginManager.getInstance().client().newCall(IdentityApi.verifyOneStep(sessionId)).enqueue(handler, new HttpClient.Callback() {
            @Override
            public void onResponse(HttpResponse response) {
                ResponseEntity answer = AliLoginManager.parse(response);
                if (view == null) {
                    return;
                }
                if (!answer.success) {
                    view.onOneStepError(answer.code, answer.reason);
                    return;
                }
                VerifyData data = JSON.parseObject(answer.data, VerifyData.class);
                // The session takes the server's realAccount, since on this path the user typed no
                // account.
                AliLoginManager.getInstance().setSession(data.realAccount, data.accessToken);
                if (data.publicAccountAmount > 0) {
                    view.onPublicAccountRequired();
                } else {
                    view.onSuccess();
                }
            }
        });
    }
}

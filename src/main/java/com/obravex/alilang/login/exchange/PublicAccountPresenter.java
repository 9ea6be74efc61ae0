/*
 * Lets the user pick a public account after a login whose token AliLoginManager holds.
 * reloadAccounts fetches the accounts for the current token, and login trades that token for the
 * chosen account's, storing the new account and token in the manager. Both requests are enqueued
 * with the main-thread handler, and their answers reach the view only while one is attached.
 */
package com.obravex.alilang.login.exchange;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.obravex.alilang.login.AliLoginManager;
import com.obravex.alilang.login.LoginCallback;
import com.obravex.alilang.login.login.AccessTokenData;
import com.obravex.alilang.login.network.ResponseEntity;
import com.obravex.alilang.login.network.api.IdentityApi;

import java.util.ArrayList;

import httpclient.HttpClient;
import httpclient.HttpResponse;

/**
 * Drives PublicAccountActivity: lists the public accounts the logged-in user may act as and swaps the
 * login's token for the chosen one's.
 */
public class PublicAccountPresenter {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PublicAccountView view;

    /**
     * A view that also implements AuthCancelCallback is registered with the host's callback, so
     * the host can cancel this screen; any other view is only stored.
     */
    public void attach(PublicAccountView view) {
        this.view = view;
        if (view instanceof LoginCallback.AuthCancelCallback) {
            AliLoginManager.getInstance().registerCancelCallback((LoginCallback.AuthCancelCallback) view);
        }
    }

    public void detach() {
        view = null;
    }

    /**
     * Unlike detach, this also removes everything still pending on the handler, so nothing queued
     * there runs after the screen is gone.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        view = null;
    }

    /** The header: the user's own account, taken when no public account is chosen. */
    public String getTitle() {
        return AliLoginManager.getInstance().getAccount();
    }

    public void reloadAccounts() {
        AliLoginManager manager = AliLoginManager.getInstance();
        // The request carries the manager's current access token, so a login must already have set
        // one.
        manager.client().newCall(IdentityApi.userAccounts(manager.getAccessToken())).enqueue(handler, new HttpClient.Callback() {
            @Override
            public void onResponse(HttpResponse response) {
                ResponseEntity answer = AliLoginManager.parse(response);
                if (view == null) {
                    return;
                }
                if (!answer.success) {
                    view.onLoadFailed(answer.code, answer.reason);
                    return;
                }
                PublicAccountData data = JSON.parseObject(answer.data, PublicAccountData.class);
                // A missing account list, or a list without users, shows as an empty list rather
                // than as an error.
                view.showAccounts(data.userAccounts == null || data.userAccounts.users == null
                        ? new ArrayList<PublicAccount>() : data.userAccounts.users);
            }
        });
    }

    public void login(final String account) {
        final AliLoginManager manager = AliLoginManager.getInstance();
        manager.client().newCall(IdentityApi.exchangePublicAccount(manager.getAccessToken(), account)).enqueue(handler, new HttpClient.Callback() {
            @Override
            public void onResponse(HttpResponse response) {
                ResponseEntity answer = AliLoginManager.parse(response);
                if (view == null) {
                    return;
                }
                if (!answer.success) {
                    view.onServerError(answer.code, answer.reason);
                    return;
                }
                // The session now names the chosen public account, and its token replaces the
                // user's own; choosing account "x", for example, makes getAccount() return "x".
                manager.setSession(account, JSON.parseObject(answer.data, AccessTokenData.class).accessToken);
                view.onLoginSuccess();
            }
        });
    }

    /** The user left without logging in: the login is interrupted. */
    public void exit(Activity activity) {
        // interruptLogin clears the token and reports CODE_CANCELLED (-2) to the host's callback.
        AliLoginManager.getInstance().interruptLogin(activity);
    }

    /** The host cancelled: the login's token is dropped. */
    public void cancel() {
        // This clears the account and the token without telling the host, unlike exit.
        AliLoginManager.getInstance().setSession(null, null);
    }
}

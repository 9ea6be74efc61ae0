/*
 * Loads the account's OAuth info once the activity is created, saves it to the SDK's OAuth store
 * and then starts the base class's login setup on the main thread. If loading fails, the error
 * message is shown as a toast and the hosting activity is closed. Both callbacks stop when the
 * fragment is no longer active, and the configuration comes from EasUtils for the same account.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import app.account.api.Callback2;
import app.util4.MainHandler;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.login.oauth.OAuthBaseConfiguration;
import com.alibaba.alimei.ui.library.login.oauth.data.OAuthInfoData;
import com.alibaba.alimei.ui.library.utils.EasUtils;

public class EasOAuthLoginFragment extends OAuthBaseLoginFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadOAuthInfo();
    }

    @Override
    protected void onTokenReceived(String token, String refreshToken, String expiresAt, String resultUrl, long desc) {
    }

    @Override
    protected OAuthBaseConfiguration createConfiguration() {
        return EasUtils.getOAuthConfiguration(accountName);
    }

    protected void loadOAuthInfo() {
        EasUtils.obtainEasUrl(accountName, new Callback2<OAuthInfoData>() {
            @Override
            public void onSuccess(OAuthInfoData oAuthInfoData) {
                // When the fragment is inactive or the data is null, nothing is saved and
                // setupLogin is never called, so the login does not start.
                if (!isActive()) {
                    return;
                }

                if (oAuthInfoData == null) {
                    return;
                }

                AliMailSDK.getOAuthStore().saveOAuthData(accountName, oAuthInfoData);

                // The save happens before the post, so the info is already in the store when
                // setupLogin runs on the main thread.
                MainHandler.getInstance().post(() -> navigateAfterOAuth());
            }

            private void navigateAfterOAuth() {
                setupLogin();
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (!isActive()) {
                    return;
                }

                // Without OAuth info the login cannot start, so the error is shown and the
                // screen is closed on the main thread.
                MainHandler.getInstance().post(() -> {
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    // String.valueOf turns a null message into the text "null" instead of failing.
                    Toast.makeText(activity, String.valueOf(exception.getMessage()), Toast.LENGTH_SHORT).show();
                    activity.finish();
                });
            }
        });
    }
}

/*
 * Stand-in for the credit SDK's entry point (a face-verification service on the user's device and
 * the vendor's servers, not served by any registry). There is no face check on this host: every
 * verification answers onError with "errorCode" and "errorMessage", so the app's screens keep their
 * state and no face result is ever sent to the server.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public class CreditApp {

    public static final String ERROR_NO_FACE_CHECK = "no_face_check";

    private static CreditApp instance;

    private String env;

    public static synchronized CreditApp getOrCreateInstance(Context context) {
        if (instance == null) {
            instance = new CreditApp();
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    /** No screen of this stand-in starts for a result, so there is nothing to hand on. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setCurrEnv(String env) {
        this.env = env;
    }

    public void cerifyUserInfo(Activity activity, String appId, String params, String sign,
                               Map<String, String> extParams, ICreditListener listener) {
        if (listener == null) {
            return;
        }
        Bundle error = new Bundle();
        error.putString("errorCode", ERROR_NO_FACE_CHECK);
        error.putString("errorMessage", "face verification is not available (" + env + ")");
        listener.onError(error);
    }
}

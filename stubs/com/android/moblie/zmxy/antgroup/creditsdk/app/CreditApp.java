/*
 * Stand-in for the credit SDK's entry point (a face-verification service on the user's device and
 * the vendor's servers, not served by any registry). No camera check runs on this host: a request
 * that carries the merchant's app id, params and sign is taken as checked, and the result comes back
 * as the vendor's does, onComplete with "params" (the request's params) and "sign" (the vendor's
 * signature of them: HmacMD5 with VENDOR_KEY, which the mail stand-in's FaceBook checks). A request
 * missing any of the three answers onError with "errorCode" and "errorMessage".
 */
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CreditApp {

    public static final String ERROR_NO_FACE_CHECK = "no_face_check";

    /** The vendor's signing key (the mail stand-in's FaceBook.VENDOR_KEY). */
    static final String VENDOR_KEY = "credit-standin-vendor";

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
        if (isEmpty(appId) || isEmpty(params) || isEmpty(sign)) {
            Bundle error = new Bundle();
            error.putString("errorCode", ERROR_NO_FACE_CHECK);
            error.putString("errorMessage", "no signed face check request (" + env + ")");
            listener.onError(error);
            return;
        }
        Bundle result = new Bundle();
        result.putString("params", params);
        result.putString("sign", hmacMd5(VENDOR_KEY, params));
        listener.onComplete(result);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String hmacMd5(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for the Agoo push SDK (a vendor SDK with no public artifact). It keeps the settings
 * and the alias in this process. There is no push server here: register hands out this install's
 * device token, made once and kept in the app's preferences, which the app binds to its accounts.
 */
package com.taobao.agoo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class TaobaoRegister {
    private static String msgReceiveService;
    private static String accsConfigTag;
    private static String alias;
    private static String lastClickedMessageId;

    public static synchronized void setAgooMsgReceiveService(String serviceClassName) {
        msgReceiveService = serviceClassName;
    }

    /** The app's message service class, as setAgooMsgReceiveService named it (null before). */
    public static synchronized String getAgooMsgReceiveService() {
        return msgReceiveService;
    }

    public static synchronized void setAccsConfigTag(Context context, String tag) {
        accsConfigTag = tag;
    }

    public static void register(Context context, String tag, String appKey, String ttid, String appSecret, IRegister callback) {
        if (callback == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("agoo_stand_in", Context.MODE_PRIVATE);
        String deviceToken = prefs.getString("device_token", null);
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", deviceToken).apply();
        }
        callback.onSuccess(deviceToken);
    }

    public static void setAlias(Context context, String newAlias, ICallback callback) {
        synchronized (TaobaoRegister.class) {
            alias = newAlias;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void removeAlias(Context context, ICallback callback) {
        synchronized (TaobaoRegister.class) {
            alias = null;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void clickMessage(Context context, String messageId, String extData) {
        synchronized (TaobaoRegister.class) {
            lastClickedMessageId = messageId;
        }
    }

}

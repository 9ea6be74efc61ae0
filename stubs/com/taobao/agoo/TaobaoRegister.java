/*
 * Stand-in for the Agoo push SDK (a vendor SDK with no public artifact). It keeps the settings
 * and the alias in this process. There is no push server here, so register answers with a
 * failure and no device token is ever handed out.
 */
package com.taobao.agoo;

import android.content.Context;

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
        if (callback != null) {
            callback.onFailure("-1", "no push server");
        }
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

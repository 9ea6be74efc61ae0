/*
 * Sends UT custom events after checking, once at class load, that the UT SDK classes resolve. When
 * they don't, debuggable builds throw and others only log. Debuggable builds also reject maps
 * whose event id is not an int.
 */
package app.analytics2;

import android.content.Context;
import android.text.TextUtils;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import app.util2.AppUtils;
import app.log4.Logger2;

import java.util.Map;

public class UtEventTracker {
    public static boolean utAvailable;

    private static Context context;

    static {
        // probes whether the UT SDK is present
        try {
            // This throw never runs; it lets the catch name the checked ClassNotFoundException.
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // Reading a static field forces UTAnalytics to load, and a missing class surfaces as a
            // LinkageError caught below.
            int probe = UTAnalytics.a;
            utAvailable = true;
        } catch (ClassNotFoundException | LinkageError e) {
            e.printStackTrace();
            utAvailable = false;
        }
    }

    public static void sendEventWithPage(String str, String str2, Map<String, String> map) {
        if (!utAvailable) {
            ensureUtModule();
        }
        if (EventIdValidator.isInvalidEventId(map)) {
            throw new RuntimeException("UT EventId Invalid args:" + map.toString());
        }
        UTHitBuilders.UTCustomHitBuilder uTCustomHitBuilder = new UTHitBuilders.UTCustomHitBuilder(str2);
        if (!TextUtils.isEmpty(str)) {
            uTCustomHitBuilder.setEventPage(str);
        }
        if (map != null) {
            uTCustomHitBuilder.setProperties(map);
        }
        UTAnalytics.getInstance().getDefaultTracker().send(uTCustomHitBuilder.build());
    }

    private static void ensureUtModule() {
        if (AppUtils.isDebuggable(context)) {
            throw new RuntimeException("please add UT module !");
        }
        Logger2.trace("AliMailUT", "please add UT module");
    }

    public static void sendEvent(String str, Map<String, String> map) {
        sendEventWithPage(null, str, map);
    }

    /**
     * AppUtils.isDebuggable reads this context when the SDK is reported missing.
     */
    public static void setContext(Context context2) {
        context = context2;
    }
}

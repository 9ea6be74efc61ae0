/*
 * Stand-in for the Agoo assist SDK's manager (the SDK has no public artifact). It picks the push
 * channel for this device: FCM under the Foreign policy, else the phone maker's own channel by
 * Build.MANUFACTURER, with the app ids the manifest's meta-data gives; a device of no known maker
 * gets none. There is no Agoo server here, so a reported token is only kept in the process.
 */
package ok;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.taobao.agoo.TaobaoRegister;

import org.android.agoo.assist.policy.XPNPolicy;

import java.util.Locale;

public class AppContextHolder {

    /** The application context, kept by register. */
    public static Context appContext;

    private static volatile String token;

    public static void register(Context context, XPNPolicy policy, boolean isSwitchChange, PushRegisterCallback callback) {
        if (context == null || callback == null) {
            return;
        }
        appContext = context.getApplicationContext();
        if (policy == XPNPolicy.Foreign) {
            callback.onRegisterFcm(context);
            return;
        }
        Bundle meta = metaData(context);
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        switch (maker) {
            case "huawei":
                callback.onRegisterHuawei(context, meta.getString("com.huawei.hms.client.appid"));
                break;
            case "honor":
                callback.onRegisterHonor(context);
                break;
            case "xiaomi":
            case "redmi":
                callback.onRegisterXiaomi(context, meta.getString("XIAOMI_APPID"), meta.getString("XIAOMI_APPKEY"));
                break;
            case "oppo":
            case "realme":
            case "oneplus":
                callback.onRegisterOppo(context, meta.getString("OPPO_APPKEY"), meta.getString("OPPO_APPSECRET"));
                break;
            case "vivo":
                callback.onRegisterVivo(context);
                break;
            case "meizu":
                callback.onRegisterFlyme(context, meta.getString("MEIZU_APPID"), meta.getString("MEIZU_APPKEY"));
                break;
            default:
                Log.i("AgooAssist", "no phone maker push channel for " + maker);
                break;
        }
    }

    public static void reportToken(String pushToken) {
        token = pushToken;
        Log.i("AgooAssist", "push token reported, no Agoo server to bind it");
    }

    /**
     * A message that a maker's or the FCM channel received: handed on as Agoo does, by starting the
     * app's Agoo message service (the one TaobaoRegister.setAgooMsgReceiveService names) with the
     * text as its "body" extra. Dropped while register has not run or no service is named.
     */
    public static void handleMessage(String data) {
        Context context = appContext;
        String service = TaobaoRegister.getAgooMsgReceiveService();
        if (context == null || service == null) {
            Log.w("AgooAssist", "message dropped: push channel not registered");
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, service);
        intent.putExtra("body", data);
        context.startService(intent);
    }

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("AgooAssist", "no application info", e);
        }
        return new Bundle();
    }
}

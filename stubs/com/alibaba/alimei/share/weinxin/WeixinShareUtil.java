// Stand-in for the app's WeChat share helpers over the WeChat open SDK (no registry serves that SDK):
// whether the WeChat app is installed, told to the invite page's script as its "init" message.
package com.alibaba.alimei.share.weinxin;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinShareUtil {

    static final String WEIXIN_PACKAGE = "com.tencent.mm";

    static boolean isWeixinInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static JSONObject getWeixinInstall(Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", "init");
            object.put("weixinInstalled", isWeixinInstalled(context));
        } catch (JSONException ignore) {
        }
        return object;
    }
}

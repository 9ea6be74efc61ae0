/*
 * Stand-in for the Taobao Android SDK's ApnProxyHelper (android.taobao.util, a vendor SDK with no
 * public artifact): reads the proxy of the current APN from an APN content URI ("proxy" and "port"
 * columns) and applies it as the process's HTTP proxy.
 */
package android.taobao.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class ApnProxyHelper {

    /** host and port of the APN's proxy, or null when the URI gives none. */
    public static HashMap<String, String> getProxy(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {"proxy", "port"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String host = cursor.getString(0);
                if (!TextUtils.isEmpty(host)) {
                    HashMap<String, String> proxy = new HashMap<>();
                    proxy.put("host", host);
                    proxy.put("port", cursor.getString(1));
                    return proxy;
                }
            }
        } catch (RuntimeException e) {
            // no readable APN table at this URI
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static void setProxy(String host, String port) {
        System.setProperty("http.proxyHost", host);
        if (!TextUtils.isEmpty(port)) {
            System.setProperty("http.proxyPort", port);
        }
    }
}

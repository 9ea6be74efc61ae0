/*
 * Process-wide static registry for SDK settings: the server environment, a name-to-version map of
 * registered modules, named DataFetcher suppliers, an optional user-agent suffix and the app key.
 * Modules call setVersion while initialising, and other code reads the registry later, for example
 * to build request headers and the version string. getUserAgent combines device build info with
 * these settings, and registerConnectionListener bridges LWP network callbacks to a
 * ConnectionListener. None of the maps are synchronized.
 */
package com.alibaba.wukong;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wukong.utils.AndroidTools;
import com.alibaba.wukong.utils.Utils;
import com.laiwang.protocol.android.LWP;
import com.laiwang.protocol.android.NetworkListener;

import java.util.HashMap;
import java.util.Map;

public class WKManager {
    protected static WKConstants.Environment mEnv = WKConstants.Environment.ONLINE;

    /**
     * Maps a module name to its version; setting the same name again overwrites the earlier
     * version.
     */
    private static final Map<String, Integer> mWKModules = new HashMap<String, Integer>();

    private static final Map<String, DataFetcher> mDataFetchers = new HashMap<String, DataFetcher>();

    private static String mCustomUA = null;

    private static String mAppKey = null;

    // ---------------public-----------------

    public static void setEnvironment(final WKConstants.Environment env) {
        mEnv = env;
    }

    public static WKConstants.Environment getEnvironment() {
        return mEnv;
    }

    public static void setCustomUserAgent(String ua) {
        mCustomUA = ua;
    }

    public interface DataFetcher {
        Object fetch();
    }

    public static void registerConnectionListener(final ConnectionListener listener) {
        // Only connect and disconnect reach the listener; the disconnect exception is dropped, and
        // the listener receives an empty string instead.
        LWP.addNetworkListener(new NetworkListener() {
            @Override
            public void onNetworkUnavailable() {
            }

            @Override
            public void onRequest(long sent, long received, String id) {
            }

            @Override
            public void onConnected() {
                listener.onConnected();
            }

            @Override
            public void onDisconnected(java.lang.Exception e) {
                listener.onDisconnected("");
            }

            @Override
            public void onConnectFailed(java.lang.Exception e) {
            }
        });
    }

    public static String getUserAgent(Context context) {
        // Builds "Android/<release> (<brand> <model>;<locale>) App/<versionName>", followed by a
        // space and the custom suffix only when one is set.
        StringBuilder sb = new StringBuilder();
        sb.append("Android").append("/").append(android.os.Build.VERSION.RELEASE);
        sb.append(" (");
        sb.append(Utils.utf8Encode(android.os.Build.BRAND));
        sb.append(" ");
        sb.append(Utils.utf8Encode(android.os.Build.MODEL));
        sb.append(";");
        sb.append(java.util.Locale.getDefault().toString());
        sb.append(") ");
        sb.append("App").append("/").append(AndroidTools.getVersionName(context));
        if (!TextUtils.isEmpty(mCustomUA)) {
            sb.append(" ").append(mCustomUA);
        }
        return sb.toString();
    }

    public static Map<String, Integer> getWKModules() {
        // Returns the live map, so callers see entries that setVersion adds later.
        return mWKModules;
    }

    public static void setVersion(String name, int version) {
        if (!TextUtils.isEmpty(name)) {
            mWKModules.put(name, version);
        }
    }

    public static void addDataFetcher(String name, DataFetcher fetcher) {
        if (!TextUtils.isEmpty(name) && fetcher != null) {
            mDataFetchers.put(name, fetcher);
        }
    }

    /**
     * The fetcher runs on every call and nothing is cached; empty or unknown names give null.
     */
    public static Object getDataValue(String name) {
        if (TextUtils.isEmpty(name))
            return null;
        DataFetcher fetcher = mDataFetchers.get(name);
        if (fetcher != null)
            return fetcher.fetch();
        return null;
    }

    public static String getAppKey(Context context) {
        // The manifest meta-data is read lazily and only while no key is held, so a key from
        // setAppKey wins; setting null or an empty key makes the next call read the manifest
        // again.
        if (TextUtils.isEmpty(mAppKey)) {
            mAppKey = AndroidTools.getMetaData(context, "wk.appKey");
        }
        return mAppKey;
    }

    public static void setAppKey(String appKey) {
        mAppKey = appKey;
    }

}

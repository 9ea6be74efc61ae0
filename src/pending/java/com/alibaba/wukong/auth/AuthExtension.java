/*
 * Supplies this SDK's LWP Extension settings: the server URI for the current environment, extra
 * parameters, per-request headers, the URIs exempt from auth and reactions to token events. The
 * app key and trace token are read once at construction, and the module version string is built
 * once on first use from WKManager. Token, device id and login state come from the AuthService
 * singleton on every call, so headers follow the current login. tokenRequired and tokenInvalid
 * call back into AuthService's subscribe and refreshToken.
 */
package com.alibaba.wukong.auth;

import android.content.Context;

import com.alibaba.wukong.WKConstants;
import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.utils.AndroidTools;
import com.alibaba.wukong.utils.Utils;
import com.laiwang.protocol.android.Extension;
import com.laiwang.protocol.android.TokenListener;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthExtension extends Extension {

    static class Config {
        private static final String[] DEFAULT_SERVER_URL = { "lws://server.example:443",
                                                            "lws://sandbox.example:443" };

        private Config() {
        }
    }

    protected Context mContext;

    private String mVersion;

    private String appKey;

    private String traceToken;

    public AuthExtension(Context context) {
        this.mContext = context;
        initData();
    }

    private void initData() {
        // Both values are read once; if a lookup throws, the exception is printed and the
        // remaining field stays null.
        try {
            appKey = WKManager.getAppKey(mContext);
            traceToken = AndroidTools.getMetaData(mContext, "wk.traceToken");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getAppKey() {
        return appKey;
    }

    protected String getTraceToken() {
        return traceToken;
    }

    /**
     * Built once and cached, so modules that call setVersion after the first call are missing from
     * the string; synchronized so concurrent first calls build it only once.
     */
    private synchronized String getVersion() {
        if (mVersion == null) {
            mVersion = InnerWKManager.getWKVersion();
        }
        return mVersion;
    }

    @Override
    protected final Map<String, String> vipParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ver", getVersion());
        params.put("appkey", getAppKey());
        if (WKManager.getEnvironment() == WKConstants.Environment.SANDBOX) {
            params.put("sandbox", "true");
        }

        // 保存当前的openId和domain
        AuthInfo authInfo = AuthService.getInstance().latestAuthInfo();
        // An openId of 0 means no known login and leaves the global _UID untouched; e.g. openId 42
        // in domain "demo" sets it to "42@demo".
        long openId = authInfo == null ? 0 : authInfo.getOpenId();
        if (openId != 0) {
            com.laiwang.protocol.Config._UID = openId + "@" + authInfo.getDomain();
        }
        return params;
    }

    @Override
    public URI defaultServerURI() {
        // The environment's value indexes the two-element URL array, so only values 0 and 1 map to
        // a server; any other value throws ArrayIndexOutOfBoundsException.
        int value = WKManager.getEnvironment().getValue();
        return URI.create(Config.DEFAULT_SERVER_URL[value]);
    }

    @Override
    public final Map<String, byte[]> pubkeys() {
        return e.d();
    }

    @Override
    public final String vhost() {
        return "WK";
    }

    @Override
    public final Map<String, String> cacheHeaders() {
        Map<String, String> header = new HashMap<String, String>();
        // Headers are rebuilt from current state on each call; the token and device id are null
        // while AuthService is not initialised.
        header.put("token", AuthService.getInstance().getAccessToken());
        header.put("ua", WKManager.getUserAgent(mContext));
        header.put("did", AuthService.getInstance().getDeviceId());
        header.put("app-key", getAppKey());
        header.put("trace", Utils.utf8Encode(getTraceToken()));
        header.put("wv", getVersion());

        // set-ver is added only when a DataFetcher with that name is registered and returns
        // non-null; authHeaders treats sync the same way.
        Object value = WKManager.getDataValue("set-ver");
        if (value != null) {
            header.put("set-ver", value.toString());
        }
        return header;
    }

    @Override
    public final Map<String, String> authHeaders() {
        Map<String, String> header = new HashMap<String, String>();
        Object tag = WKManager.getDataValue("sync");
        if (tag != null) {
            header.put("sync", tag.toString());
        }
        return header;
    }

    @Override
    public final List<String> noAuthUris() {
        return Arrays.asList("/r/OAuthI/refreshToken", "/r/OAuthI/login",
                             "/r/OAuthI/sendLoginSms", "/r/OAuthI/alogin");
    }

    @Override
    public final void tokenRequired() {
        // Both token callbacks act only when AuthService already holds a token: a required token
        // is subscribed again, and an invalid one is refreshed.
        String token = AuthService.getInstance().getAccessToken();
        if (token != null) {
           AuthService.getInstance().subscribe(token);
        }
    }

    @Override
    public final void tokenInvalid() {
        String token = AuthService.getInstance().getAccessToken();
        if (token != null) {
            AuthService.getInstance().refreshToken();
        }
    }

    @Override
    public final void tokenAuthResult(TokenListener.AuthResult ar) {
    }

    @Override
    public final String authUri() {
        return "/reg";
    }

    static class InnerWKManager extends WKManager {
        private InnerWKManager() {
        }

        /**
         * Joins every registered module as name:version separated by commas, e.g. {au=9, im=3}
         * gives "au:9,im:3"; the order follows HashMap iteration, and an empty map gives "".
         */
        public static String getWKVersion() {
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            for (Map.Entry<String, Integer> entry : WKManager.getWKModules().entrySet()) {
                if (isFirst)
                    isFirst = false;
                else
                    sb.append(",");
                sb.append(entry.getKey()).append(":").append(entry.getValue());
            }
            return sb.toString();
        }
    }
}

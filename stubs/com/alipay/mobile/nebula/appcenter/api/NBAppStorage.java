/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebula.appcenter.api;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** The stored record of one offline H5 app. */
public interface NBAppStorage {
    JSONObject getAppMsg();

    Map<String, String> getExtra();

    String getAppUrl();

    String getAppVersion();

    String getFallbackUrl();

    String getIconUrl();

    String getInstallPath();

    int isAutoInstall();

    String getMainUrl();

    String getSubUrl();

    String getVHost();

    void setAppStorage(String appStorage);
}

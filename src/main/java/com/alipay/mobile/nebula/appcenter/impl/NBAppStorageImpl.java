/*
 * Reads fields of one app's record out of a stored JSON string, keyed by the nbl_id given at
 * construction. getAppMsg scans the app list for the matching entry itself. The other getters ask
 * NBAppStorageUtil.getAppConfig for a single key, and most turn the result into text with
 * String.valueOf. The id and storage string are fixed once the object is built, and setAppStorage
 * leaves them as they are.
 */
package com.alipay.mobile.nebula.appcenter.impl;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.appcenter.NBAppStorageUtil;
import com.alipay.mobile.nebula.appcenter.api.NBAppCenterUtil;
import com.alipay.mobile.nebula.appcenter.api.NBAppStorage;
import com.alipay.mobile.nebula.util.H5Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NBAppStorageImpl implements NBAppStorage {

    private static final String TAG = "NBAppService";
    private String appStorage;
    private String nblId;

    public NBAppStorageImpl(String nblId, String appStorage) {
        this.nblId = nblId;
        this.appStorage = appStorage;
    }

    @Override
    public JSONObject getAppMsg() {
        JSONObject json = NBAppStorageUtil.readJSONObject(appStorage);
        JSONArray appList = NBAppStorageUtil.readJSONArray(json);
        // Checking appList inside the loop condition makes a storage string with no app list
        // return null instead of throwing.
        for (int i = 0; appList != null && i < appList.size(); i++) {
            JSONObject app = (JSONObject) appList.get(i);
            // The first entry whose nbl_id matches wins, and later duplicates are ignored; a null
            // nblId throws here.
            if (nblId.equals(app.getString("nbl_id"))) {
                return app;
            }
        }
        return null;
    }

    @Override
    public Map<String, String> getExtra() {
        // A null config value becomes the text "null", which TextUtils.isEmpty does not treat as
        // empty, so that case goes on to the parser instead of the else branch.
        String extraInfoString = String.valueOf(NBAppStorageUtil.getAppConfig("extend_info", nblId, appStorage));
        if (!TextUtils.isEmpty(extraInfoString)) {
            Map<String, String> extraInfo = new HashMap<String, String>();
            JSONObject extraObject = H5Utils.parseObject(extraInfoString);
            // A null parse result returns null, the same as empty text.
            if (extraObject == null) {
                return null;
            }
            Set<String> keys = extraObject.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String abc = iterator.next();
                // Every value is stored as text, so a number 3 becomes "3" and a nested object
                // becomes its JSON text.
                extraInfo.put(abc, String.valueOf(extraObject.get(abc)));
            }
            return extraInfo;
        } else {
            return null;
        }
    }

    @Override
    public String getAppUrl() {
        return String.valueOf(NBAppStorageUtil.getAppConfig("package_url", nblId, appStorage));
    }


    @Override
    public String getAppVersion() {
        return String.valueOf(NBAppStorageUtil.getAppConfig("version", nblId, appStorage));
    }

    @Override
    public String getFallbackUrl() {
        return String.valueOf(NBAppStorageUtil.getAppConfig("fallback_base_url", nblId, appStorage));
    }

    @Override
    public String getIconUrl() {
        return String.valueOf(NBAppStorageUtil.getAppConfig("icon_url", nblId, appStorage));
    }

    @Override
    public String getInstallPath() {
        // Joins the unzip root, the id and the version, for example root/abc/1.0; with no stored
        // version the last segment becomes "null" through string concatenation.
        return NBAppCenterUtil.NBAM_APP_CENTER_UNZIP + "/" + nblId + "/" + NBAppStorageUtil.getAppConfig("version", nblId, appStorage);
    }

    @Override
    public int isAutoInstall() {
        // Integer.valueOf throws NumberFormatException when the value is missing, because it
        // arrives as "null", or when it is not a whole number.
        return Integer.valueOf(String.valueOf(NBAppStorageUtil.getAppConfig("auto_install", nblId, appStorage)));
    }

    @Override
    public String getMainUrl() {
        return String.valueOf(NBAppStorageUtil.getAppConfig("main_url", nblId, appStorage));
    }

    @Override
    public String getSubUrl() {
        return String.valueOf(NBAppStorageUtil.getAppConfig("sub_url", nblId, appStorage));
    }

    @Override
    public String getVHost() {
        return String.valueOf(NBAppStorageUtil.getAppConfig("vhost", nblId, appStorage));
    }

    @Override
    public void setAppStorage(String appStorage) {

    }

}

/*
 * Reads the stored app list JSON, either from a given string or from the storage file when the
 * string is null, and looks up entries in its appList array by nbl_id. Each lookup goes through
 * readJSONObject and then readJSONArray, and a missing object or array counts as an empty list.
 */
package com.alipay.mobile.nebula.appcenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.appcenter.api.NBAppCenterUtil;
import com.alipay.mobile.nebula.appcenter.util.FileUtil;
import com.alipay.mobile.nebula.util.H5Utils;

import java.util.HashMap;
import java.util.Map;

public class NBAppStorageUtil {
    private static final String TAG = "NBAppStorageUtil";

    /**
     * Returns the value under key in the first entry whose nbl_id equals appId, or null if none
     * matches; appId must not be null.
     */
    public static Object getAppConfig(String key,String appId,String nbStorgeStr){
        JSONObject obj = readJSONObject(nbStorgeStr);
        JSONArray array = obj == null ? null : readJSONArray(obj);
        for(int i=0;array != null && i<array.size();i++){
            JSONObject appListObj = (JSONObject)array.get(i);
            if(appId.equals(appListObj.getString("nbl_id"))){
                return appListObj.get(key);
            }
        }
        return null;
    }

    public static JSONObject getNBstorgeJSONObject(){
        String storgePath = NBAppCenterUtil.NB_APP_STORGE_PATH;
        if (!FileUtil.exists(storgePath)) {
            return null;
        }
        String storgeStr = FileUtil.read(storgePath);
        return readJSONObject(storgeStr);
    }

    /**
     * Maps each entry's nbl_id to its version; for a repeated nbl_id, the last entry's version
     * wins.
     */
    public static Map<String,String> getNblIdMap(String str){
        JSONObject obj = readJSONObject(str);
        JSONArray array = obj == null ? null : readJSONArray(obj);
        Map<String,String> map = new HashMap<>();
        for(int i=0;array != null && i<array.size();i++){
            JSONObject appListObj = (JSONObject)array.get(i);
            map.put(appListObj.getString("nbl_id"),appListObj.getString("version"));
        }
        return map;
    }


    /**
     * A null string falls back to the storage file, which gives null when that file does not
     * exist.
     */
    public static JSONObject readJSONObject(String str){
        if(str == null){
            return getNBstorgeJSONObject();
        }
        return JSON.parseObject(str);
    }

    public static JSONArray readJSONArray(JSONObject obj){
        return H5Utils.getJSONArray(obj, "appList", null);
    }
}

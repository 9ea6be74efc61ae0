/*
 * Singleton entry point for the embedding host. It does two jobs: it completes an H5 launch Bundle
 * for one app, and it keeps the local app list and packages in step with the server. setupH5App
 * selects the app through NBAppService and caches its storage in the static nbAppStorage. It then
 * writes version, CDN, offline host, launch params, host mapping and final URL into the Bundle, in
 * that order. updataAppList compares the new list with the stored one and asks NBAppCenterUtil to
 * download packages.
 */
package com.alipay.mobile.nebula.appcenter.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Global;
import com.alipay.mobile.nebula.appcenter.NBAppStorageUtil;
import com.alipay.mobile.nebula.appcenter.impl.H5AppProviderImpl;
import com.alipay.mobile.nebula.appcenter.service.NBAppService;
import com.alipay.mobile.nebula.appcenter.util.FileUtil;
import com.alipay.mobile.nebula.appcenter.util.H5AppCenterUtil;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulacore.Nebula;

import java.io.File;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 嵌入方只与本类进行交互
 */
public class NBAppCenter {

    /**
     * 系统内置应用的 id
     */
    public static final String OPERATION_RES_APPID = "20000202";

    /**
     * 系统内置应用的 id
     */
    public static final String GLOBAL_RES_APPID = "20000196";


    private static final String TAG = "NBAppCenter";

    /**
     * Set only by setupH5App. initAppHost and initAppUrl dereference it without a null check, so
     * they rely on setupH5App having assigned it first. It is static, so concurrent launches of
     * different apps share it.
     */
    private static NBAppStorage nbAppStorage; // 当前正在使用的 app
    /**
     * These three fields hold empty strings until setAppConfig is called, and the getters below
     * return them as stored.
     */
    private String client = "";
    private String clientVersion = "";
    private String environment = "";
    /**
     * volatile makes sure a thread that sees a non-null instance in the unlocked check of
     * getInstance also sees it fully constructed.
     */
    public static volatile NBAppCenter instance = null;

    private NBAppCenter() {
        // Runs once per singleton, so the H5AppProvider implementation is registered with Nebula
        // as soon as the first caller asks for the instance.
        Nebula.getProviderManager().setProvider(
                H5AppProvider.class.getName(), new H5AppProviderImpl());
    }

    /**
     * 获取自身单例
     */
    public static NBAppCenter getInstance() {
        if (null == instance) {
            synchronized (NBAppCenter.class) {
                // Checked a second time under the class lock, so two threads that both passed the
                // first check do not build two instances.
                if (null == instance) {
                    instance = new NBAppCenter();
                }
            }
        }
        return instance;
    }

    /**
     * 修改 host
     * @param bundle h5 intent
     */
    private static final void initAppHost(String host, Bundle bundle) {
        // With an empty host, no mapHost or onlineHost is written, and initAppUrl then treats
        // mapHost as false.
        if (TextUtils.isEmpty(host)) {
            H5Log.w(TAG, "invalid app host parameters");
            return;
        }
        JSONObject hostObject = H5Utils.parseObject(host);
        if (hostObject != null && !hostObject.isEmpty()) {
            boolean isMapHost = H5Utils.getBoolean(hostObject, "enable", false);
            H5Log.w(TAG, "map host enabled " + isMapHost);
            bundle.putBoolean("mapHost", isMapHost);
            // onlineHost starts as null, so the stored vHost is always tried first. The JSON
            // "online" field is used only when vHost is empty.
            String onlineHost = null;
            if (TextUtils.isEmpty(onlineHost)) {
                onlineHost = nbAppStorage.getVHost();
            }
            if (TextUtils.isEmpty(onlineHost)) {
                onlineHost = H5Utils.getString(hostObject, "online");
            }
            // A trailing slash is added because initAppUrl strips the leading slash from a
            // relative path before appending it. For example, host "abc" and path "/www/a.html"
            // give "abc/www/a.html".
            if (!onlineHost.endsWith("/")) {
                onlineHost = onlineHost + "/";
            }
            bundle.putString("onlineHost", onlineHost);
            H5Log.d(TAG, "onlineHost " + onlineHost);
        } else {
            H5Log.w(TAG, "can't parse host parameter as json");
        }
    }

    /**
     * 提取各类参数存放在 bundle
     * @param params 启动参数 json
     * @param bundle h5 intent
     */
    private static final void initAppParams(String params, Bundle bundle) {
        if (TextUtils.isEmpty(params)) {
            H5Log.w(TAG, "invalid launch parameters");
            return;
        }
        JSONObject paramObject = H5Utils.parseObject(params);
        if (paramObject != null && !paramObject.isEmpty()) {
            for (String key : paramObject.keySet()) {
                // Keys already in the Bundle win. setupH5App has already stored appVersion,
                // cdnBaseUrl, offlineHost, launchParams and host, so launch params cannot replace
                // those.
                if (bundle.containsKey(key)) {
                    H5Log.d(TAG, "merge config [key] " + key + " already exists");
                    continue;
                }
                Object o = paramObject.get(key);
                if (o instanceof String) {
                    bundle.putString(key, (String)o);
                } else if (o instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) o);
                } else if (o instanceof BigDecimal) {
                    bundle.putDouble(key, ((BigDecimal)o).doubleValue());
                } else if (o instanceof Integer) {
                    bundle.putInt(key, (Integer) o);
                } else {
                    H5Log.d(TAG, "ignore launch param [key] " + key + " [value] " + o);
                    continue;
                }
                H5Log.d(TAG, "read launch param [key] " + key + " [value] " + o);
            }
        } else {
            H5Log.e(TAG, "can't parse launch parameters as json");
        }
    }

    /**
     * 解析跳转 url
     */
    private static final void initAppUrl(Bundle bundle) {
        String url = null;
        // type 1 marks a URL taken from "entry", which later gets the "/www/" prefix. type 0 marks
        // one taken from "urlInBase64".
        int type = 0;
        // 先从entry中获取url
        url = H5Utils.getString(bundle, "entry");
        if (!TextUtils.isEmpty(url)) {
            type = 1;
        }
        if (TextUtils.isEmpty(url)) {
            // 从urlInBase64中获取url
            String encryptUrl = H5Utils.getString(bundle, "urlInBase64");
            if (!TextUtils.isEmpty(encryptUrl)) {
                url = encryptUrl;
                type = 0;
            }
        }
        if (!TextUtils.isEmpty(url)){
            try {
                // Both sources are base64 text. If decoding throws, url becomes null and the plain
                // "url" key below is used instead.
                url = H5AppCenterUtil.base64ToString(url, 0);
                // base64 解码后拼接为完整路径
                if (type == 1) {
                    // entry 中的路径拼装www
                    url = "/www/" + url;
                }
            } catch (IllegalArgumentException e) {
                url = null;
                H5Log.e(TAG, "exception detail", e);
            }
        }
        if (TextUtils.isEmpty(url)) {
            // 使用 bundle 中的 url
            url = H5Utils.getString(bundle, "url");
        }
        // The fallback order is: Bundle "url", then the stored main URL, then the stored sub URL.
        // If all are empty, the Bundle keeps no computed url or appType.
        if (TextUtils.isEmpty(url)) {
            // app 存储的 main url
            url = nbAppStorage.getMainUrl();
        }
        if (TextUtils.isEmpty(url)) {
            // app 存储的 sub url
            url = nbAppStorage.getSubUrl();
        }
        if (TextUtils.isEmpty(url)) {
            H5Log.e(TAG, "both url and entry are empty, FATAL_ERROR!");
            return;
        }
        boolean mapHost = H5Utils.getBoolean(bundle, "mapHost", false);
        int appType = mapHost ? 1 : 0;
        // 处理 url 拼装逻辑
        if (url.startsWith("/")) {
            url = url.substring(1, url.length());
            if (mapHost) {
                url = H5Utils.getString(bundle, "onlineHost") + url;
            } else {
                url = H5Utils.getString(bundle, "offlineHost") + url;
            }
        } else {
            appType = 2;
        }
        H5Log.d(TAG, "set final url " + url + " appType " + appType);
        bundle.putString("url", url);
        // The final value sits under "url", and the "u" key is removed from the Bundle.
        bundle.remove("u");
        bundle.putInt("appType", appType);
    }

    /**
     * 准备资源包
     */
    public static synchronized void prepareResourcePkg(String appId) {
        // Selects the app in NBAppService and checks that the unzip folder for its stored version
        // exists. A missing folder is only logged, and nothing is downloaded here.
        Bundle bundle = new Bundle();
        bundle.putString("appId", appId);
        NBAppService.setNblId(appId);
        String path = NBAppCenterUtil.NBAM_APP_CENTER_UNZIP + "/" + appId
                + "/" + NBAppService.getNbAppStorage().getAppVersion();
        File file = new File(path);
        String tag = NBAppCenterUtil.TAG;
        if (file.exists()) { // 已解压的版本目录存在
            return;
        }
        H5Log.e(TAG, "not prepared for app id: " + appId);
    }

    /**
     * 强制刷新应用列表并下载新包
     * @param listener 下载结果监听回调
     */
    public void requestUpdataApp(NBAppCenterListener listener) {
        String newVersionInfo = NBAppCenterUtil.requstAllAppInfo();
        // A null response ends the call without invoking the listener.
        if (newVersionInfo == null) {
            H5Log.e(TAG, "requestApp error");
            return;
        }
        updataAppList(newVersionInfo, listener, false);
    }

    /**
     * 根据 id 列表刷新应用列表该部分内容
     * @param ids id列表
     * @param listener 下载结果监听回调
     */
    public String requestUpdateApp(List<String> ids, NBAppCenterListener listener) {
        // Only the listed ids are requested. The raw response is returned so the caller can
        // inspect it; null means the request failed.
        String newVersionInfo = NBAppCenterUtil.requestAppList(ids);
        if (newVersionInfo == null) {
            H5Log.e(TAG, "requestApp error");
            return null;
        }
        updataAppList(newVersionInfo, listener, false);
        return newVersionInfo;
    }

    public void setAppConfig(String bundleId, String clientVersion, String environment) {
        this.client = bundleId;
        this.clientVersion = clientVersion;
        this.environment = environment;
    }

    /**
     * 获取H5参数并替换
     * @param bundle 需要增强的bundle参数
     * @return 返回增强后的 bundle
     */
    public Bundle setupH5App(Bundle bundle) {
        String appId = H5Utils.getString(bundle, "appId");
        // The app is selected and its storage cached before any later step, because initAppHost
        // and initAppUrl read nbAppStorage.
        prepareResourcePkg(appId);
        NBAppService.setNblId(appId);
        // 取出当前 app
        nbAppStorage = NBAppService.getNbAppStorage();
        bundle.putString("appVersion", nbAppStorage.getAppVersion());
        // 构造 cdnBasePath
        String cdnHost = H5Utils.getString(bundle, "cdnBaseUrl");
        H5Log.d(TAG, "appId " + appId + " cdnHost " + cdnHost);
        if (TextUtils.isEmpty(cdnHost)) {
            cdnHost = nbAppStorage.getFallbackUrl();
        }
        // debug 模式支持临时替换 cdn 地址
        String debugCdn = H5Utils.getString(bundle, "debugCdn");
        // The debugCdn override applies only when H5AppCenterUtil.DEBUG is true. It is URL-decoded
        // and takes priority over both the Bundle value and the stored fallback.
        if (H5AppCenterUtil.DEBUG && !TextUtils.isEmpty(debugCdn)) {
            cdnHost = URLDecoder.decode(debugCdn);
            H5Log.d(TAG, "set cdn host as debugCdn " + cdnHost);
        }
        bundle.putString("cdnBaseUrl", cdnHost); //将cdn设置到bundle中
        // 构造 offlinePath
        String offlineHost = "file://" + nbAppStorage.getInstallPath();
        if (!offlineHost.endsWith("/")) {
            offlineHost = offlineHost + "/";
        }
        H5Log.d(TAG, "appId " + appId + " offlineHost " + offlineHost);
        bundle.putString("offlineHost", offlineHost);

        // 获取 launchParams 与 host 配置
        Map<String, String> extra = null;
        try {
            extra = nbAppStorage.getExtra();
        } catch (Exception e) {
            H5Log.e(TAG, "appEntity.getExtra Exception", e);
        }
        String launchParams = "";
        // The Bundle's values are used only when extra is null, including when getExtra threw. If
        // extra exists but lacks a key, the value becomes "" even if the Bundle carried one.
        if (extra == null) {
            // extra 为空则取 bundle 中携带的
            launchParams = H5Utils.getString(bundle, "launchParams");
        } else {
            if (extra.containsKey("launchParams")) {
                launchParams = extra.get("launchParams");
            }
        }
        String host = "";
        if (extra == null) {
            // extra 为空则取 bundle 中携带的
            host = H5Utils.getString(bundle, "host");
        } else {
            if (extra.containsKey("host")) {
                host = extra.get("host");
            }
        }
        bundle.putString("launchParams", launchParams);
        bundle.putString("host", host);
        // The order matters. initAppHost runs after initAppParams, so a non-empty host overwrites
        // any mapHost or onlineHost set by launch params. initAppUrl must run last because it
        // reads mapHost, onlineHost and offlineHost.
        initAppParams(launchParams, bundle);
        initAppHost(host, bundle);
        initAppUrl(bundle);
        return bundle;
    }

    /**
     * 获取各类应用信息，并使用信息更新本地版本
     * @param newVersionInfo 新增信息
     * @param listener 新增回调
     * @param removeOldFile 为 true 时下载全部应用
     */
    public void updataAppList(String newVersionInfo, NBAppCenterListener listener,
                              boolean removeOldFile) {
        if (TextUtils.isEmpty(newVersionInfo)) {
            return;
        }
        NBAppCenterUtil.saveAppListInfo(newVersionInfo);
        H5Log.d(TAG,"new list:"+newVersionInfo);
        // The full-download branch runs when the storage file is absent, when removeOldFile is
        // true, or when no old map is returned.
        boolean isFirstInstall = !FileUtil.exists(NBAppCenterUtil.NB_APP_STORGE_PATH);
        Map<String, String> newVersionMap = NBAppStorageUtil.getNblIdMap(newVersionInfo);
        Map<String, String> oldVersionMap = NBAppStorageUtil.getNblIdMap(null);
        if (oldVersionMap != null && !isFirstInstall && !removeOldFile) {
            boolean isUpdated = false;
            // 没有就更新版本
            for (String key : newVersionMap.keySet()) {
                // Each id is made current and its storage is loaded from the new list, which
                // supplies the package URL and version used below.
                NBAppService.setNblId(key);
                NBAppService.setAppStorage(newVersionInfo);
                NBAppStorage storage = NBAppService.getNbAppStorage();
                String url = storage.getAppUrl();
                String version = storage.getAppVersion();
                if(oldVersionMap.containsKey(key)){
                    //判断是否更新
                    H5Log.d(TAG,newVersionMap.get(key)+" old:"+oldVersionMap.get(key));
                    // Versions are compared as plain strings. "1.2.0" against "1.1.9" triggers a
                    // download, but "1.10" compares lower than "1.9". A download also happens when
                    // the unzip folder for the version is missing.
                    if(newVersionMap.get(key).compareTo(oldVersionMap.get(key)) > 0
                            || !FileUtil.exists(NBAppCenterUtil.NBAM_APP_CENTER_UNZIP+"/"
                            +key+"/"+NBAppService.getNbAppStorage().getAppVersion())){
                        NBAppCenterUtil.downloadApp(url, key, version, listener, true);
                        H5Log.d(TAG,"need updata nb id:"+key);
                    } else {
                        continue;
                    }
                }else {
                    // An id absent from the old list is downloaded only when its storage reports
                    // autoInstall equal to 1.
                    if(storage.isAutoInstall() == 1){
                        NBAppCenterUtil.downloadApp(url, key, version, listener, true);
                        H5Log.d(TAG,"need updata nb id:"+key);
                    }
                }
                // Any id that did not hit the continue above marks the list as updated, including
                // new ids that were not downloaded.
                isUpdated = true;
            }

            if(isUpdated){
                // The stored list file is deleted and then rewritten with the new list.
                FileUtil.delete(NBAppCenterUtil.NB_APP_STORGE_PATH);
                NBAppCenterUtil.saveAppListInfo(newVersionInfo);
                H5Log.d(TAG,"update storge json");
            }
        } else {
            H5Log.d(TAG, "download all app");
            JSONObject nblInfoJson = H5Utils.parseObject(newVersionInfo);
            JSONArray nblInfoArray = NBAppStorageUtil.readJSONArray(nblInfoJson);
            H5Log.d(TAG, "nblAppInfo data" + nblInfoArray);
            if (nblInfoArray == null) return;
            for (int i = 0; i < nblInfoArray.size(); i++) {
                // Each array entry is cast directly to JSONObject. On Wi-Fi every app is
                // downloaded; otherwise only entries whose auto_install is "1" are downloaded.
                JSONObject appObject = (JSONObject) nblInfoArray.get(i);
                String stringurl = H5Utils.getString(appObject, "package_url");
                String stringId = H5Utils.getString(appObject, "nbl_id");
                String stringVersion = H5Utils.getString(appObject, "version");
                if (H5AppCenterUtil.getNetworkType(H5Global.getContext()).equals("WIFI")) {
                    NBAppCenterUtil.downloadApp(stringurl, stringId, stringVersion, listener, true);
                } else {
                    if (TextUtils.equals(appObject.getString("auto_install"), "1")) {
                        //自动下载
                        NBAppCenterUtil.downloadApp(stringurl,stringId, stringVersion, listener, true);
                    }
                }
            }
        }
    }

    /**
     * Returns the bundleId passed to setAppConfig.
     */
    public String getBundleId(){
        return client;
    }

    public void getClientConfig() {
        // Only forwards to NBAppCenterUtil.requestClientConfig; nothing is returned.
        NBAppCenterUtil.requestClientConfig();
    }

    public String getClientVersion(){
        return clientVersion;
    }

    public String getEnvironment(){
        return environment;
    }
}

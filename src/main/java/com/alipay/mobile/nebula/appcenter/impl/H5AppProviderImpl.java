/*
 * Answers H5AppProvider queries by building a fresh NBAppStorageImpl on each call from the given
 * id and the storage string held by NBAppService, then reading one config field through it. Setup
 * is handed to NBAppCenter. The availability, H5-app and package checks return false. Installing
 * does nothing, and downloading only logs.
 */
package com.alipay.mobile.nebula.appcenter.impl;

import android.os.Bundle;

import com.alipay.mobile.nebula.appcenter.NBAppStorageUtil;
import com.alipay.mobile.nebula.appcenter.api.NBAppCenter;
import com.alipay.mobile.nebula.appcenter.service.NBAppService;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.util.H5Log;

import java.util.Map;

public class H5AppProviderImpl implements H5AppProvider {
    @Override
    public Bundle setupH5App(Bundle params) {
        return NBAppCenter.getInstance().setupH5App(params);
    }

    @Override
    public Map<String, String> getExtra(String appId) {
        // The storage is built for appId itself, not from the shared static id, which concurrent
        // calls for other apps overwrite.
        return new NBAppStorageImpl(appId, NBAppService.getAppStorage()).getExtra();
    }

    @Override
    public boolean isAvailable(String appId) {
        return false;
    }

    @Override
    public String getH5AppCdnBaseUrl(String appId) {
        return new NBAppStorageImpl(appId, NBAppService.getAppStorage()).getFallbackUrl();
    }

    @Override
    public String getInstallPath(String appId) {
        return new NBAppStorageImpl(appId, NBAppService.getAppStorage()).getInstallPath();
    }

    @Override
    public String getVersion(String appId) {
        return new NBAppStorageImpl(appId, NBAppService.getAppStorage()).getAppVersion();
    }

    @Override
    public boolean isInstalled(String appId) {
        String version = new NBAppStorageImpl(appId, NBAppService.getAppStorage()).getAppVersion();
        // getAppVersion passes the value through String.valueOf, which turns a null value into the
        // text "null", so that literal counts as not installed just as a real null does.
        return version != null && !"null".equals(version);
    }

    @Override
    public boolean isH5App(String appId) {
        return false;
    }

    @Override
    public void installApp(String appId) {
        //nothing
    }

    @Override
    public void downloadApp(String appId) {
        H5Log.d("H5AppProvider","not implement");
    }

    @Override
    public boolean hasPackage(String appId) {
        return false;
    }

    @Override
    public String getAppId(String nblId) {
        // Looks up app_id for the entry named by nblId, passing null as the storage argument;
        // String.valueOf makes a null value come back as the text "null" rather than null.
        return String.valueOf(NBAppStorageUtil.getAppConfig("app_id",nblId,null));
    }
}

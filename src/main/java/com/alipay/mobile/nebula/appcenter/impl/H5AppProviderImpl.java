package com.alipay.mobile.nebula.appcenter.impl;

import android.os.Bundle;

import com.alipay.mobile.nebula.appcenter.NBAppStorageUtil;
import com.alipay.mobile.nebula.appcenter.api.NBAppCenter;
import com.alipay.mobile.nebula.appcenter.service.NBAppService;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.util.H5Log;

import java.util.Map;

/**
 * Implements H5AppProvider on top of NBAppService; several checks answer false without consulting
 * storage.
 */
public class H5AppProviderImpl implements H5AppProvider {
    @Override
    public Bundle setupH5App(Bundle params) {
        return NBAppCenter.getInstance().setupH5App(params);
    }

    @Override
    public Map<String, String> getExtra(String appId) {
        // Set the shared static id first, because getNbAppStorage builds its storage from whatever
        // id was set last; concurrent calls for different apps share that one field.
        NBAppService.setNblId(appId);
        return NBAppService.getNbAppStorage().getExtra();
    }

    @Override
    public boolean isAvailable(String appId) {
        return false;
    }

    @Override
    public String getH5AppCdnBaseUrl(String appId) {
        NBAppService.setNblId(appId);
        // The CDN base URL returned here is the stored fallback_base_url entry for the app.
        return NBAppService.getNbAppStorage().getFallbackUrl();
    }

    @Override
    public String getInstallPath(String appId) {
        NBAppService.setNblId(appId);
        return NBAppService.getNbAppStorage().getInstallPath();
    }

    @Override
    public String getVersion(String appId) {
        NBAppService.setNblId(appId);
        return NBAppService.getNbAppStorage().getAppVersion();
    }

    @Override
    public boolean isInstalled(String appId) {
        NBAppService.setNblId(appId);
        return NBAppService.getNbAppStorage().getAppVersion() != null;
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
        return String.valueOf(NBAppStorageUtil.getAppConfig("app_id",nblId,null));
    }
}

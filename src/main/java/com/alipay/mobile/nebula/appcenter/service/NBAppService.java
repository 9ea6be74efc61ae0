/*
 * Holds the current app id, the environment base URL and the storage string as static,
 * process-wide state, with plain getters and setters. getNbAppStorage builds a reader from
 * whatever id and storage are set when it is called, so callers set both first.
 */
package com.alipay.mobile.nebula.appcenter.service;

import android.content.Context;

import com.alipay.mobile.nebula.appcenter.api.NBAppStorage;
import com.alipay.mobile.nebula.appcenter.impl.NBAppStorageImpl;

public class NBAppService {

    private static String nblId;
    /**
     * Default value, replaced through setAppEnvironment.
     */
    private static String appEnvironment = "https://nebula.example";
    private static String appStorage;
    private static Context context;

    public static String getAppEnvironment() {
        return appEnvironment;
    }

    public static String getAppStorage() {
        return appStorage;
    }

    public static NBAppStorage getNbAppStorage() {
        return new NBAppStorageImpl(nblId, appStorage);
    }

    public static String getNblId() {
        return nblId;
    }

    public static void setAppEnvironment(String appEnvironment) {
        NBAppService.appEnvironment = appEnvironment;
    }

    public static void setAppStorage(String appStorage) {
        NBAppService.appStorage = appStorage;
    }

    public static void setNblId(String nblId) {
        NBAppService.nblId = nblId;
    }

}

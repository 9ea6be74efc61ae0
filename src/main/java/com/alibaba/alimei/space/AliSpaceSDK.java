/*
 * Static entry point that the host app calls first to set up the space SDK, then uses to reach its
 * API, displayer, account API, event bus and data-change observers. initialize must run before
 * getAppContext or getAppUUID return anything but null. It saves the application context and loads
 * or creates an install id kept in private SharedPreferences. Most other methods hand the call on
 * to framework factories or FrameworkFacade, keyed by account name where one is passed.
 */
package com.alibaba.alimei.space;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.api.ApiFactory;
import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.AlimeiContentObserver;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.displayer.DisplayerFactory;
import com.alibaba.alimei.space.api.SpaceApi;
import com.alibaba.alimei.space.api.impl.SpaceApiImpl;
import com.alibaba.alimei.space.command.ReleaseCacheCommand;
import com.alibaba.alimei.space.displayer.SpaceDisplayer;

import com.alibaba.alimei.space.SpaceSdkConfig;
import app.event.EventBus;

import java.util.UUID;

/**
 * 提供外部使用的类:
 */
public class AliSpaceSDK {
    /**
     * Set only through setAppContext, always to the application context, so no Activity is held in
     * this static field.
     */
    private static Context appContext;
    /**
     * Null until initialize runs; afterwards it is stable across launches because it is kept in
     * preferences.
     */
    private static String appUUID;
    /**
     * A default config is present from class load, so getSDKConfig never returns null unless
     * setSDKConfig is given null.
     */
    private static SpaceSdkConfig sdkConfig = new SpaceSdkConfig();

    /**
     * 初始化
     */
    public static void initialize(Context context) {
        setAppContext(context);
        // If the key is missing or empty, a random UUID is made and the decimal text of its String
        // hashCode is kept. The id is therefore an int in text form, possibly negative such as
        // "-123456". commit writes it synchronously, so a second call right away reads the same
        // value.
        SharedPreferences spf = context.getSharedPreferences("AliSpaceSDK_pref", Context.MODE_PRIVATE);
        String uuid = spf.getString("app_uuid_key", null);
        if (TextUtils.isEmpty(uuid)) {
            UUID uuids = UUID.randomUUID();
            uuid = String.valueOf(uuids.toString().hashCode());
            spf.edit().putString("app_uuid_key", uuid).commit();
        }
        appUUID = uuid;
    }

    /**
     * 释放磁盘空间
     */
    public static void releaseCache() {
        // The command is created and run on each call; what it frees depends on
        // ReleaseCacheCommand.
        new ReleaseCacheCommand().executeCommand();
    }

    public static EventBus getEventCenter() {
        return FrameworkFacade.getSyncPolicy();
    }

    public static SpaceSdkConfig getSDKConfig() {
        return sdkConfig;
    }

    /**
     * Goes through ApiFactory, which returns the SpaceApiImpl bound to the given account name.
     */
    public static SpaceApi getSpaceApi(String accountName) {
        return ApiFactory.getInstance().getApiInstance(accountName, SpaceApiImpl.class);
    }

    public static SpaceDisplayer getSpaceDisplayer(String accountName) {
        return DisplayerFactory.getInstance(accountName, SpaceDisplayer.class);
    }

    public static void setAppContext(Context context) {
        // Calling getApplicationContext here keeps the app context and lets any Activity passed in
        // be collected.
        AliSpaceSDK.appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getAppUUID() {
        return appUUID;
    }

    /**
     * Replaces the whole config object; code that already fetched the old one keeps that
     * reference.
     */
    public static void setSDKConfig(SpaceSdkConfig config) {
        AliSpaceSDK.sdkConfig = config;
    }

    public static AccountApi getAccountApi() {
        return FrameworkFacade.getAccountApi();
    }

    /**
     * 注册数据变更监听
     */
    public static void registerContentObserver(Class<? extends DataGroupModel> clazz, AlimeiContentObserver dataChangeCallback) {
        // The observer is tied to the given model class, so unregisterContentObserver must be
        // called with the same class and callback instance to remove it.
        FrameworkFacade.addContentObserver(clazz, dataChangeCallback);
    }


    public static void unregisterContentObserver(Class<? extends DataGroupModel> clazz, AlimeiContentObserver dataChangeCallback) {
        FrameworkFacade.removeContentObserver(clazz, dataChangeCallback);
    }
}

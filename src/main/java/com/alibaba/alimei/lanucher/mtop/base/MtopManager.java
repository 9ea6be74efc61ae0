/*
 * Holds the single Mtop instance used by the app and creates request builders from it. init must
 * run first, because it is the only place mMtopInstance is set. genGetBuilder and genPostBuilder
 * then take a builder from newBuilder and set the HTTP method and the JSON type on it.
 */
package com.alibaba.alimei.lanucher.mtop.base;

import android.app.Application;

import app.util2.AppUtils;

import request.ResponseDataMarker;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.domain.JsonTypeEnum;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;
import mtopsdk.mtop.intf.b_2;

public class MtopManager {

    /**
     * MTOP 主Mtop实例
     */
    private Mtop mMtopInstance;

    private MtopManager() {
    }

    public static MtopBuilder genGetBuilder(ResponseDataMarker request) {
        MtopBuilder mtopBuilder = MtopManager.getInstance().newBuilder(request);
        mtopBuilder.reqMethod(MethodEnum.GET);
        mtopBuilder.p(JsonTypeEnum.JSON);
        return mtopBuilder;
    }

    public static MtopBuilder genPostBuilder(ResponseDataMarker request) {
        MtopBuilder mtopBuilder = MtopManager.getInstance().newBuilder(request);
        mtopBuilder.reqMethod(MethodEnum.POST);
        mtopBuilder.p(JsonTypeEnum.JSON);
        return mtopBuilder;
    }

    /**
     * ********************************  Singleton  ********************************
     */
    static public volatile MtopManager sInstance;

    /**
     * Double-checked locking on a volatile field, so concurrent first calls share one instance.
     */
    public static MtopManager getInstance() {
        if (sInstance == null) {
            synchronized (MtopManager.class) {
                if (sInstance == null) {
                    sInstance = new MtopManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Application context, String instanceId, String ttId) {
        String ver = AppUtils.getAppVersionName(context);
        // The instance index is built from instanceId and the app version name.
        String instanceIndex = AppUtils.buildMailAddress(instanceId, ver);
        b_2.c("INNER", ver);
        b_2.b("INNER", ttId);
        // The same "INNER" id is used for the two settings above and for the created instance.
        mMtopInstance = Mtop.instance("INNER", context, instanceIndex);

        // Verbose SDK logging is switched on only for debuggable builds.
        if (AppUtils.isDebuggable(context)) {
            TBSdkLog.o(false);
            TBSdkLog.n(true);
            TBSdkLog.m(TBSdkLog.LogEnable.DebugEnable);
        }
    }

    /**********************************************************************************************/
    /********************************           工具函数           ********************************/
    /**********************************************************************************************/

    public MtopBuilder newBuilder(ResponseDataMarker request) {
        return mMtopInstance.build(request, mMtopInstance.l());
    }

}

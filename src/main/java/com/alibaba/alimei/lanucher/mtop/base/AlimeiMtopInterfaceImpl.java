/*
 * Sends the app-update query to the server and routes the answer. Both public checks stop early
 * while BooleanSwitch reports its feature enabled. Otherwise they call doMtopUpdateRequest, which
 * fills a GetUpdateRequest from app, device, account and network data and hands it to MtopApi.get.
 * The response comes back on the main thread. checkLanvalio passes it to lanvalio handling with
 * the caller's source, and checkVersion passes it to version handling and then to lanvalio
 * handling.
 */
package com.alibaba.alimei.lanucher.mtop.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.alibaba.alimei.lanucher.lanvalio.LanvaLioSource;
import com.alibaba.alimei.lanucher.mtop.getupdate.GetUpdateRequest;
import com.alibaba.alimei.lanucher.mtop.getupdate.GetUpdateResponse;

import app.util2.ViewUtils2;

import app.lanvalio.LanvaLioUtils;
import app.lanvalio.InstantPatchManager;

import app.launcher.BooleanSwitch;
import app.launcher.VersionUpdateUtils;

import app.util2.ApkUtils;
import app.util2.AppUtils;
import app.util2.CpuArchUtils;

import app.util4.Callback2;
import app.util4.Md5Utils;

import app.account4.MailFacade;

import com.alibaba.mail.base.BaseComponent;

import app.log3.NetworkUtils2;

import app.log4.Logger2;

public class AlimeiMtopInterfaceImpl {

    /**
     * Values sent as netStatus: one for a connection other than Wi-Fi, one for Wi-Fi.
     */
    private static final int NET_STAT_NOT_WIFI = 0x01;
    private static final int NET_STAT_WIFI = 0x0a;


    protected static final String TAG = "MtopInterface";

    /**
     * 主动检查热更新包更新
     *
     * @param context 全局上下文
     */
    public static void checkLanvalio(final Context context, final LanvaLioSource source) {
        // While this switch is on, no update request is sent and the lanvalio handler never runs.
        if (BooleanSwitch.isFeatureEnabled()) {
            Logger2.verbose(TAG, "[handleLanvalioInfo] fail is gp chnnel");
            return;
        }
        // Results arrive on the main thread, because MtopApi posts both outcomes through
        // MainHandler.
        doMtopUpdateRequest(new Callback2<GetUpdateResponse>() {
            @Override
            public void onSuccess(GetUpdateResponse getUpdateResponse) {
                LanvaLioUtils.handleLanvalioInfo(context, getUpdateResponse, source);
            }

            @Override
            public void onException(String code, String msg) {
                Logger2.verbose(TAG, "mtop check lanvalio fail code: " + code + ", reason: " + msg);
            }

            // MtopApi only calls onSuccess or onException, so progress is never reported here.
            @Override
            public void onProgress(GetUpdateResponse o, int progress) {

            }
        });
    }

    /**
     * 主动检查版本更新
     *
     * @param activity 当前页面
     * @param showToast 是否提示
     */
    public static void checkVersion(final Activity activity, final boolean showToast) {
        Logger2.notice(TAG, " call mtop checkVersion");
        // Fixed value, used only in the log line below.
        final String channelType = "normal";
        if (BooleanSwitch.isFeatureEnabled()) {
            Logger2.verbose(TAG, "[checkVersion] fail is gp chnnel, channelType: " + channelType);
            return;
        }

        doMtopUpdateRequest(new Callback2<GetUpdateResponse>() {
            @Override
            public void onSuccess(GetUpdateResponse getUpdateResponse) {
                // The callback is posted to the main thread after a background request, so the
                // Activity may have finished in the meantime. In that case both version and
                // lanvalio handling are skipped.
                if (ViewUtils2.isActivityFinished(activity)) {
                    return;
                }
                VersionUpdateUtils.handleVersionResponse(activity, getUpdateResponse, showToast);
                // The same version response also drives lanvalio handling, tagged as coming from
                // the app startup APK update.
                LanvaLioUtils.handleLanvalioInfo(activity, getUpdateResponse, LanvaLioSource.FROM_APP_STARTUP_APK_UPDATE);
            }

            @Override
            public void onException(String code, String msg) {
                Logger2.verbose(TAG, "mtop check version fail code: " + code + ", reason: " + msg);
            }

            @Override
            public void onProgress(GetUpdateResponse getUpdateResponse, int progress) {

            }
        });

    }

    /**
     * Every field, including the MD5 of the installed APK file, is computed on the calling thread.
     * Only the network call and parsing move to a worker thread in MtopApi.get.
     */
    private static void doMtopUpdateRequest(Callback2<GetUpdateResponse> callback) {
        Context context = MailFacade.getContext();

        // build request
        final GetUpdateRequest request = new GetUpdateRequest();
        request.appVersion = AppUtils.getAppVersionName(context);
        request.identifier = BaseComponent.getService().getIdentifier();
        request.apiLevel = android.os.Build.VERSION.SDK_INT;
        request.md5Sum = Md5Utils.md5File(ApkUtils.getApkPath(context));
        request.locale = AppUtils.getLanguageTag();
        // Any state in which isWifiConnected returns false, including no connection, is sent as
        // NET_STAT_NOT_WIFI.
        request.netStatus = NetworkUtils2.isWifiConnected(context) ? NET_STAT_WIFI : NET_STAT_NOT_WIFI;
        request.adhocUserId = MailFacade.getAccountApi().getDefaultAccountName();
        // Reports the patch version currently applied, so the response can be matched against it.
        request.patchVersion = InstantPatchManager.getInstance().getPatchVersion();
        request.brand = Build.MANUFACTURER;
        request.model = Build.MODEL;

        // 获取cpu架构
        int cpuArch;
        cpuArch = CpuArchUtils.getCpuBits();
        // The value from getCpuBits is sent unchanged except in two cases that send -1: a result
        // of 7, or a device flagged by isFake64BitDevice. Example: 32 on a flagged device is sent
        // as -1, while 32 elsewhere is sent as 32.
        if (cpuArch == 7) {
            cpuArch = -1;
        } else if (CpuArchUtils.isFake64BitDevice()) {
            cpuArch = -1;
        }
        request.cpuArch = cpuArch;

        // send request
        MtopApi.get(request, callback, GetUpdateResponse.class);
    }
}

/*
 * Base for patch processors: the constructor checks the config and sets up AppContext and a
 * SecurityChecker, and the shared checks come after. isSupport gates on the channel, and verify
 * requires the app version name to equal the patch base version. patchVerify delegates file checks
 * to the SecurityChecker. restartProcessIfAppInBackground kills its own process either at once or
 * at the next screen-off.
 */
package com.alibaba.android.dingtalk.instant.processor;

import android.text.TextUtils;

import com.alibaba.android.dingtalk.instant.AppContext;
import com.alibaba.android.dingtalk.instant.PatchConfig;
import com.alibaba.android.dingtalk.instant.data.InstantUpdateInfo;
import com.alibaba.android.dingtalk.instant.listener.OnScreenOff;
import com.alibaba.android.dingtalk.instant.utils.SecurityChecker;
import com.alibaba.android.dingtalk.instant.utils.TraceUtils;

import java.io.File;

/**
 * 封装一些业务无关的检测, 比如触发条件不满足等检测
 * <p/>
 * 需要继承该类实现具体的processor
 */
public abstract class BaseLanvaLioProcessor implements IProcessor {

    protected PatchConfig mInstantPatchConfig;
    private SecurityChecker mSecurityChecker;

    public BaseLanvaLioProcessor(PatchConfig config) {
        // Rejects a null config or context before anything is stored, so later methods can use
        // both without null checks.
        if (config == null || config.getContext() == null) {
            throw new RuntimeException("[LanvaLioProcessor]  init param invalid, context=null");
        }

        // Must run here, because restartProcessIfAppInBackground and subclasses call
        // AppContext.getInstance, which throws before init.
        AppContext.init(config.getContext());
        mInstantPatchConfig = config;

        mSecurityChecker = new SecurityChecker(config.getContext());
    }

    private void restartProcess() {
        TraceUtils.printLog("[LanvaLioProcessor] app is background now, i can kill quietly");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public boolean isSupport() {
        if (!mInstantPatchConfig.isSupportChannel()) {
            TraceUtils.printLog("[LanvaLioProcessor] isSupportLanvaLio channel is not support.");
            return false;
        }

        return true;
    }

    public void restartProcessIfAppInBackground() {
        // In the background the process is killed now. Otherwise a ScreenState receiver defers the
        // kill to the next screen-off broadcast, and each call registers another receiver.
        if (AppContext.isBackground()) {
            TraceUtils.printLog("[LanvaLioProcessor] it is in background, just restart process.");
            restartProcess();
        } else {
            TraceUtils.printLog("[LanvaLioProcessor] instant run wait screen off to restart process.");

            new ScreenState(AppContext.getInstance(), new OnScreenOff() {
                @Override
                public void onScreenOff() {
                    restartProcess();
                }
            });
        }
    }

    @Override
    public boolean verify(InstantUpdateInfo info) {
        // TextUtils.equals treats two nulls as equal, so a config with no version name matches a
        // patch without baseVersion.
        if (!TextUtils.equals(mInstantPatchConfig.getAppVersionName(), info.getBaseVersion())) {
            TraceUtils.printLog("[LanvaLioProcessor] downloadPatchAndApply versionName not match. appVersionName=",
                    mInstantPatchConfig.getAppVersionName(), ", patch.baseVersion=", info.getBaseVersion());
            return false;
        }
        return true;
    }

    @Override
    public boolean patchVerify(File file) {
        return mSecurityChecker.verifyApk(file);
    }
}

/*
 * Implements the processor on top of an InstantPatcher engine created from the config's context,
 * which authenticates patch files through the inherited patchVerify. verify runs the local version
 * check first and then the base version check. handlePatches passes the file and converted
 * PatchInfo to the engine, reports start, success or failure to the config's apply listener, and
 * can restart after success. rollback clears the local patch when the update info is a rollback
 * entry, and asks for a restart first only if complete local patch info exists.
 */
package com.alibaba.android.dingtalk.instant.processor;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.dingtalk.instant.AppContext;
import com.alibaba.android.dingtalk.instant.ErrorCode;
import com.alibaba.android.dingtalk.instant.PatchConfig;
import com.alibaba.android.dingtalk.instant.PublishType;
import com.alibaba.android.dingtalk.instant.data.InstantUpdateInfo;
import com.alibaba.android.dingtalk.instant.utils.TraceUtils;
import com.alibaba.android.dingtalk.instant.utils.Utils;
import com.android.alibaba.ip.common.IPatchVerifier;
import com.android.alibaba.ip.common.PatchInfo;
import com.android.alibaba.ip.common.PatchResult;
import com.android.alibaba.ip.server.InstantPatcher;

import java.io.File;
import java.io.IOException;

public class InstantRunProcessor extends BaseLanvaLioProcessor {

    private InstantPatcher mInstantPatcher;

    public InstantRunProcessor(final PatchConfig config) {
        super(config);

        mInstantPatcher = InstantPatcher.create(config.getContext());

        // Files the engine asks to authenticate are checked by SecurityChecker.verifyApk through
        // patchVerify.
        mInstantPatcher.setiPatchVerifier(new IPatchVerifier() {
            @Override
            public boolean authenticate(File patchFile) {
                return patchVerify(patchFile);
            }
        });
    }

    private boolean publishTypeValidate(InstantUpdateInfo info) {
        // 对比发布类型
        PublishType publishType;
        if (info.isBeta()) {
            publishType = PublishType.BETA;
        } else {
            publishType = PublishType.RELEASE;
        }

        int updateInfoPatchVersion = info.getPatchVersion();
        // Version of the patch the engine reports as applied locally.
        int localPatchVersion = mInstantPatcher.getPatchInfo().patchVersion;

        TraceUtils.printLog("[InstantRunProcessor] publishTypeValidate  info.publishType="
                , String.valueOf(publishType.getValue())
                , ", updateInfoPatchVersion=", String.valueOf(updateInfoPatchVersion)
                , ", localPatchVersion=", String.valueOf(localPatchVersion));

        // 本地未打过patch(版本为0)时直接通过, 否则要求新patch版本高于本地版本
        if (localPatchVersion == 0) {
            return true;
        }

        // Both publish types follow the same rule. Example: with local 3, update 4 passes and
        // update 3 or 2 fails, and beta gets no extra precedence.
        switch (publishType) {
            case RELEASE:
                if (updateInfoPatchVersion > localPatchVersion) {
                    return true;
                }
                break;
            case BETA:
                if (updateInfoPatchVersion > localPatchVersion) {
                    return true;
                }
                break;
            default:
                return false;
        }
        return false;
    }

    @Override
    public void apply() {
        TraceUtils.printLog("[InstantRunProcessor] apply pid=",
                Utils.getMainProcess(AppContext.getInstance()));
        // Delegates applying the stored patch to the engine.
        mInstantPatcher.applyPatch();
    }

    @Override
    public void clear() {
        TraceUtils.printLog("[InstantRunProcessor] clear");
        // Shared by clear and the private rollback, which calls clear last.
        mInstantPatcher.purge();
    }

    @Override
    public void handlePatches(String patchPath, InstantUpdateInfo info) {
        TraceUtils.printLog("[InstantRunProcessor] handlePatches path=", patchPath, ", patchInfo=", info.toString());
        // Each listener call is guarded because the apply listener in the config may be null.
        if (mInstantPatchConfig.getOnApplyPatchListener() != null) {
            mInstantPatchConfig.getOnApplyPatchListener().onPatchApplyStart();
        }

        try {
            // The engine receives only the fields convertToPatchInfo copies, not the URLs or
            // flags.
            PatchResult patchResult = mInstantPatcher.handlePatches(patchPath, info.convertToPatchInfo());
            // A null result ends the call after onPatchApplyStart, with neither success nor
            // failure reported.
            if (patchResult != null) {
                TraceUtils.printLog("[InstantRunProcessor]  handlePatches resultCode=", String.valueOf(patchResult.resCode), ", msg=" + patchResult.msg);
                // resCode 0 is success; any other code goes through ErrorCode.valueOf to give the
                // listener a code and a reason.
                if (patchResult.resCode == 0) {
                    TraceUtils.printLog("[InstantRunProcessor]  handlePatches success.");
                    if (mInstantPatchConfig.getOnApplyPatchListener() != null) {
                        mInstantPatchConfig.getOnApplyPatchListener().onPatchApplySuccess();
                    }

                    // 重启功能
                    if (info.isSupportRestartProcessIfAppInBackground) {
                        // Runs only if the caller set the flag, since parsing leaves it false.
                        restartProcessIfAppInBackground();
                    }
                } else {
                    ErrorCode errorCode = ErrorCode.valueOf(patchResult.resCode);
                    if (mInstantPatchConfig.getOnApplyPatchListener() != null) {
                        mInstantPatchConfig.getOnApplyPatchListener().onPatchApplyFailed(errorCode.getCode(), errorCode.getReason());
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from the engine is logged and reported as ErrorCode.UNKNOWN, with the
            // stack trace as the reason.
            TraceUtils.printLog("[InstantRunProcessor]  handlePatches ex=", Log.getStackTraceString(e));
            if (mInstantPatchConfig.getOnApplyPatchListener() != null) {
                mInstantPatchConfig.getOnApplyPatchListener().onPatchApplyFailed(ErrorCode.UNKNOWN.getCode(), Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public boolean hasPatched(InstantUpdateInfo info) {
        if (mInstantPatcher != null) {
            if (info == null) {
                return false;
            }
            PatchInfo patchInfo = info.convertToPatchInfo();

            if (patchInfo == null) {
                return false;
            }
            // Only patchVersion, baseVersion, priority and md5 reach the engine here.
            return mInstantPatcher.hasPatched(patchInfo);
        }

        return false;
    }

    @Override
    public boolean rollback(InstantUpdateInfo patchInfo) {
        // A null info counts as handled and returns true without touching local patch state.
        if (patchInfo == null) {
            TraceUtils.printLog("[InstantRunProcessor] rollback patchInfo=null");
            return true;
        }

        // 如果是回退补丁
        if (patchInfo.isRollback()) {
            // The update info's restart flag decides whether a restart may go with the clear.
            rollback(patchInfo.isSupportRestartProcessIfAppInBackground);
            return true;
        }

        // false means the info is not a rollback entry.
        return false;
    }

    @Override
    public boolean verify(InstantUpdateInfo info) {
        if (info == null) {
            TraceUtils.printLog("[InstantRunProcessor] downloadPatchAndApply patchInfo=null");
            return false;
        }

        // Version ordering is checked before the base-version match from the parent class.
        boolean isPublishTypeValidate = publishTypeValidate(info);
        TraceUtils.printLog("[InstantRunProcessor] patch publishTypeValidate=", String.valueOf(isPublishTypeValidate));
        if (!isPublishTypeValidate) {
            return false;
        }

        return super.verify(info);
    }

    private void rollback(boolean restartOnFailed) {
        TraceUtils.printLog("[InstantRunProcessor] rollback");
        PatchInfo patchInfo = mInstantPatcher.getPatchInfo();

        // Local patch info counts as valid only when all four values are set: version above 0,
        // non-empty base version, priority above 0 and non-empty md5. Example: version 5 with
        // priority 0 is invalid, so no restart is requested.
        boolean patchInfoValid = (null != patchInfo) && (patchInfo.patchVersion > 0)
                && (!TextUtils.isEmpty(patchInfo.baseVersion)) && (patchInfo.priority > 0)
                && (!TextUtils.isEmpty(patchInfo.getMd5()));
        if (patchInfoValid) {
            if (restartOnFailed) {
                restartProcessIfAppInBackground();
            }

        } else {
            TraceUtils.printLog("[InstantRunProcessor] local patch info is null,  don't have to restart.");
        }
        // clear runs in both branches, whether or not a restart was requested.
        clear();
    }
}

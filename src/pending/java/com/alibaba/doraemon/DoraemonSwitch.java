/*
 * Static facade over one pluggable IDoraemonSwitchProvider that answers feature switches, numeric
 * settings, alarms and native library loading. setDoraemonSwitchProvider installs the provider,
 * and each query then either forwards to it or, when it is null, falls back to a fixed default.
 * Many switches are read once and memoized in volatile boxed fields, where null means not yet
 * read, using double-checked locking on the class, so the first answer lasts for the life of the
 * process. The provider therefore has to be installed before any memoized switch is first queried,
 * or the null-provider default is cached instead. The MMKV flags are plain setters and getters
 * that never consult the provider.
 */
package com.alibaba.doraemon;

import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;

import com.laiwang.protocol.media.MediaId;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DoraemonSwitch {

    /**
     * The single provider behind every method. It is volatile so that a provider set on one thread
     * is seen by readers on others. While it is null, every query returns its built-in default.
     */
    private static volatile IDoraemonSwitchProvider sSwitchProvider;
    /**
     * Boxed memo fields such as this one start as null, meaning not read yet. Once a getter stores
     * a value, nothing in the class clears it; only disableSupportAvif overwrites its own field.
     */
    private static volatile Integer sRecordingAudioSource;
    private static volatile Boolean sCheckFileLimitAsyc;
    private static volatile Boolean mRequestResponseOptEnable;
    private static volatile Boolean mDebugLogOpenEnable;
    private static volatile Boolean isReqeustQueueOptEnable;
    private static volatile Boolean mRequestOptEnable;
    private static volatile Boolean mThreadTaskOptEnable;
    private static volatile Boolean sTraceFileLimitEnable;
    private static volatile Boolean sIsLoggerWriteBufferOpt;
    private static volatile Integer mDiskCacheExtendTimes;
    /**
     * Per-bizName cache of extend multipliers. It is a plain HashMap, so it is only read and
     * written inside the synchronized block of getCacheSizeExtendTimes.
     */
    private static final Map<String, Integer> sDiskCacheExtendTimesMap = new HashMap<>();
    private static volatile Integer sAmplitudeThresholdValue;
    private static volatile Boolean sIsEnableInternalImageCache;
    private static volatile Boolean sIsHostSettingSwitchDisabled;
    private static volatile Boolean sIsDisableThumbClose;
    private static volatile Boolean sIsFLDelayCloseOptEnable;
    private static final ReentrantLock sFLDelayCloseOptEnableLock = new ReentrantLock();
    private static volatile Boolean mIsEnableTraceFLHandleThread;
    private static volatile Boolean sDispatcherOptEnable;
    private static volatile Boolean isGetAuthMediaUrlCaseQuery;
    private static volatile Boolean mHttpRequestAppendQueryParamForDingtalk;
    private static volatile Boolean mAudioRecorderCommonEnable;
    private static volatile Boolean sModifyTraceThreadPriority;
    private static volatile Boolean sMultiProcessSpOpt;
    private static volatile Boolean sSupportAvif;
    private static volatile Boolean mIsTraceFLExecutorMultiple;
    private static volatile Boolean mAudioRecordFileCreateOptEnable;
    private static volatile Boolean mAudioMagicianResetOptEnable;
    private static volatile Boolean sFixCallbackMaidAnr;
    /**
     * These MMKV flags start false and change only through their setters; they are never read from
     * the provider.
     */
    private static volatile boolean sEnableMMKVSpDoubleWrite = false;
    private static volatile boolean sEnableMMKVSpChecking = false;
    private static volatile boolean sEnableMMKVReplaceMainSp = false;
    private static volatile boolean sIsRefactorMMKVMigrate = false;

    private static volatile String sLogSelector;
    private static volatile Boolean sTraceCategoryMap7Enable;
    private static volatile Boolean sTraceCategoryMap6Enable;
    private static volatile String sTraceCategoryMapAllConfig;
    private static volatile Boolean sTrackMaxAmplitudeEnable;
    private static volatile Boolean sTraceLockOpt;

    /**
     * Hardwired off, with no provider lookup.
     */
    public static boolean isPicTimeOutTraceEnabled() {
        return false;
    }

    /**
     * The default follows the running mode. With no provider, or no remote value, the switch is on
     * unless Doraemon.getRunningMode() returns 4. It is not memoized, so each call asks the
     * provider again.
     */
    public static boolean isGetImageFormatOpt() {
        return isFeatureOpen("general", "is_get_image_format_opt_android", Doraemon.getRunningMode() != 4);
    }


    public static boolean isVideoThumbSaveToCachedOpt() {
        return isFeatureOpen("general", "video_thumb_save_to_cached_opt_v2_android", Doraemon.getRunningMode() != 4);
    }

    public static boolean isFixSavePicFail() {
        return isFeatureOpen("general", "fix_save_pic_fail_android", Doraemon.getRunningMode() != 4);
    }

    /**
     * The remote key is a disable switch, so the result is inverted. With no provider, the disable
     * default false gives true; a remote true turns ogg-first off.
     */
    public static boolean isAudioDownloadOggFirst() {
        return !getBooleanSwitchValue("general", "audio_download_ogg_first_disable_android", false, true);
    }

    public static boolean isAudioPlayOptV2() {
        return getBooleanSwitchValue("general", "audio_play_opt_v2_android", false, false);
    }

    private static boolean isVideoThumbAllBrandOpt() {
        return isFeatureOpen("general", "video_thumb_opt_all_brand_v2_android", false);
    }

    public static boolean isDisableAutoResetViewOpt() {
        return isFeatureOpen("general", "disable_auto_reset_view_opt_v2_android", Doraemon.getRunningMode() != 4);
    }

    public static boolean isImageResumeInvalidateOpt() {
        return isFeatureOpen("general", "image_resume_invalidate_opt_android", false);
    }

    /**
     * Two conditions must both hold. The ROM must match one of the RomUtils checks or the
     * all-brand switch must be on, and the v2 switch itself must be on. On any other ROM with the
     * all-brand switch off, the result is false whatever the v2 switch says.
     */
    public static boolean isVideoThumbOpt() {
        return (RomUtils.isXiaomiRom() || RomUtils.isVivoRom() || RomUtils.isRedmiRom() || isVideoThumbAllBrandOpt()) &&
                isFeatureOpen("general", "video_thumb_opt_v2_android", Doraemon.getRunningMode() != 4);
    }

    /**
     * Best-effort reporting: a missing provider makes this a no-op, and any Throwable from the
     * provider is swallowed so the caller is never interrupted.
     */
    public static void audioReportEmas(int badValue, String type) {
        try {
            if (sSwitchProvider != null) {
                sSwitchProvider.audioReportEmas(badValue, type);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * With no provider the listener is dropped and never registered, even if a provider is
     * installed later.
     */
    public static void registerConfigChangeListener(String namespace, String name, IDoraemonSwitchProvider.ConfigSwitchListener listener) {
        if (sSwitchProvider != null) {
            sSwitchProvider.registerConfigSwitchListener(namespace, name, listener);
        }
    }

    public static int getCacheSizeExtendTimes(String bizName) {
        // Lazy read cached per bizName. Each name reaches the provider on its first call; later
        // calls with that name get its cached result. With no provider the value stays 1.
        synchronized (DoraemonSwitch.class) {
            Integer times = sDiskCacheExtendTimesMap.get(bizName);
            if (times == null) {
                times = 1;
                if (sSwitchProvider != null) {
                    times = sSwitchProvider.getCacheSizeExtendTimes(bizName);
                }
                // The fallback 1 is cached as well. A bizName first queried before a provider
                // exists therefore keeps 1 even after one is set.
                sDiskCacheExtendTimesMap.put(bizName, times);
            }
            return times;
        }
    }

    /**
     * Memoized once. A provider value below zero, or no provider at all, yields
     * MediaRecorder.AudioSource.MIC, so -1 gives MIC while 0 or higher is used as is. On the first
     * read the provider is called twice, once to test the value and once to fetch it.
     */
    public static int getRecordingAudioSource() {
        if (sRecordingAudioSource == null) {
            synchronized (DoraemonSwitch.class) {
                if (sRecordingAudioSource == null) {
                    sRecordingAudioSource = sSwitchProvider != null && sSwitchProvider.getRecordingAudioSource() >= 0 ? sSwitchProvider.getRecordingAudioSource() : MediaRecorder.AudioSource.MIC;
                }
            }
        }
        return sRecordingAudioSource;
    }

    /**
     * Generic string lookup. A missing provider or any Throwable from it yields defaultValue, and
     * fullFlow is passed through unchanged.
     */
    public static String getStringSwitchValue(String namespace, String name, String defaultValue, boolean fullFlow) {
        try {
            if (sSwitchProvider != null) {
                return sSwitchProvider.getStringSwitchValue(namespace, name, defaultValue, fullFlow);
            }
        } catch (Throwable e) {
        }
        return defaultValue;
    }

    /**
     * Same fallback rule as getStringSwitchValue, applied to booleans; the audio switches near the
     * top rely on it.
     */
    public static boolean getBooleanSwitchValue(String namespace, String name, boolean defaultValue, boolean fullFlow) {
        try {
            if (sSwitchProvider != null) {
                return sSwitchProvider.getBooleanSwitchValue(namespace, name, defaultValue, fullFlow);
            }
        } catch (Throwable e) {
        }
        return defaultValue;
    }

    /**
     * Returns Long.MAX_VALUE when there is no provider or when the provider throws. defaultValue
     * is only handed on to the provider.
     */
    public static long getConfigMaxAlarmTime(String namespace, String name, long defaultValue) {
        try {
            if (sSwitchProvider != null) {
                return sSwitchProvider.getConfigAlarmMaxTime(namespace, name, defaultValue);
            }
        } catch (Throwable err) {
        }
        return Long.MAX_VALUE;
    }

    /**
     * A null or empty tag is dropped before the provider is consulted. A provider failure goes to
     * throwErrorIfNeed, so outside running mode 4 it reaches the caller as a RuntimeException.
     */
    public static void alarm(String alarmTag, int errorCode, Map<String, String> errorData) {
        if (TextUtils.isEmpty(alarmTag)) {
            return;
        }
        try {
            if (sSwitchProvider != null) {
                sSwitchProvider.alarm(alarmTag, errorCode, errorData);
            }
        } catch (Throwable err) {
            throwErrorIfNeed(err);
        }
    }

    /**
     * There is no tag check here, and every provider failure is swallowed.
     */
    public static void robotAlarm(String alarmTag, Map<String, String> errorData, int errorCode) {
        try {
            if (sSwitchProvider != null) {
                sSwitchProvider.robotAlarm(alarmTag, errorData, errorCode);
            }
        } catch (Throwable err) {
        }
    }

    /**
     * There is no try block, so an exception from the provider propagates to the caller.
     */
    public static void sendRiskToEmas(String magicInfo, Throwable r) {
        if (sSwitchProvider != null) {
            sSwitchProvider.sendRiskExceptionToEmas(magicInfo, r);
        }
    }

    /**
     * Without a provider the version string is fixed at "1.0".
     */
    public static String fullFlowDefaultVersion(String bizName) {
        if (sSwitchProvider != null) {
            return sSwitchProvider.fullFlowDefaultVersion(bizName);
        }
        return "1.0";
    }

    /**
     * Memoized. A missing provider at the first call caches true, so the internal cache defaults
     * to enabled.
     */
    public static boolean isEnableInternalImageCache() {
        if (sIsEnableInternalImageCache == null) {
            synchronized (DoraemonSwitch.class) {
                if (sIsEnableInternalImageCache == null) {
                    sIsEnableInternalImageCache = sSwitchProvider == null || sSwitchProvider.isEnableInternalImageCache();
                }
            }
        }
        return sIsEnableInternalImageCache;
    }

    /**
     * The value is memoized only after a successful read. With no provider, nothing is cached and
     * false is returned, so a later call retries once a provider exists. If the provider throws,
     * throwErrorIfNeed rethrows outside running mode 4. In mode 4 the field stays null, false is
     * returned and the next call asks again.
     */
    public static boolean isHostSettingSwitchDisabled() {
        if (sIsHostSettingSwitchDisabled == null) {
            synchronized (DoraemonSwitch.class) {
                if (sIsHostSettingSwitchDisabled == null && sSwitchProvider != null) {
                    try {
                        sIsHostSettingSwitchDisabled = sSwitchProvider.isHostSettingSwitchDisabled();
                        return sIsHostSettingSwitchDisabled;
                    } catch (Throwable err) {
                        throwErrorIfNeed(err);
                    }
                }
            }
        }
        return sIsHostSettingSwitchDisabled == null ? false : sIsHostSettingSwitchDisabled;
    }

    public static boolean isShowMediaDebugMark() {
        if (sSwitchProvider != null) {
            return sSwitchProvider.isShowMediaDebugMark();
        }
        return false;
    }

    /**
     * Returns null when no provider is set, so callers must handle null.
     */
    public static IDoraemonSwitchProvider.IUnifyAlarm getUnifyAlarm(String service) {
        if (sSwitchProvider != null) {
            return sSwitchProvider.getUnifyAlarm(service);
        }
        return null;
    }

    /**
     * Package-private entry point that installs or replaces the provider. Replacing it leaves
     * every value already memoized from the previous provider in place.
     */
    static void setDoraemonSwitchProvider(IDoraemonSwitchProvider provider) {
        sSwitchProvider = provider;
    }

    public static boolean isProviderEmpty() {
        return sSwitchProvider == null;
    }

    /**
     * Native library loading is delegated entirely to the provider. Without one, both loadLibrary
     * and relinkLibrary report false.
     */
    public static boolean loadLibrary(String libName) {
        if (sSwitchProvider != null) {
            return sSwitchProvider.loadLibrary(libName);
        }
        return false;
    }

    public static boolean relinkLibrary(String libName) {
        if (sSwitchProvider != null) {
            return sSwitchProvider.relinkLibrary(libName);
        }
        return false;
    }

    /**
     * Memoized; defaults to false without a provider.
     */
    public static boolean isDispatcherOptEnble() {
        if (sDispatcherOptEnable == null) {
            synchronized (DoraemonSwitch.class) {
                if (sDispatcherOptEnable == null) {
                    sDispatcherOptEnable = sSwitchProvider == null ? false : sSwitchProvider.isDispatcherOptEnble();
                }
            }
        }
        return sDispatcherOptEnable;
    }

    /**
     * Local override. Once it is true, isDebugLogEnable returns true without consulting the
     * provider.
     */
    public static void setDebugLogEnable(boolean isDebug) {
        isDebugLogEnable = isDebug;
    }

    private static volatile boolean isDebugLogEnable;

    /**
     * The override wins when it is true. Otherwise the provider answer is read once and memoized.
     * Setting the override back to false later therefore returns the cached provider answer, which
     * may be true.
     */
    public static boolean isDebugLogEnable() {
        if (isDebugLogEnable) {
            return true;
        }
        if (mDebugLogOpenEnable == null) {
            synchronized (DoraemonSwitch.class) {
                if (mDebugLogOpenEnable == null) {
                    mDebugLogOpenEnable = sSwitchProvider != null && sSwitchProvider.isDebugLogEnable();
                }
            }
        }
        return mDebugLogOpenEnable;
    }

    public static boolean isBitmapRecycleForbidden() {
        try {
            if (sSwitchProvider != null) {
                return sSwitchProvider.isBitmapRecycleForbidden();
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Memoized without the class lock the other switches use; defaults to true.
     */
    public static boolean isDisableThumbClose() {
        if (sIsDisableThumbClose == null) {
            sIsDisableThumbClose = isFeatureOpen("general", "disable_thumb_close_android", true);
        }
        return sIsDisableThumbClose;
    }

    /**
     * Hardwired true, as are isEnableTraceFLHandleThread and isFLDelayCloseOptEnable; none of them
     * consults the provider.
     */
    public static boolean isThreadTaskRunnerOptEnable() {
        return true;
    }

    public static boolean isRequestResponseOptEnable() {
        if (mRequestResponseOptEnable == null) {
            synchronized (DoraemonSwitch.class) {
                if (mRequestResponseOptEnable == null) {
                    mRequestResponseOptEnable = sSwitchProvider != null && sSwitchProvider.isRequestResponseOptEnable();
                }
            }
        }
        return mRequestResponseOptEnable;
    }

    /**
     * Memoized. Unlike most switches here, it defaults to true when no provider is set.
     */
    public static boolean isLoggerWriteBufferOpt() {
        if (sIsLoggerWriteBufferOpt == null) {
            synchronized (DoraemonSwitch.class) {
                if (sIsLoggerWriteBufferOpt == null) {
                    sIsLoggerWriteBufferOpt = sSwitchProvider == null || sSwitchProvider.isLoggerWriteBufferOpt();
                }
            }
        }
        return sIsLoggerWriteBufferOpt;
    }

    public static boolean isTraceFileLimit() {
        if (sTraceFileLimitEnable == null) {
            synchronized (DoraemonSwitch.class) {
                if (sTraceFileLimitEnable == null) {
                    sTraceFileLimitEnable = sSwitchProvider != null && sSwitchProvider.isTraceFileLimit();
                }
            }
        }
        return sTraceFileLimitEnable;
    }

    /**
     * Memoized threshold with a fallback of 200. The provider value is used only if it is strictly
     * positive: 350 gives 350, while 0 or -5 gives 200, as does a missing provider.
     */
    public static int getAmplitudeThresholdValue() {
        if (sAmplitudeThresholdValue == null) {
            synchronized (DoraemonSwitch.class) {
                if (sAmplitudeThresholdValue == null) {
                    sAmplitudeThresholdValue = sSwitchProvider != null ? sSwitchProvider.getAmplitudeThresholdValue() > 0 ? sSwitchProvider.getAmplitudeThresholdValue() : 200 : 200;
                }
            }
        }
        return sAmplitudeThresholdValue;
    }

    public static boolean isEnableTraceFLHandleThread() {
        return true;
    }

    public static boolean isTraceFLExecutorMultipleEnable() {
        if (mIsTraceFLExecutorMultiple == null) {
            synchronized (DoraemonSwitch.class) {
                if (mIsTraceFLExecutorMultiple == null) {
                    mIsTraceFLExecutorMultiple = sSwitchProvider != null && sSwitchProvider.isTraceFLExecutorMultipleEnable();
                }
            }
        }
        return mIsTraceFLExecutorMultiple;
    }

    /**
     * Request-scoped switch, true if either the key or its pre-login twin is on (see
     * isFeatureEnableForRequest).
     */
    public static boolean allRequestRunOnChain() {
        return isFeatureEnableForRequest("general", "all_request_run_on_chain_v2_android", false);
    }

    /**
     * Read live on every call rather than memoized, so a change in the provider takes effect at
     * once.
     */
    public static boolean isMergeRequestOptEnable() {
        return sSwitchProvider != null && sSwitchProvider.isMergeRequestOptEnable();
    }

    public static boolean isLowMemoryDevice() {
        return sSwitchProvider != null && sSwitchProvider.isLowMemoryDevice();
    }

    public static boolean isAutomaticMkdirWhenGetPath() {
        if (sSwitchProvider != null) {
            return sSwitchProvider.isAutomaticMkdirWhenGetPath();
        }
        return false;
    }

    public static boolean isGetAuthMediaUrlCaseQuery() {
        if (isGetAuthMediaUrlCaseQuery == null) {
            synchronized (DoraemonSwitch.class) {
                if (isGetAuthMediaUrlCaseQuery == null) {
                    isGetAuthMediaUrlCaseQuery = sSwitchProvider != null && sSwitchProvider.isGetAuthMediaUrlCaseQuery();
                }
            }
        }
        return isGetAuthMediaUrlCaseQuery;
    }

    public static boolean isHttpRequestAppendQueryForDingtalk() {
        if (mHttpRequestAppendQueryParamForDingtalk == null) {
            synchronized (DoraemonSwitch.class){
                if (mHttpRequestAppendQueryParamForDingtalk == null) {
                    mHttpRequestAppendQueryParamForDingtalk = sSwitchProvider != null && sSwitchProvider.isHttpRequestAppendQueryParamForDingtalk();
                }
            }
        }
        return mHttpRequestAppendQueryParamForDingtalk;
    }

    /**
     * Returns null when no provider is set.
     */
    public static MediaId getMediaIdUrl(String url) {
        if (sSwitchProvider != null) {
            return sSwitchProvider.getMediaIdUrl(url);
        }
        return null;
    }

    public static boolean isAudioRecorderUseCommon() {
        if (mAudioRecorderCommonEnable == null) {
            synchronized (DoraemonSwitch.class) {
                if (null == mAudioRecorderCommonEnable) {
                    mAudioRecorderCommonEnable = sSwitchProvider != null && sSwitchProvider.isAudioRecorderUseCommon();
                }
            }
        }
        return mAudioRecorderCommonEnable;
    }

    public static boolean modifyTraceThreadPriority() {
        if (sModifyTraceThreadPriority == null) {
            synchronized (DoraemonSwitch.class) {
                if (sModifyTraceThreadPriority == null) {
                    sModifyTraceThreadPriority = sSwitchProvider != null && sSwitchProvider.modifyTraceThreadPriority();
                }
            }
        }
        return sModifyTraceThreadPriority;
    }

    /**
     * Memoized without the class lock; false without a provider.
     */
    public static boolean isMultiProcessSpRemoteCheckOptEnable() {
        if (sMultiProcessSpOpt == null) {
            sMultiProcessSpOpt = sSwitchProvider != null && sSwitchProvider.isMultiProcessSpRemoteCheckOpt();
        }
        return sMultiProcessSpOpt;
    }

    public static boolean dnsCacheTtlMax() {
        return isFeatureOpen("general", "request_dns_cache_ttl_max_android", false);
    }

    public static boolean isCheckFileLimitAsyc() {
        if (sCheckFileLimitAsyc == null) {
            synchronized (DoraemonSwitch.class) {
                if (sCheckFileLimitAsyc == null) {
                    sCheckFileLimitAsyc = sSwitchProvider != null && sSwitchProvider.isCheckFileLimitAsyc();
                }
            }
        }
        return sCheckFileLimitAsyc;
    }

    /**
     * True if either the logged-in switch or the pre-login switch is on. The pre-login lookup
     * passes fullFlow as false.
     */
    public static boolean isOkHttpEnable() {
        return isFeatureOpen("general", "http_sending_by_okhttp_v5_android", false)
                || isFeatureOpenPreLogin("general", "http_sending_by_okhttp_pre_login_v2_android", false, false);
    }

    /**
     * OkHttp implies the request chain: whenever isOkHttpEnable is true, this is true as well.
     * Otherwise either chain switch can turn it on.
     */
    public static boolean  isRequestChainEnable() {
        return isOkHttpEnable() ||isFeatureOpen("general", "request_chain_enable_v3_android", false)
                || isFeatureOpenPreLogin("general", "request_chain_enable_pre_login_android", false, false);
    }

    public static boolean isSmallImageAsync() {
        return sSwitchProvider != null && sSwitchProvider.isSmallImageAsync();
    }

    /**
     * Any one of three independent tests enables category mapping. The map6 switch covers SDK
     * levels up to 23 and the map7 switch levels up to 25. The all-config string enables any level
     * whose decimal form it contains as a substring. For example, on SDK 29 with both switches off
     * and config "28,29", the check contains("29") is true, so the result is true; with config ""
     * it is false.
     */
    public static boolean isEnableMapCategory() {
        int absoluteGingerBread = Build.VERSION.SDK_INT;
        boolean bMap6Check = false;
        boolean bMap7Check = false;
        if (traceCategoryMap6Enable() && absoluteGingerBread <= 23) {
            bMap6Check = true;
        }
        if (traceCategoryMap7Enable() && absoluteGingerBread <=25) {
            bMap7Check = true;
        }
        String allConfig = traceCategoryMapAllConfig();
        boolean bAllCheck = allConfig.contains(String.valueOf(absoluteGingerBread));
        return bMap6Check || bMap7Check || bAllCheck;
    }

    public static boolean isSampleFilter(String module, String rule) {
        return sSwitchProvider != null && sSwitchProvider.isSampleFilter(module, rule);
    }

    public static boolean isNewHost4UTEnable() {
        return sSwitchProvider != null && sSwitchProvider.isNewHost4UTEnable();
    }

    public static boolean configNewUrl4UTEnable() {
        return sSwitchProvider != null && sSwitchProvider.configNewUrl4UTEnable();
    }

    public static boolean isNewHost4CrashReporterEnable() {
        return sSwitchProvider != null && sSwitchProvider.isNewHost4CrashReporterEnable();
    }

    /**
     * Only a non-null provider answer is cached. When no provider is set, or it returns null, "2"
     * is returned without caching, so later calls ask the provider again.
     */
    public static String getLogSelector() {
        if (sLogSelector == null) {
            synchronized (DoraemonSwitch.class) {
                if (sLogSelector == null && sSwitchProvider != null) {
                        sLogSelector = sSwitchProvider.getLogSelector();
                }
                if (sLogSelector == null) {
                    return "2";
                }
            }
        }
        return sLogSelector;
    }

    public static boolean isTraceInfoForceUseWorkThread() {
        try {
            if (sSwitchProvider != null) {
                return sSwitchProvider.isTraceInfoForceUseWorkThread();
            }
        } catch (Throwable e) {}
        return false;
    }

    public static boolean isAudioMagicianResetOpt() {
        if (mAudioMagicianResetOptEnable == null) {
            synchronized (DoraemonSwitch.class) {
                if (mAudioMagicianResetOptEnable == null) {
                    mAudioMagicianResetOptEnable = sSwitchProvider != null && sSwitchProvider.isAudioMagicianResetOpt();
                }
            }
        }
        return mAudioMagicianResetOptEnable;
    }

    public static boolean isAudioRecordFileCreateOpt() {
        if (mAudioRecordFileCreateOptEnable == null) {
            synchronized (DoraemonSwitch.class) {
                if (mAudioRecordFileCreateOptEnable == null) {
                    mAudioRecordFileCreateOptEnable = sSwitchProvider != null && sSwitchProvider.isAudioRecordFileCreateOpt();
                }
            }
        }
        return mAudioRecordFileCreateOptEnable;
    }

    public static boolean isPicHugeDownloadAsync() {
        try {
            if (sSwitchProvider != null) {
                return sSwitchProvider.isPicHugeDownLoadAsyncEnable();
            }
        } catch (Throwable e) {}
        return false;
    }

    /**
     * Core feature lookup behind most of the named switches. It neither memoizes nor catches
     * exceptions, so a provider failure reaches the caller.
     */
    public static boolean isFeatureOpen(String namespace, String name, boolean defaultValue) {
        return sSwitchProvider != null ? sSwitchProvider.isFeatureOpen(namespace, name, defaultValue) : defaultValue;
    }

    /**
     * Pre-login variant of isFeatureOpen, with the same fallback to defaultValue when no provider
     * is set.
     */
    public static boolean isFeatureOpenPreLogin(String namespace, String name, boolean defaultValue, boolean fullFlow) {
        return sSwitchProvider != null ? sSwitchProvider.isFeatureOpenPreLogin(namespace, name, defaultValue, fullFlow) : defaultValue;
    }

    /**
     * Returns the provider's A/B string, or defaultValue when no provider is set.
     */
    public static String getAbKeyString(String namespace, String name, String defaultValue) {
        return sSwitchProvider != null ? sSwitchProvider.getABKeyString(namespace, name, defaultValue) : defaultValue;
    }

    public static void commitRateFail(String module, String point, String prefix, String reason) {
        try {
            if (sSwitchProvider != null) {
                sSwitchProvider.commitRateFail(module, point, prefix, reason);
            }
        } catch (Throwable ex) {
        }
    }

    /**
     * Empty keys are ignored. Unlike the reporting methods above, a provider failure here is not
     * caught.
     */
    public static void logMultiMediaCost(String key, long cost) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (sSwitchProvider != null) {
            sSwitchProvider.logCost(key, cost);
        }
    }

    /**
     * Returns an empty string when the switch is unset; parsing the list is left to the caller.
     */
    public static String audioSourceMicBlacklist() {
        return getStringSwitchValue("general", "audio_source_mic_blacklist_android", "", true);
    }

    public static boolean enableReleaseCrashNotify() {
        return isFeatureOpen("general", "doraemon_thread_report_android", false);
    }

    /**
     * Memoized without locking; defaults to false.
     */
    public static boolean fixCallbackMaidAnr() {
        if (sFixCallbackMaidAnr == null) {
            sFixCallbackMaidAnr = isFeatureOpen("general", "fix_callback_maid_anr_android", false);
        }
        return sFixCallbackMaidAnr;
    }

    /**
     * The default is passed as its decimal string so that the provider can hand it back unchanged.
     * The returned string is then parsed, and a parse failure keeps defaultValue. With a default
     * of 3000, a remote "5000" gives 5000 and a remote "abc" gives 3000.
     */
    public static long getGaeaDnsTimeout(long defaultValue) {
        long result = defaultValue;
        String timeOutStr = getAbKeyString("general", "request_gaea_dns_timeout_android", String.valueOf(defaultValue));
        try {
            result = Long.parseLong(timeOutStr);
        } catch (Throwable th) {}
        return result;
    }

    public static boolean gaeaDnsEnable() {
        return isFeatureEnableForRequest("general", "request_gaea_dns_enable_android", false);
    }

    public static boolean httpDnsHighPriority() {
        return isFeatureOpen("general", "request_http_dns_high_priority_android", false);
    }

    public static boolean smartSpeedEnable() {
        return isFeatureEnableForRequest("general", "request_smart_speed_enable_android", false);
    }

    public static boolean requestFlowControlEnable() {
        return isFeatureEnableForRequest("general", "request_flow_control_enable_v3_android", false);
    }

    public static boolean requestLockWhenDeliverFix() {
        return isFeatureEnableForRequest("general", "request_lock_when_deliver_fix_android", false);
    }

    public static boolean memoryCacheFixOnChain() {
        return isFeatureEnableForRequest("general", "memory_cache_fix_on_chain_android", false);
    }

    public static boolean isAddCookieHeader() {
        return isFeatureEnableForRequest("general", "request_add_cookie_header_v2_android", false);
    }

    public static boolean remoteErrorIgnoreRetry() {
        return isFeatureEnableForRequest("general", "request_remote_err_ignore_retry_android", false);
    }

    /**
     * Unlike the neighbouring request switches, this calls a dedicated provider method and has no
     * pre-login twin.
     */
    public static boolean ignoreHttpErrorRetryWhenCancel() {
        return sSwitchProvider != null && sSwitchProvider.isIgnoreHttpErrorRetryWhenCancelFeatureOpen();
    }

    public static boolean optimizeFallbackToHttpWhenLwpFailed(){
        return isFeatureEnableForRequest("general", "optimize_fallback_to_http_when_lwp_failed_android", false);
    }

    public static boolean removeOkHttpTimeoutConnection(){
        return isFeatureEnableForRequest("general", "request_remove_okhttp_timeout_connection_android", false);
    }


    public static boolean isNetworkSpeedSettingOpen() {
        return sSwitchProvider != null && sSwitchProvider.isNetworkSmartSpeedSettingOpen();
    }

    /**
     * Checks key first and then "pre_login_" + key, so request_smart_speed_enable_android also
     * consults pre_login_request_smart_speed_enable_android. The pre-login lookup is skipped when
     * the first one returns true, and the same defaultValue feeds both.
     */
    public static boolean isFeatureEnableForRequest(String group, String key, boolean defaultValue) {
        return (isFeatureOpen(group, key, defaultValue)
                || isFeatureOpenPreLogin(group, "pre_login_" + key, defaultValue, false));
    }

    public static boolean appendPortToHost() {
        return sSwitchProvider != null && sSwitchProvider.appendPortToHost();
    }

    public static boolean isGp() {
        return sSwitchProvider != null ? sSwitchProvider.isGp() : false;
    }

    /**
     * Forces the memo to false, so every later isSupportAvif call returns false without asking the
     * provider. The return value is always false.
     */
    public static boolean disableSupportAvif() {
        sSupportAvif = false;
        return false;
    }

    /**
     * Memoized without locking. After disableSupportAvif has run, this never consults the
     * provider.
     */
    public static boolean isSupportAvif() {
        if (sSupportAvif == null) {
            sSupportAvif = sSwitchProvider != null && sSwitchProvider.isSupportAvif();
        }
        return sSupportAvif;
    }

    /**
     * Provider failures go to throwErrorIfNeed; in running mode 4 the result falls back to false.
     */
    public static boolean isTaskRunnerSafeThreadEnabled() {
        if (sSwitchProvider != null) {
            try {
                return sSwitchProvider.isTaskRunnerSafeThreadEnabled();
            } catch (Throwable e) {
                throwErrorIfNeed(e);
            }
        }
        return false;
    }

    /**
     * Rethrows as an unchecked exception in every running mode except 4, where the error is
     * dropped and the caller continues with its own fallback. Only the message is carried over, so
     * the new exception has neither the original type nor a cause attached.
     */
    private static void throwErrorIfNeed(Throwable err) {
        if (Doraemon.getRunningMode() != 4) {
            throw new RuntimeException(err.getMessage());
        }
    }

    public static boolean traceCategoryMap7Enable() {
        if (sTraceCategoryMap7Enable == null) {
            synchronized (DoraemonSwitch.class) {
                if (sTraceCategoryMap7Enable == null) {
                    sTraceCategoryMap7Enable = sSwitchProvider != null && sSwitchProvider.traceCategoryMap7Enable();
                }
            }
        }
        return sTraceCategoryMap7Enable;
    }

    public static boolean traceCategoryMap6Enable() {
        if (sTraceCategoryMap6Enable == null) {
            synchronized (DoraemonSwitch.class) {
                if (sTraceCategoryMap6Enable == null) {
                    sTraceCategoryMap6Enable = sSwitchProvider != null && sSwitchProvider.traceCategoryMap6Enable();
                }
            }
        }
        return sTraceCategoryMap6Enable;
    }



    public static boolean trackMaxAmplitudeEnable() {
        if (sTrackMaxAmplitudeEnable == null) {
            synchronized (DoraemonSwitch.class) {
                if (sTrackMaxAmplitudeEnable == null) {
                    sTrackMaxAmplitudeEnable = sSwitchProvider != null && sSwitchProvider.trackMaxAmplitudeEnable();
                }
            }
        }
        return sTrackMaxAmplitudeEnable;
    }

    /**
     * Memoized. Without a provider it is the empty string, which makes the substring test in
     * isEnableMapCategory false for every SDK level.
     */
    public static String traceCategoryMapAllConfig() {
        if (sTraceCategoryMapAllConfig == null) {
            synchronized (DoraemonSwitch.class) {
                if (sTraceCategoryMapAllConfig == null) {
                    sTraceCategoryMapAllConfig = sSwitchProvider != null ? sSwitchProvider.traceCategoryMapAllConfig() : "";
                }
            }
        }
        return sTraceCategoryMapAllConfig;
    }

    public static boolean isSupportLargeWidthBitmap() {
        return sSwitchProvider != null && sSwitchProvider.isSupportLargeWidthBitmap();
    }

    public static boolean isFLDelayCloseOptEnable() {
        return true;
    }

    public static boolean isSupportSuperLongImageOpt() {
        try {
            if (sSwitchProvider != null) {
                return sSwitchProvider.isSupportSuperLongImageOpt();
            }
        } catch (Throwable e) {}
        return false;
    }

    public static boolean isFixCacheArtifact() {
        return  (sSwitchProvider == null) ? false : sSwitchProvider.isFixCacheArtifact();
    }

    public static boolean isBasePoolInvariantAssertFix() {
        return (sSwitchProvider == null) ? false : sSwitchProvider.isBasePoolInvariantAssertFix();
    }

    /**
     * Master flag for the MMKV group: the checking, replace and refactor getters all return false
     * while it is false.
     */
    public static boolean isEnableMMKVSpDoubleWrite() {
        return sEnableMMKVSpDoubleWrite;
    }

    /**
     * Both flags must be set. For example, setEnableMMKVSpChecking(true) with double write off
     * still yields false.
     */
    public static boolean isEnableMMKVSpChecking() {
        return isEnableMMKVSpDoubleWrite() && sEnableMMKVSpChecking;
    }

    public static void setEnableMMKVSpDoubleWrite(boolean enableMMKVDoubleWrite) {
        sEnableMMKVSpDoubleWrite = enableMMKVDoubleWrite;
    }

    public static void setEnableMMKVReplaceMainSP(boolean enableMMKVReplaceMainSP) {
        sEnableMMKVReplaceMainSp = enableMMKVReplaceMainSP;
    }

    /**
     * Gated on double write in the same way as the checking flag, so setting replace alone has no
     * effect.
     */
    public static boolean isEnableMMKVReplaceMainSP() {
        return sEnableMMKVReplaceMainSp && isEnableMMKVSpDoubleWrite();
    }

    public static void setEnableMMKVSpChecking(boolean enableMMKVSpChecking) {
        sEnableMMKVSpChecking = enableMMKVSpChecking;
    }

    public static void setRefactorMMKVMigrate(boolean refactorMMKVMigrate) {
        sIsRefactorMMKVMigrate = refactorMMKVMigrate;
    }

    /**
     * Like the other MMKV getters, this returns true only when double write is also enabled.
     */
    public static boolean isRefactorMMKVMigrate() {
        return isEnableMMKVSpDoubleWrite() && sIsRefactorMMKVMigrate;
    }


    /**
     * Memoized with double-checked locking; false without a provider.
     */
    public static boolean traceLockOpt() {
        if (sTraceLockOpt == null) {
            synchronized (DoraemonSwitch.class) {
                if (sTraceLockOpt == null) {
                    sTraceLockOpt = sSwitchProvider != null && sSwitchProvider.traceLockOpt();
                }
            }
        }
        return sTraceLockOpt;
    }
}

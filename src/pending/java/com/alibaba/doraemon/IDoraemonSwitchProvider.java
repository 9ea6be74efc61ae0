/*
 * Supplies feature switches, tuning values and reporting hooks, each with a built-in default, so a
 * subclass overrides only what it needs. Every method has a body: most boolean switches return
 * false and a few return true. Lookups that take a default mostly return it unchanged, and the
 * reporting and registration methods do nothing. The nested IUnifyAlarm lets a domain decide on
 * and handle alarms described by an AlarmParams, which is filled through its Builder.
 * ConfigSwitchListener is the callback type passed to registerConfigSwitchListener.
 */
package com.alibaba.doraemon;

import android.media.MediaRecorder;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.laiwang.protocol.media.MediaId;

import java.util.Map;

public abstract class IDoraemonSwitchProvider {
    /**
     * Obtained from getUnifyAlarm, whose default returns null, so a caller must check for null
     * before calling shouldAlarm or handleAlarm.
     */
    public static interface IUnifyAlarm {

        /**
         * Read-only from outside: its fields are private with only getters, and the nested Builder
         * writes them directly. A field never set stays at null, false or 0.
         */
        public static class AlarmParams{
            private static transient IpChange $ipChange;

            private String mBizType;
            private boolean mIsSuccess;
            private long mCost;
            private String mExtra;
            private String mUnique;
            private String mSubType;
            private String mLogDetail;
            private long mTotalSize;

            public String getBizType() {
                final IpChange $ipChange = AlarmParams.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "1374303290")) {
                    return (String) $ipChange.ipc$dispatch("1374303290", new Object[]{this});
                }
                return mBizType;
            }

            public boolean isSuccess() {
                final IpChange $ipChange = AlarmParams.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "134659224")) {
                    return ((Boolean) $ipChange.ipc$dispatch("134659224", new Object[]{this})).booleanValue();
                }
                return mIsSuccess;
            }

            public long getCost() {
                final IpChange $ipChange = AlarmParams.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-1020695170")) {
                    return ((Long) $ipChange.ipc$dispatch("-1020695170", new Object[]{this})).longValue();
                }
                return mCost;
            }

            public String getExtra() {
                final IpChange $ipChange = AlarmParams.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "1202401885")) {
                    return (String) $ipChange.ipc$dispatch("1202401885", new Object[]{this});
                }
                return mExtra;
            }

            public String getUnique() {
                final IpChange $ipChange = AlarmParams.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "1806821082")) {
                    return (String) $ipChange.ipc$dispatch("1806821082", new Object[]{this});
                }
                return mUnique;
            }

            public String getSubType() {
                final IpChange $ipChange = AlarmParams.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-772473241")) {
                    return (String) $ipChange.ipc$dispatch("-772473241", new Object[]{this});
                }
                return mSubType;
            }

            public String getLogDetail() {
                final IpChange $ipChange = AlarmParams.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "200404354")) {
                    return (String) $ipChange.ipc$dispatch("200404354", new Object[]{this});
                }
                return mLogDetail;
            }

            public long getTotalSize() {
                final IpChange $ipChange = AlarmParams.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-1659365342")) {
                    return ((Long) $ipChange.ipc$dispatch("-1659365342", new Object[]{this})).longValue();
                }
                return mTotalSize;
            }


            /**
             * Private, so instances come only from Builder.
             */
            private AlarmParams(){}

            /**
             * Creates its single AlarmParams in the constructor. Each setter writes one field and
             * returns this, so calls chain, e.g. new
             * Builder().bizType("upload").isSuccess(true).cost(120).build().
             */
            public static class Builder{
                private static transient IpChange $ipChange;
                private AlarmParams mParams;



                public Builder(){
                    mParams = new AlarmParams();
                }

                public Builder bizType(String bizType){
                    final IpChange $ipChange = Builder.$ipChange;
                    if (AndroidInstantRuntime.support($ipChange, "138331781")) {
                        return (Builder) $ipChange.ipc$dispatch("138331781", new Object[]{this, bizType});
                    }
                    mParams.mBizType = bizType;
                    return this;
                }

                public Builder isSuccess(boolean success){
                    final IpChange $ipChange = Builder.$ipChange;
                    if (AndroidInstantRuntime.support($ipChange, "641192317")) {
                        return (Builder) $ipChange.ipc$dispatch("641192317", new Object[]{this, success});
                    }
                    mParams.mIsSuccess = success;
                    return this;
                }

                public Builder cost(long cost){
                    final IpChange $ipChange = Builder.$ipChange;
                    if (AndroidInstantRuntime.support($ipChange, "-538568901")) {
                        return (Builder) $ipChange.ipc$dispatch("-538568901", new Object[]{this, cost});
                    }
                    mParams.mCost = cost;
                    return this;
                }

                public Builder extra(String extra){
                    final IpChange $ipChange = Builder.$ipChange;
                    if (AndroidInstantRuntime.support($ipChange, "1464052520")) {
                        return (Builder) $ipChange.ipc$dispatch("1464052520", new Object[]{this, extra});
                    }
                    mParams.mExtra = extra;
                    return this;
                }

                public Builder unique(String unique){
                    final IpChange $ipChange = Builder.$ipChange;
                    if (AndroidInstantRuntime.support($ipChange, "2011450663")) {
                        return (Builder) $ipChange.ipc$dispatch("2011450663", new Object[]{this, unique});
                    }
                    mParams.mUnique = unique;
                    return this;
                }

                public Builder subType(String subType){
                    final IpChange $ipChange = Builder.$ipChange;
                    if (AndroidInstantRuntime.support($ipChange, "-478161422")) {
                        return (Builder) $ipChange.ipc$dispatch("-478161422", new Object[]{this, subType});
                    }
                    mParams.mSubType = subType;
                    return this;
                }

                public Builder logDetail(String logDetail){
                    final IpChange $ipChange = Builder.$ipChange;
                    if (AndroidInstantRuntime.support($ipChange, "-380380659")) {
                        return (Builder) $ipChange.ipc$dispatch("-380380659", new Object[]{this, logDetail});
                    }
                    mParams.mLogDetail = logDetail;
                    return this;
                }

                public Builder totalSize(long totalSize){
                    final IpChange $ipChange = Builder.$ipChange;
                    if (AndroidInstantRuntime.support($ipChange, "805143329")) {
                        return (Builder) $ipChange.ipc$dispatch("805143329", new Object[]{this, totalSize});
                    }
                    mParams.mTotalSize = totalSize;
                    return this;
                }


                /**
                 * Returns the same instance the setters write to, not a copy. A setter called
                 * after build changes the object already handed out, and calling build twice gives
                 * the same object.
                 */
                public AlarmParams build(){
                    final IpChange $ipChange = Builder.$ipChange;
                    if (AndroidInstantRuntime.support($ipChange, "687420935")) {
                        return (AlarmParams) $ipChange.ipc$dispatch("687420935", new Object[]{this});
                    }
                    return mParams;
                }
            }
        }
        boolean shouldAlarm(AlarmParams alarmParams);
        void handleAlarm(AlarmParams alarmParams);
    }


    /**
     * The default registerConfigSwitchListener below keeps no reference to the listener, so
     * onConfigChange only fires if a subclass stores and calls its listeners.
     */
    public interface ConfigSwitchListener {
        /**
         * config 发生改变的时候触发
         *
         * @param group
         * @param key
         */
        void onConfigChange(String group, String key);
    }

    /**
     * The default drops the key and cost; nothing is recorded unless a subclass overrides it.
     */
    public void logCost(String key, long cost) {

    }

    /**
     * Ignores the group and key and returns defaultVal unchanged, e.g. getABKeyString("g", "k",
     * "b") gives "b".
     */
    public String getABKeyString(String doraemon, String doremon_enable_ab,
                                 String defaultVal) {
        return defaultVal;
    }

    /**
     * Reports false for every group and key unless overridden.
     */
    public boolean isSampleFilter(String doraemon, String doremon_sample_filter) {
        return false;
    }

    public boolean isNetworkSmartSpeedSettingOpen() {
        return false;
    }

    public boolean isMergeRequestOptEnable() {
        return false;
    }

    /**
     * The default discards both the message and the throwable.
     */
    public void sendRiskExceptionToEmas(String errMsg, Throwable throwable) {

    }

    /**
     * Returns the fixed string "2" unless overridden; callers receive a string, not a number.
     */
    public String getLogSelector() {
        return "2";
    }


    public boolean isDebugLogEnable() {
        return false;
    }

    public boolean isBitmapRecycleForbidden() {
        return false;
    }

    public boolean isTraceFileLimit() {
        return false;
    }

    public boolean isLifecycleOptEnable() {
        return false;
    }

    public boolean isCheckFileLimitAsyc() {
        return false;
    }

    public boolean isRequestResponseOptEnable() {
        return false;
    }

    /**
     * Defaults to MediaRecorder.AudioSource.MIC. An override has to return one of
     * MediaRecorder.AudioSource's constants for the value to be valid there.
     */
    public int getRecordingAudioSource() {
        return MediaRecorder.AudioSource.MIC;
    }

    public boolean isAudioRecorderUseCommon(){
        return false;
    }

    /**
     * This hook and commitRateFail below are no-ops by default, so their arguments are discarded.
     */
    public void audioReportEmas(int level,String tips){}

    public boolean isAudioMagicianResetOpt(){
        return false;
    }

    public boolean isAudioRecordFileCreateOpt(){
        return false;
    }

    @SuppressWarnings("unused")
    public void commitRateFail(String api, String version, String code, String msg){}

    public boolean isFLDelayCloseOptEnable() {
        return false;
    }


    public boolean isEnableTraceFLHandleThread() {
        return false;
    }

    public boolean isFixCacheArtifact() {
        return false;
    }

    @SuppressWarnings("unused")
    public  boolean enableCloseCachedInputStream(){
        return false;
    }

    public boolean isThreadTaskRunnerOptEnable() {
        return false;
    }

    /**
     * Stores nothing by default, so a listener passed here is never called back.
     */
    public void registerConfigSwitchListener(String group, String key, ConfigSwitchListener listener) {

    }

    public boolean isTraceFLExecutorMultipleEnable() {
        return false;
    }

    public boolean isGetAuthMediaUrlCaseQuery() {
        return false;
    }

    public boolean isNewHost4CrashReporterEnable() {
        return false;
    }

    public boolean isBasePoolInvariantAssertFix() {
        return false;
    }

    /**
     * One of the few switches that default to true; it reads as enabled unless a subclass returns
     * false.
     */
    public boolean isEnableInternalImageCache() {
        return true;
    }

    public boolean appendPortToHost() {
        return false;
    }
    public boolean isPicHugeDownLoadAsyncEnable() { return false;}
    public boolean isAutomaticMkdirWhenGetPath() {return false;}

    public boolean isTraceInfoForceUseWorkThread(){
            return false;
        }

    /**
     * Returns 1 for any url, null included.
     */
    public int getCacheSizeExtendTimes(String url){
        return 1;
    }

    public boolean isDispatcherOptEnble(){
        return false;
    }


    /**
     * alarm takes (errorCode, version, params) while robotAlarm below takes (errorCode, params,
     * version). Both do nothing by default, so keep the argument orders straight when overriding.
     */
    public void alarm(String errorCode,int version,Map<String,String> params){

    }

    public boolean modifyTraceThreadPriority(){
            return false;
        }

    public boolean isSupportLargeWidthBitmap(){
        return false;
    }

    public boolean isSmallImageAsync() {
        return false;
    }

    public void robotAlarm(String errorCode, Map<String, String> params, int version) {
    }
    public boolean isLoggerWriteBufferOpt() {
        return false;
    }


    public boolean isPicTimeOutTraceEnabled() {
        return false;
    }

    public boolean isHostSettingSwitchDisabled() {
        return false;
    }

    /**
     * Returns defaultVal whatever the group, key or needUtRequest flag: with no override,
     * getStringSwitchValue("g", "k", "off", true) yields "off".
     */
    public String getStringSwitchValue(String doraemon, String doremon_string_switch, String defaultVal, boolean needUtRequest) {
        return defaultVal;
    }

    /**
     * Same pattern for booleans: defaultVal is returned and check_enabled is not read.
     */
    public boolean getBooleanSwitchValue(String group, String key, boolean defaultVal, boolean check_enabled) {
        return defaultVal;
    }

    /**
     * This and loadLibrary below report failure by default without loading anything.
     */
    public boolean relinkLibrary(String libName) {
        return false;
    }

    public boolean loadLibrary(String libName) {
        return false;
    }
    /**
     * The two map switches differ by default: this one returns true, and traceCategoryMap7Enable
     * returns false.
     */
    public boolean traceCategoryMap6Enable() {
        return true;
    }
    public boolean traceCategoryMap7Enable() {
        return false;
    }

    /**
     * Returns an empty string, not null, when no override supplies a config.
     */
    public String traceCategoryMapAllConfig() {return "";}

    public boolean traceThreadOpt() {
        return false;
    }

    public boolean configNewUrl4UTEnable() { return false; }
    public boolean isNewHost4UTEnable() { return false; }

    public boolean traceLockOpt() { return false; }

    /**
     * Returns defaultValue whatever names are passed; the pre-login form below also ignores
     * isFromCache.
     */
    public boolean isFeatureOpen(String doremon, String doremon_feature_switch2, boolean defaultValue) {
        return defaultValue;
    }

    public boolean isFeatureOpenPreLogin(String doremon, String doremon_feature_switch2, boolean defaultValue, boolean isFromCache) {
        return defaultValue;
    }

    public boolean isLowMemoryDevice(){
        return false;
    }

    public boolean isSupportSuperLongImageOpt() {
        return false;
    }

    public boolean isTaskRunnerSafeThreadEnabled() { return false; }

    public boolean isShowMediaDebugMark() {return false;}

    /**
     * The default null means no alarm handler exists for any domain.
     */
    public IUnifyAlarm getUnifyAlarm(String domain) {
        return null;
    }
    public boolean isResumeRequestAsyncEnable() {
        return false;
    }
    public boolean fixImgHasCacheAnrEnable() {
        return false;
    }
    /**
     * Unlike the other defaulted lookups, this ignores defaultValue and returns Long.MAX_VALUE.
     * getConfigAlarmMaxTime("g", "k", 5000) gives 9223372036854775807, and adding any positive
     * amount to that wraps to a negative long.
     */
    public long getConfigAlarmMaxTime(String group, String key, long defaultValue) {
        return Long.MAX_VALUE;
    }

    public boolean isIgnoreHttpErrorRetryWhenCancelFeatureOpen() {
        return false;
    }

    public boolean isHttpRequestAppendQueryParamEnable() {
        return false;
    }

    public boolean isHttpRequestAppendQueryParamForDingtalk() {
        return false;
    }

    public boolean isMultiProcessSpRemoteCheckOpt() { return false; }

    public boolean isGp(){ return false;}

    public boolean trackMaxAmplitudeEnable() {
        return true;
    }

    /**
     * Returns a fixed value of 200 unless overridden.
     */
    public int getAmplitudeThresholdValue(){
        return 200;
    }

    /**
     * Ignores defaultVersion and returns "1.0", so fullFlowDefaultVersion("2.3") gives "1.0".
     */
    public String fullFlowDefaultVersion(String defaultVersion) {
        return "1.0";
    }

    /**
     * Null by default, so callers need a null check before using the MediaId.
     */
    public MediaId getMediaIdUrl(String path) {
        return null;
    }

    public boolean isSupportAvif() {
        return false;
    }
}

package com.alibaba.android.dingtalk.instant;

import android.content.Context;

import com.alibaba.android.dingtalk.instant.listener.OnApplyPatchListener;

/**
 * What the patch processor needs to know about the running app: its context, version (a patch
 * only applies to the version it was built against) and who hears the apply results.
 */
public class PatchConfig {

    private final Context context;
    private final String appVersionName;
    private final int appVersionCode;
    private final boolean supportChannel;
    private final OnApplyPatchListener onApplyPatchListener;

    private PatchConfig(Builder builder) {
        this.context = builder.context;
        this.appVersionName = builder.appVersionName;
        this.appVersionCode = builder.appVersionCode;
        this.supportChannel = builder.supportChannel;
        this.onApplyPatchListener = builder.onApplyPatchListener;
    }

    public Context getContext() {
        return context;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    /** Whether this build's channel takes patches; every channel does unless a builder says no. */
    public boolean isSupportChannel() {
        return supportChannel;
    }

    public OnApplyPatchListener getOnApplyPatchListener() {
        return onApplyPatchListener;
    }

    public static class Builder {

        private final Context context;
        private String appVersionName;
        private int appVersionCode;
        private boolean supportChannel = true;
        private OnApplyPatchListener onApplyPatchListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAppVersionName(String appVersionName) {
            this.appVersionName = appVersionName;
            return this;
        }

        public Builder setAppVersionCode(int appVersionCode) {
            this.appVersionCode = appVersionCode;
            return this;
        }

        public Builder setOnApplyPatchListener(OnApplyPatchListener onApplyPatchListener) {
            this.onApplyPatchListener = onApplyPatchListener;
            return this;
        }

        public PatchConfig build() {
            return new PatchConfig(this);
        }
    }
}

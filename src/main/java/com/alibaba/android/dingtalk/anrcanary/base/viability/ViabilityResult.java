package com.alibaba.android.dingtalk.anrcanary.base.viability;

/** Whether a perspective of the ANR monitor worked. */
public enum ViabilityResult {
    SUCCESS,
    FAIL
}

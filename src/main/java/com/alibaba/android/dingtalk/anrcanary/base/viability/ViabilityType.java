package com.alibaba.android.dingtalk.anrcanary.base.viability;

/** The perspectives whose viability the ANR monitor reports once each. */
public enum ViabilityType {
    BARRIER_LEAK_DETECT
}

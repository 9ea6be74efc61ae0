package com.alibaba.alimei.framework.perf;

/**
 * Priority of a monitor measure.
 */
public enum MonitorPriority {
    High,
    Low
}

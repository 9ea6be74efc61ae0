package com.alibaba.alimei.framework.perf;

/**
 * Level of a performance phase or event (IPerfLogger).
 */
public enum PerfLevel {
    High
}

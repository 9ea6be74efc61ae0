/*
 * Stand-in for the WuKong IM SDK's "logup" push model (the SDK is not served): the day whose trace log
 * to upload (yyyyMMdd, empty for today) and its level (1: full).
 */
package com.alibaba.wukong.idl.trace.models;

public class PushTraceModel {
    public String day;
    public Integer level;
}

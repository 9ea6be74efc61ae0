package com.alibaba.alimei.phone.common;

/**
 * What the call screen shows of the current call: who, which number, which direction and, once
 * connected, how long ("mm:ss").
 */
public class CallInfo {
    public String name;
    public String phoneNumber;
    public boolean outcome;
    public String duration;
}

/*
 * Holds one call's trace as plain state: callers fill it through the setters and the event map,
 * then read it back. No method computes or checks anything, so ipCount need not equal ipv4Count
 * plus ipv6Count unless the caller keeps it so.
 */
package com.alibaba.alimei.restfulapi.tracker.data;

import java.util.HashMap;
import java.util.Map;

/**
 * What one OkHttp call went through: the time of each phase event, how many addresses (of each
 * family) it tried, its path and whether it succeeded.
 */
public class NetworkTraceModel {

    /**
     * The map is never replaced and the getter returns this same instance, so callers record
     * events by putting into it. A repeated event name keeps only the last time put.
     */
    private final Map<String, Long> networkEventsMap = new HashMap<>();

    private int ipCount;

    private int ipv4Count;

    private int ipv6Count;

    private boolean success;

    private String exceptionDetail;

    private String path;

    public Map<String, Long> getNetworkEventsMap() {
        return networkEventsMap;
    }

    public int getIpCount() {
        return ipCount;
    }

    public void setIpCount(int ipCount) {
        this.ipCount = ipCount;
    }

    public int getIpv4Count() {
        return ipv4Count;
    }

    public void setIpv4Count(int ipv4Count) {
        this.ipv4Count = ipv4Count;
    }

    public int getIpv6Count() {
        return ipv6Count;
    }

    public void setIpv6Count(int ipv6Count) {
        this.ipv6Count = ipv6Count;
    }

    /**
     * Reads false until setSuccess(true) is called.
     */
    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getExceptionDetail() {
        return exceptionDetail;
    }

    public void setExceptionDetail(String exceptionDetail) {
        this.exceptionDetail = exceptionDetail;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

package com.alibaba.alimei.restfulapi.utils;

import com.alibaba.alimei.restfulapi.request.ServiceRequest;

import okhttp3.ConnectionPool;

public final class OKHttpUtils {

    private OKHttpUtils() {
    }

    /**
     * The trace id (fp) of a request for log lines; empty without a request.
     */
    public static String getReqFp(ServiceRequest request) {
        return request == null ? "" : request.getFp();
    }

    /**
     * Drops pooled connections after a failed call so that the next call to host opens a fresh
     * one. okhttp's public pool API can only close every idle connection, so all idle ones go.
     */
    public static void removeOkHttpConnect(ConnectionPool pool, String host) {
        if (pool != null) {
            pool.evictAll();
        }
    }
}

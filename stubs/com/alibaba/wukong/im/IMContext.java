/*
 * Stand-in for the WuKong IM SDK's context (the SDK is not served): the signed-in user's id and domain,
 * and the SDK's background executor.
 */
package com.alibaba.wukong.im;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class IMContext {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private long uid;
    private String domain = "";

    public Executor getExecutor() {
        return EXECUTOR;
    }

    public long getUid() {
        return uid;
    }

    public String getDomain() {
        return domain;
    }

    public void setUser(long uid, String domain) {
        this.uid = uid;
        this.domain = domain;
    }
}

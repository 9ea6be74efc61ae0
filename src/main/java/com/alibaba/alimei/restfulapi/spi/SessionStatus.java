package com.alibaba.alimei.restfulapi.spi;

/**
 * Whether a client's request was cancelled.
 */
public interface SessionStatus {

    void cancel();

    boolean isCancelled();
}

package com.alibaba.wukong;

/**
 * Stand-in for the WuKong IM SDK's asynchronous result callback (the IM SDK can't be had).
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onException(String code, String reason);

    void onProgress(T data, int progress);
}

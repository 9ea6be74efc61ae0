package com.alibaba.alimei.restfulapi;

/**
 * Answer of an internal step of the client, e.g. the access token a refresh brought.
 */
public interface RPCListener<T> {

    void onSuccess(T result);

    void onException(int code, String message);
}

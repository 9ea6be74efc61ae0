package com.alibaba.alimei.restfulapi.service;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;

import java.io.IOException;
import java.util.Map;

/**
 * Receives the outcome of one REST call. onPreExecute runs before the request is sent, with its
 * URL and headers; throwing an IOException there stops the request. Then exactly one of
 * onSuccess, onServiceException (the server answered with an error code) or onNetworkException
 * (no usable answer) runs; onPostExecute follows a success.
 */
public interface RpcCallback<T> {

    default void onPreExecute(String url, Map<String, String> headers) throws IOException {
        RpcCallbackHelper.onPreExecute(this, url, headers);
    }

    void onSuccess(T result);

    void onPostExecute(T result);

    void onServiceException(ServiceException exception);

    void onNetworkException(NetworkException exception);

    /**
     * Result type of calls whose answer carries no data.
     */
    final class Void {

        private static final Void INSTANCE = new Void();

        private Void() {
        }

        public static Void instance() {
            return INSTANCE;
        }
    }
}

package com.alibaba.alimei.restfulapi.service;

import java.io.IOException;
import java.util.Map;

/**
 * The default pre-execute step of RpcCallback, for callbacks that override onPreExecute and
 * hand on to the default. The default leaves the request as it is.
 */
public final class RpcCallbackHelper {

    private RpcCallbackHelper() {
    }

    public static void onPreExecute(RpcCallback<?> callback, String url, Map<String, String> headers)
            throws IOException {
        // nothing to add: the request goes out with the URL and headers it was built with
    }

    public static void preExecute(RpcCallback<?> callback, String url, Map<String, String> headers)
            throws IOException {
        onPreExecute(callback, url, headers);
    }

    public static void handlePreExecute(RpcCallback<?> callback, String url, Map<String, String> headers)
            throws IOException {
        onPreExecute(callback, url, headers);
    }

    public static void defaultOnPreExecute(RpcCallback<?> callback, String url, Map<String, String> headers)
            throws IOException {
        onPreExecute(callback, url, headers);
    }
}

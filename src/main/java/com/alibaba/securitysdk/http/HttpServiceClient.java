package com.alibaba.securitysdk.http;

import java.util.Map;

/**
 * Sends one request with the given parameters and reports it through the callback.
 */
public interface HttpServiceClient {
    <T> void doGet(Map<String, Object> requestParameters, Callback<T> callback);

    <T> void doPost(Map<String, Object> requestParameters, Callback<T> callback);
}

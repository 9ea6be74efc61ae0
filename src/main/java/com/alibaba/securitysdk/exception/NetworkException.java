package com.alibaba.securitysdk.exception;

import java.util.Map;

/**
 * A request that did not get an answer; the cause is the I/O failure (for example an SSL handshake
 * failure wrapped in an Exception), with the url, parameters and method of the request.
 */
public class NetworkException extends Exception {
    private final String url;
    private final Map<String, Object> requestParameters;
    private final String method;

    public NetworkException(Throwable cause, String url, Map<String, Object> requestParameters, String method) {
        super(url, cause);
        this.url = url;
        this.requestParameters = requestParameters;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getRequestParameters() {
        return requestParameters;
    }

    public String getMethod() {
        return method;
    }
}

package com.alibaba.alimei.restfulapi.request;

import org.apache.http.NameValuePair;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One REST request: its form or query pairs, optional headers, GET parameters and body, the
 * access token it is sent with, and a trace id (fp) made when the request is created.
 */
public abstract class ServiceRequest {

    private String accessToken;

    private final String fp = UUID.randomUUID().toString().replace("-", "");

    /** Form pairs of the request (query pairs for a GET). */
    public abstract List<NameValuePair> buildRequestNameValuePairs();

    /** An object handed to the answer's parser, or null. */
    public abstract Object getRequestResultReference();

    /** Form pairs sent by a POST; the request pairs unless a request sends others. */
    public List<NameValuePair> buildPostRequestNameValuePairs() {
        return buildRequestNameValuePairs();
    }

    /** Extra headers, or null. */
    public Map<String, String> buildRequestHeader() {
        return null;
    }

    /** Query parameters of a gateway GET, or null. */
    public Map<String, String> buildGetParamsMap() {
        return null;
    }

    /** Body of a gateway request keyed by its content type, or null. */
    public Map<String, String> buildBody() {
        return null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getFp() {
        return fp;
    }
}

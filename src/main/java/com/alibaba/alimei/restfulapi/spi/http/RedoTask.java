package com.alibaba.alimei.restfulapi.spi.http;

/**
 * Sends a request again, e.g. after its access token was refreshed.
 */
public interface RedoTask {

    void redo();
}

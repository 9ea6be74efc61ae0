package com.alibaba.alimei.restfulapi.spi.okhttp;

import okhttp3.OkHttpClient;

/**
 * Hands out the shared OkHttp clients of the REST client.
 */
public interface OKHttpFactory {

    OkHttpClient getOKHttpClient();

    OkHttpClient getOKHttpClientWithoutTimeout();
}

package com.alibaba.alimei.restfulapi.spi.okhttp;

import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import okhttp3.Request;

/**
 * Builds the OkHttp requests of the gateway calls: the host of the method's domain type plus the
 * method's path, the request's headers, and its query parameters or JSON body.
 */
public interface OKHttpRequestBuilder {

    Request buildGatewayGet(String accountName, OKHttpFactory factory, OpenApiMethods method, ServiceRequest request)
            throws UnknownHostException, UnsupportedEncodingException;

    Request buildGatewayDelete(String accountName, OKHttpFactory factory, OpenApiMethods method, ServiceRequest request)
            throws UnknownHostException, UnsupportedEncodingException;

    Request buildGatewayPost(String accountName, OKHttpFactory factory, OpenApiMethods method, ServiceRequest request);

    Request buildPostFile(String accountName, OKHttpFactory factory, OpenApiMethods method, ServiceRequest request,
                          File file, OnProgressListener listener);
}

/*
 * Turns a ServiceRequest into an OkHttp Request for a gateway method. url() takes the host that
 * HttpRequestBuilderHelper writes for the account and method, parses it and appends the request's
 * GET parameters. headers() copies the request's headers, and jsonBody() picks out the JSON body.
 * GET and DELETE throw UnknownHostException when the host does not parse. POST and file upload
 * instead log the failure and aim at a host under .invalid, so they still return a Request. All
 * fields are static final, and callers share the single instance defaultBuilder.
 */
package com.alibaba.alimei.restfulapi.spi.okhttp.impl;

import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.HttpRequestBuilderHelper;
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;
import com.alibaba.alimei.restfulapi.spi.okhttp.OKHttpFactory;
import com.alibaba.alimei.restfulapi.spi.okhttp.OKHttpRequestBuilder;
import com.alibaba.alimei.restfulapi.support.ARFLogger;

import java.io.File;
import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The gateway request builder: host and path as the REST calls build them, the request's headers
 * (bearer token, language, trace id), query parameters for GET and DELETE, the JSON body for POST,
 * and a multipart form (file plus the JSON as "data") for uploads.
 */
public class DefaultOKHttpRequestBuilder implements OKHttpRequestBuilder {

    public static final DefaultOKHttpRequestBuilder defaultBuilder = new DefaultOKHttpRequestBuilder();

    /**
     * JSON bodies are sent as application/json with a UTF-8 charset.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private static HttpUrl.Builder url(String accountName, OpenApiMethods method, ServiceRequest request)
            throws UnknownHostException {
        StringBuilder hostBuilder = new StringBuilder();
        // The full base URL, scheme included, has to end up in hostBuilder, since HttpUrl.parse
        // accepts only http and https URLs.
        HttpRequestBuilderHelper.handleHostPrefix(accountName, null, hostBuilder, method);
        HttpUrl url = HttpUrl.parse(hostBuilder.toString());
        // HttpUrl.parse returns null for an empty or non-http(s) string. That null becomes the
        // checked exception the GET and DELETE builders declare.
        if (url == null) {
            throw new UnknownHostException("no gateway host for " + hostBuilder);
        }
        HttpUrl.Builder builder = url.newBuilder();
        Map<String, String> params = request.buildGetParamsMap();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addQueryParameter percent-encodes names and values, so a value "a b" is sent as
                // "a%20b". Parameters follow the map's iteration order.
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    private static Request.Builder headers(Request.Builder builder, ServiceRequest request) {
        Map<String, String> headers = request.buildRequestHeader();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Null values are skipped because OkHttp rejects them. header() replaces any
                // earlier value with the same name.
                if (entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder;
    }

    private static String jsonBody(ServiceRequest request) {
        Map<String, String> body = request.buildBody();
        // Only the entry under the "application/json" key is used, and any other body types in the
        // map are ignored.
        return body == null ? null : body.get("application/json");
    }

    /**
     * Lets the POST builders, which declare no checked exception, carry on after logging a host
     * failure.
     */
    private static HttpUrl.Builder urlOrNull(String accountName, OpenApiMethods method, ServiceRequest request) {
        try {
            return url(accountName, method, request);
        } catch (UnknownHostException e) {
            ARFLogger.e("DefaultOKHttpRequestBuilder", "no host", e);
            return null;
        }
    }

    @Override
    public Request buildGatewayGet(String accountName, OKHttpFactory factory, OpenApiMethods method,
                                   ServiceRequest request) throws UnknownHostException {
        return headers(new Request.Builder().url(url(accountName, method, request).build()), request).get().build();
    }

    @Override
    public Request buildGatewayDelete(String accountName, OKHttpFactory factory, OpenApiMethods method,
                                      ServiceRequest request) throws UnknownHostException {
        String json = jsonBody(request);
        Request.Builder builder = headers(new Request.Builder().url(url(accountName, method, request).build()), request);
        // With no JSON, OkHttp's delete() sends an empty body; otherwise the JSON is sent as the
        // DELETE body.
        return (json == null ? builder.delete() : builder.delete(RequestBody.create(JSON, json))).build();
    }

    @Override
    public Request buildGatewayPost(String accountName, OKHttpFactory factory, OpenApiMethods method,
                                    ServiceRequest request) {
        HttpUrl.Builder url = urlOrNull(accountName, method, request);
        String json = jsonBody(request);
        return headers(new Request.Builder().url(url == null ? HttpUrl.get("http://unknown.invalid/") : url.build()), request)
                .post(RequestBody.create(JSON, json == null ? "" : json)).build();
    }

    @Override
    public Request buildPostFile(String accountName, OKHttpFactory factory, OpenApiMethods method,
                                 ServiceRequest request, File file, OnProgressListener listener) {
        HttpUrl.Builder url = urlOrNull(accountName, method, request);
        // The file goes under the form field "file" with its own name and octet-stream type, and
        // it is read from disk when the body is written.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(OCTET_STREAM, file));
        String json = jsonBody(request);
        if (json != null) {
            // The JSON follows the file as a plain form field named "data". Without JSON, the form
            // holds only the file.
            body.addFormDataPart("data", json);
        }
        // OkHttp sets the multipart content type, including its boundary, from the built body.
        return headers(new Request.Builder().url(url == null ? HttpUrl.get("http://unknown.invalid/") : url.build()), request)
                .post(body.build()).build();
    }
}

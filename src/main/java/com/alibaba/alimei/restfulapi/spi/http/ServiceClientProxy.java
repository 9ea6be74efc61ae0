/*
 * Front for a service client. The constructor creates an HttpServiceClientImpl that the plain get,
 * post and file-post calls forward to unchanged, returning its ticket. Each gateway call instead
 * builds a new GatewayOKHttpImpl from the same account, async flag, method and auth flag, and
 * gives it the parser stored here. A builder set on the proxy reaches only the HTTP client, and a
 * parser set later is still picked up by every later gateway call.
 */
package com.alibaba.alimei.restfulapi.spi.http;

import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.spi.FileWrapper;
import com.alibaba.alimei.restfulapi.spi.HttpRequestBuilder;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.BaseServiceClient;
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;
import com.alibaba.alimei.restfulapi.spi.okhttp.GatewayOKHttpImpl;

import java.io.File;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class ServiceClientProxy {
    /**
     * Created once in the constructor; every non-gateway call delegates to it.
     */
    private BaseServiceClient serviceClient;
    /**
     * These four constructor values are kept only so that each gateway client is built with the
     * same settings as the HTTP client.
     */
    private final String accountId;
    private final boolean isAsync;
    private final OpenApiMethods apiMethod;
    private final boolean attachAuthInfo;
    /**
     * Null until setHttpResponseParser is called; a gateway client then keeps its own default
     * parser.
     */
    private HttpResponseParser httpResponseParser;

    /**
     * 这里默认是做Http服务
     */
    public ServiceClientProxy(String accountId, boolean isAsync, OpenApiMethods apiMethod, boolean attachAuthInfo) {
        this.serviceClient = new HttpServiceClientImpl(accountId, isAsync, apiMethod, attachAuthInfo);
        this.accountId = accountId;
        this.isAsync = isAsync;
        this.apiMethod = apiMethod;
        this.attachAuthInfo = attachAuthInfo;
    }

    /**
     * Goes only to the HTTP client; gateway clients built later never receive this builder.
     */
    public void setHttpRequestBuilder(HttpRequestBuilder builder){
        this.serviceClient.setHttpRequestBuilder(builder);
    }

    /**
     * Set on the HTTP client now and stored for the gateway clients that later calls create.
     */
    public void setHttpResponseParser(HttpResponseParser parser){
        this.httpResponseParser = parser;
        this.serviceClient.setHttpResponseParser(parser);
    }

    public <T> RpcServiceTicket doGet(ServiceRequest request, RpcCallback<T> callback){
        return this.serviceClient.doGet(request, callback);
    }

    public <T> RpcServiceTicket doPost(ServiceRequest request, RpcCallback<T> callback) {
        return this.serviceClient.doPost(request, callback);
    }

    public <T> RpcServiceTicket doPostWithFile(ServiceRequest request, Map<String, FileWrapper> files, RpcCallback<T> _callback){
        return this.serviceClient.doPostWithFile(request, files, _callback);
    }
    
    
    public <T> RpcServiceTicket doPostWithFiles(ServiceRequest request, Map<String, FileWrapper> files, RpcCallback<T> _callback){
        return this.serviceClient.doPostWithFiles(request, files, _callback);
    }

    public <T> RpcServiceTicket doPostWithAttachmentFile(ServiceRequest request,
                                                         Map<String, File> files,
                                                         RpcCallback<T> callback) {
        return this.serviceClient.doPostWithAttachmentFile(request, files, callback);
    }

    /** As above, telling the listener how much of the files went up. */
    public <T> RpcServiceTicket doPostWithAttachmentFile(ServiceRequest request, Map<String, File> files,
                                                         OnProgressListener listener, RpcCallback<T> callback) {
        return this.serviceClient.doPostWithAttachmentFile(request, files, listener, callback);
    }

    /**
     * The append flag, pos and fileSize are passed through unchanged, and the callback and
     * listener are given to the client in the order it expects.
     */
    public <T> RpcServiceTicket doPostWithFile(ServiceRequest request, boolean append, Map<String, File> files,
                                               long pos, long fileSize, RpcCallback<T> callback,
                                               OnProgressListener listener) {
        return this.serviceClient.doPostWithFile(request, append, files, pos, fileSize, callback, listener);
    }

    /**
     * Gateway calls send JSON with a bearer token through the gateway client, with the parser
     * set on this proxy.
     */
    private BaseServiceClient gatewayClient() {
        BaseServiceClient client = new GatewayOKHttpImpl(accountId, isAsync, apiMethod, attachAuthInfo);
        if (httpResponseParser != null) {
            client.setHttpResponseParser(httpResponseParser);
        }
        return client;
    }

    /**
     * No client is reused between gateway calls, so only the stored parser carries over from one
     * call to the next.
     */
    public <T> RpcServiceTicket doGatewayGet(ServiceRequest request, RpcCallback<T> callback) {
        return gatewayClient().doGet(request, callback);
    }

    public <T> RpcServiceTicket doGatewayPost(ServiceRequest request, RpcCallback<T> callback) {
        return gatewayClient().doPost(request, callback);
    }

    public <T> RpcServiceTicket doGatewayDelete(ServiceRequest request, RpcCallback<T> callback) {
        return gatewayClient().doDelete(request, callback);
    }

    public <T> RpcServiceTicket doGatewayPostFile(ServiceRequest request, File file,
                                                  OnProgressListener listener, RpcCallback<T> callback) {
        // Sends a single File with a progress listener through the gateway client's file post.
        return gatewayClient().doPostWithFile(request, file, listener, callback);
    }
}

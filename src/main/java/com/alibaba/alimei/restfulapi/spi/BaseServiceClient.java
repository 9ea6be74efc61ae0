package com.alibaba.alimei.restfulapi.spi;

import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;

import java.io.File;
import java.util.Map;

/**
 * The request kinds every HTTP client of the REST client offers beside the ServiceClient ones
 * (chunked get, delete, webmail posts, file uploads with progress), and what it tells about
 * the request it sends (path, method, length), which its statistics use.
 */
public abstract class BaseServiceClient implements ServiceClient {

    public abstract boolean isGzipEnable();

    public abstract <T> RpcServiceTicket doGetChunked(ServiceRequest request, RpcCallback<T> callback, long start, long end);

    public abstract <T> RpcServiceTicket doDelete(ServiceRequest request, RpcCallback<T> callback);

    public abstract <T> RpcServiceTicket doPostWebmailRequest(ServiceRequest request, RpcCallback<T> callback);

    public abstract <T> RpcServiceTicket doPostWithFile(ServiceRequest request, File file,
                                                        OnProgressListener listener, RpcCallback<T> callback);

    public abstract <T> RpcServiceTicket doPostWithFile(ServiceRequest request, boolean append, Map<String, File> files,
                                                        long pos, long fileSize, RpcCallback<T> callback,
                                                        OnProgressListener listener);

    public abstract <T> RpcServiceTicket doPostWithAttachmentFile(ServiceRequest request, Map<String, File> files,
                                                                  OnProgressListener listener, RpcCallback<T> callback);

    @Override
    public <T> RpcServiceTicket doPostWithAttachmentFile(ServiceRequest request, Map<String, File> files,
                                                         RpcCallback<T> callback) {
        return doPostWithAttachmentFile(request, files, null, callback);
    }

    protected abstract String getPath();

    protected abstract String getMethod();

    protected abstract long getContentLenth();

    protected abstract String getMp();
}

package com.alibaba.alimei.restfulapi.spi;

import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;
import com.alibaba.alimei.restfulapi.tracker.RpcTrackerWriter;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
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

    /** Dimensions and measures of the last committed request, kept by the clients that make them. */
    protected Map<String, String> mDimensionMap;
    protected Map<String, Double> mMeasureMap;

    private long mStartTime;
    private long mNetEndTime;
    private long mHandleEndTime;
    private String mErrorCode;
    private String mErrorMsg;

    /** Starts timing one request: its network part, then the handling of the answer. */
    protected void startStatics() {
        mStartTime = System.currentTimeMillis();
        mNetEndTime = 0;
        mHandleEndTime = 0;
        mErrorCode = null;
        mErrorMsg = null;
    }

    protected void endNetStatics() {
        mNetEndTime = System.currentTimeMillis();
    }

    protected void endHandleStatics() {
        mHandleEndTime = System.currentTimeMillis();
    }

    protected void setRpcError(String errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    /** Commits the request's path, method, size, times and error to the client's measures. */
    protected void commitStatics() {
        long end = System.currentTimeMillis();
        Map<String, String> dimensions = new LinkedHashMap<String, String>();
        dimensions.put("path", getPath());
        dimensions.put("method", getMethod());
        dimensions.put("mp", getMp());
        dimensions.put("errCode", mErrorCode);
        dimensions.put("errMsg", mErrorMsg);
        Map<String, Double> measures = new HashMap<String, Double>();
        measures.put("content_length", (double) getContentLenth());
        measures.put("net_time", (double) ((mNetEndTime > 0 ? mNetEndTime : end) - mStartTime));
        measures.put("total_time", (double) ((mHandleEndTime > 0 ? mHandleEndTime : end) - mStartTime));
        measures.put("success_count", mErrorCode == null ? 1.0 : 0.0);
        mDimensionMap = dimensions;
        mMeasureMap = measures;
        RpcTrackerWriter.commit("CMail", "httpClient", dimensions, measures);
    }
}

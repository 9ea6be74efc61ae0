/*
 * Sends REST calls for one account and one OpenApiMethods entry through an Apache HttpClient,
 * either blocking on the calling thread or on a background task that uses the configured UI
 * handler. Each public do* entry point checks connectivity, stores a RedoTask that can replay the
 * same call, builds the request through the request builder, and then reaches executeHttpRequest.
 * readHttpResponseContent turns the response into a parsed result or an exception, asks the auth
 * listener to refresh tokens on auth failures, and can replay the stored call after a token
 * refresh or a server clock resync. Each call overwrites the per-call fields (request,
 * mServiceRequest, mRedoTask, traffic counters, refresh status), and a single counter caps replays
 * for the whole instance.
 */
package com.alibaba.alimei.restfulapi.spi.http;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.RPCListener;
import com.alibaba.alimei.restfulapi.auth.AuthLifecycleListener;
import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.constant.Constant;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.exception.SignCheckException;
import com.alibaba.alimei.restfulapi.exception.TimestampOutoftimeException;
import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.spi.BaseServiceClient;
import com.alibaba.alimei.restfulapi.spi.FileWrapper;
import com.alibaba.alimei.restfulapi.spi.HttpRequestBuilder;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.alimei.restfulapi.support.RFTraceUtils;
import com.alibaba.alimei.restfulapi.support.Settings;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.alibaba.alimei.restfulapi.tracker.RpcTrackerWriter;
import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils;
import com.alibaba.alimei.restfulapi.utils.CommonUtils;
import com.alibaba.alimei.restfulapi.utils.NetworkUtils;
import com.alibaba.alimei.restfulapi.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持HttpClient的工具类
 *
 */
public class HttpServiceClientImpl extends BaseServiceClient {
    /**
     * Handle returned once a call has reached the request-building stage. It acts on the enclosing
     * client, so release, cancle and redo affect whatever request and redo task that client
     * currently holds. isSuccess reports true in every case, and setSuccess ignores its argument.
     */
    public class GeneralServiceTicket implements RpcServiceTicket {
        /**
         * Private, so only the enclosing client hands out these tickets.
         */
        private GeneralServiceTicket() {
        }

        /**
         * Aborts the client's current request and, when the factory asks for auto shutdown, also
         * shuts down its connection manager.
         */
        public void release() {
            HttpServiceClientImpl.this.releaseHttpConnection();
        }

        public void cancle() {
            HttpServiceClientImpl.this.cancel();
            // Clearing the redo task after cancelling means a later redo() through any ticket of
            // this client does nothing.
            HttpServiceClientImpl.this.mRedoTask = null;
        }

        public boolean isSuccess() {
            return true;
        }

        public void setSuccess(boolean result) {
        }

        /**
         * Runs the stored replay at most once through the ticket: the task is cleared afterwards
         * whether or not it existed, and the replay itself still passes through isRedo's counter.
         */
        public void redo() {
            if (HttpServiceClientImpl.this.mRedoTask != null) {
                HttpServiceClientImpl.this.mRedoTask.redo();
            }
            HttpServiceClientImpl.this.mRedoTask = null;
        }
    }

    /**
     * Message carried by the NetworkException passed to the callback when a replay is refused
     * because isRedo returned false.
     */
    private static final String ERROR_MSG_MAX_DO = "\u5df2\u7ecf\u8fbe\u5230\u6700\u5927\u7684\u91cd\u8bd5\u6b21\u6570";
    /**
     * Header name used both for the declared size of outgoing requests and for the size of
     * responses when traffic is counted.
     */
    private static String H_CONTENT_LENGTH = "Content-Length";
    private static final int MAX_REDO = 1;
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    /**
     * Values of mRefreshTokenStatus; the code compares against the literals 0, 1 and 2, which
     * match these names.
     */
    private static final int REFRESH_TOKEN_FAIL = 2;
    private static final int REFRESH_TOKEN_INIT = 0;
    private static final int REFRESH_TOKEN_SUCCESS = 1;
    private static final String TAG = "Alimei.RPC";
    /**
     * Shared default parser, created on first use by any instance that has no parser of its own
     * set.
     */
    private static TextHttpResponseParser sDefaultHttpResponseParser = null;
    /**
     * Server time minus local time in milliseconds, written after a clock resync. Example: server
     * timestamp 10000 and local time 9200 give 800. It is static and public, so every instance
     * shares the same value.
     */
    public static long sTimestampDiff = 0;
    private final String mAccountName;
    private boolean isAttachAuthInfo;
    private final boolean isAsynchronous;
    /**
     * Volatile because cancel() can run on a different thread than the one that checks the flag
     * before executing.
     */
    private volatile boolean isAborted;
    private String method;
    private final OpenApiMethods mOpenApiMethods;
    private HttpClientFactory clientFactory;
    /**
     * Bytes received by the last response, taken from Content-Length, the entity length or the
     * read body size. It is zeroed on network failures.
     */
    private long mDownstreamLength;
    /**
     * Counts replay attempts for the whole life of the instance. It is only incremented in this
     * class, so every entry point shares one budget.
     */
    private final AtomicInteger redoCounter;
    /**
     * Set to 1 when the parser consumes the full response itself; it stays 0 when the body is read
     * here as text.
     */
    private int mDownstreamType;
    private HttpClient httpClient;
    /**
     * Background task of the latest asynchronous call, kept so cancel() can stop it.
     */
    private InnerHttpRequestTask mRequestTask;
    /**
     * Bytes sent by the current request, computed just before execute.
     */
    private long mUpstreamLength;
    private HttpRequestBuilder mHttpRequestBuilder;
    private HttpResponseParser mHttpResponseParser;
    private ServiceRequest mServiceRequest;
    /**
     * Replays the most recent public call with its original arguments. A token refresh, a clock
     * resync or a ticket's redo() triggers it.
     */
    private RedoTask mRedoTask;
    /**
     * Token refresh state for the current response: 0 means no outcome yet, 1 means a refresh
     * succeeded and the call was replayed, and 2 means the refresh failed or could not be used.
     */
    private int mRefreshTokenStatus;
    private Map<String, Object> requestParameters;
    /**
     * The HttpUriRequest in flight. Each call replaces it, and cancel, releaseHttpConnection and
     * the traffic counter read it.
     */
    private HttpUriRequest request;

    public HttpServiceClientImpl(String accountName, boolean isAsynchronous, OpenApiMethods apiMethods, boolean isAttachAuthInfo) {
        this.isAttachAuthInfo = true;
        this.isAborted = false;
        this.mRefreshTokenStatus = 0;
        this.mRequestTask = null;
        this.mUpstreamLength = 0;
        this.mDownstreamLength = 0;
        this.mDownstreamType = 0;
        this.mAccountName = accountName;
        this.isAsynchronous = isAsynchronous;
        this.mOpenApiMethods = apiMethods;
        this.isAttachAuthInfo = isAttachAuthInfo;
        this.redoCounter = new AtomicInteger(0);
        // The factory is looked up once through the overridable hook, so this instance keeps the
        // same factory even if the global one is replaced later.
        this.clientFactory = getHttpClientFactory();
    }

    /**
     * Subclasses can override this to supply their own client factory; the default is the
     * library-wide one.
     */
    protected HttpClientFactory getHttpClientFactory() {
        return AlimeiResfulApi.getHttpClientFactory();
    }

    public boolean isGzipEnable() {
        return false;
    }

    /**
     * The flag is set first, so executeHttpRequest skips any call that has not started yet. Then
     * the async task is cancelled and the HTTP request aborted.
     */
    public void cancel() {
        this.isAborted = true;
        if (this.mRequestTask != null) {
            this.mRequestTask.cancel();
        }
        if (this.request != null) {
            this.request.abort();
        }
    }

    public boolean isCancelled() {
        return this.isAborted;
    }

    public void setHttpRequestBuilder(HttpRequestBuilder httpRequestBuilder) {
        this.mHttpRequestBuilder = httpRequestBuilder;
    }

    public void setHttpResponseParser(HttpResponseParser httpResponseParser) {
        this.mHttpResponseParser = httpResponseParser;
    }

    /**
     * An explicitly set builder takes precedence; otherwise the shared DefaultBuilder is used.
     */
    private HttpRequestBuilder getHttpRequestBuilder() {
        if (this.mHttpRequestBuilder == null) {
            return DefaultHttpRequestBuilder.DefaultBuilder;
        }
        return this.mHttpRequestBuilder;
    }

    /**
     * A per-instance parser takes precedence; otherwise every caller shares the one static text
     * parser.
     */
    private HttpResponseParser getHttpResponseParser() {
        if (this.mHttpResponseParser == null) {
            if (sDefaultHttpResponseParser == null) {
                sDefaultHttpResponseParser = new TextHttpResponseParser();
            }
            return sDefaultHttpResponseParser;
        }
        return this.mHttpResponseParser;
    }

    /**
     * Returns the stored token for this account, or null when no auth provider is registered.
     */
    protected String getAccessToken() {
        AuthProvider authProvider = AlimeiResfulApi.getAuthProvider();
        if (authProvider != null) {
            return authProvider.getAuthStore().getAccessToken(this.mAccountName);
        }
        return null;
    }

    /**
     * Fills in a token only when auth info is attached and the request has none yet. A token the
     * caller already set, or one set by a refresh, is kept.
     */
    private void handleServiceRequestBeforeRequest(ServiceRequest serviceRequest) {
        if (this.isAttachAuthInfo) {
            if (TextUtils.isEmpty(serviceRequest.getAccessToken())) {
                serviceRequest.setAccessToken(getAccessToken());
            }
        }
    }

    public Map<String, Object> getRequestParameters() {
        return this.requestParameters;
    }

    /**
     * Plain form POST. Without network the callback, if any, gets a NetworkException and an
     * EmptyServiceTicket is returned, with no redo task stored. A non-null callback is required
     * past that point, because encoding errors and refused replays call it directly.
     */
    public <T> RpcServiceTicket doPost(ServiceRequest serviceRequest, RpcCallback<T> callback) {
        if (!NetworkUtils.isNetWorkAvailable(AlimeiResfulApi.getAppContext())) {
            if (callback != null) {
                callback.onNetworkException(new NetworkException("Network not available"));
            }
            return new EmptyServiceTicket();
        }
        // Stored before the request is built, so a token refresh or clock resync during this call
        // can replay it. Example: the first replay raises the counter from 0 to 1 and is allowed;
        // a second replay raises it to 2, and the callback instead gets the max-redo
        // NetworkException.
        this.mRedoTask = new RedoTask() {
            public void redo() {
                if (HttpServiceClientImpl.this.isRedo()) {
                    HttpServiceClientImpl.this.doPost(serviceRequest, callback);
                } else {
                    callback.onNetworkException(new NetworkException(HttpServiceClientImpl.ERROR_MSG_MAX_DO));
                }
            }
        };
        try {
            // The builder produces the POST; executePostRequest then picks the client, attaches
            // the token and runs it.
            return executePostRequest(serviceRequest, getHttpRequestBuilder().buildHttpPost(this.mAccountName, this.clientFactory, this.mOpenApiMethods, serviceRequest), callback);
        } catch (UnsupportedEncodingException e) {
            callback.onNetworkException(new NetworkException(e));
            return new GeneralServiceTicket();
        }
    }

    public <T> RpcServiceTicket doPostWithFile(ServiceRequest serviceRequest, File file, OnProgressListener onProgressListener, RpcCallback<T> callback) {
        return new EmptyServiceTicket();
    }

    /**
     * Multipart POST of wrapped files. A FileNotFoundException raised while building the body
     * reaches the callback as a NetworkException, and a GeneralServiceTicket is still returned.
     */
    public <T> RpcServiceTicket doPostWithFile(ServiceRequest serviceRequest, Map<String, FileWrapper> paramMap, RpcCallback<T> rpcCallback) {
        if (!NetworkUtils.isNetWorkAvailable(AlimeiResfulApi.getAppContext())) {
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException("Network not available"));
            }
            return new EmptyServiceTicket();
        }
        this.mRedoTask = new RedoTask() {
            public void redo() {
                if (HttpServiceClientImpl.this.isRedo()) {
                    HttpServiceClientImpl.this.doPostWithFile(serviceRequest, paramMap, rpcCallback);
                } else {
                    rpcCallback.onNetworkException(new NetworkException(HttpServiceClientImpl.ERROR_MSG_MAX_DO));
                }
            }
        };
        try {
            return executePostRequest(serviceRequest, getHttpRequestBuilder().buildMultipartHttpPost(this.mAccountName, this.clientFactory, this.mOpenApiMethods, serviceRequest, paramMap), rpcCallback);
        } catch (UnsupportedEncodingException e) {
            rpcCallback.onNetworkException(new NetworkException(e));
            return new GeneralServiceTicket();
        } catch (FileNotFoundException e2) {
            rpcCallback.onNetworkException(new NetworkException(e2));
            return new GeneralServiceTicket();
        }
    }

    /**
     * Same flow as the other POST entry points, but the body comes from buildFeedbackHttpPost with
     * the given file map.
     */
    public <T> RpcServiceTicket doPostWithFiles(ServiceRequest serviceRequest, Map<String, FileWrapper> fileParams, RpcCallback<T> callback) {
        if (!NetworkUtils.isNetWorkAvailable(AlimeiResfulApi.getAppContext())) {
            if (callback != null) {
                callback.onNetworkException(new NetworkException("Network not available"));
            }
            return new EmptyServiceTicket();
        }
        this.mRedoTask = new RedoTask() {
            public void redo() {
                if (HttpServiceClientImpl.this.isRedo()) {
                    HttpServiceClientImpl.this.doPostWithFiles(serviceRequest, fileParams, callback);
                } else {
                    callback.onNetworkException(new NetworkException(HttpServiceClientImpl.ERROR_MSG_MAX_DO));
                }
            }
        };
        try {
            return executePostRequest(serviceRequest, getHttpRequestBuilder().buildFeedbackHttpPost(this.mAccountName, this.clientFactory, this.mOpenApiMethods, serviceRequest, fileParams), callback);
        } catch (UnsupportedEncodingException e) {
            callback.onNetworkException(new NetworkException(e));
            return new GeneralServiceTicket();
        } catch (FileNotFoundException e2) {
            callback.onNetworkException(new NetworkException(e2));
            return new GeneralServiceTicket();
        }
    }

    /**
     * Attachment upload with progress reporting. Both build failures fall through to the single
     * GeneralServiceTicket returned at the end.
     */
    public <T> RpcServiceTicket doPostWithAttachmentFile(ServiceRequest serviceRequest, Map<String, File> paramMap, OnProgressListener onProgressListener, RpcCallback<T> rpcCallback) {
        if (!NetworkUtils.isNetWorkAvailable(AlimeiResfulApi.getAppContext())) {
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException("Network not available"));
            }
            return new EmptyServiceTicket();
        }
        this.mRedoTask = new RedoTask() {
            public void redo() {
                if (HttpServiceClientImpl.this.isRedo()) {
                    HttpServiceClientImpl.this.doPostWithAttachmentFile(serviceRequest, paramMap, onProgressListener, rpcCallback);
                } else {
                    rpcCallback.onNetworkException(new NetworkException(HttpServiceClientImpl.ERROR_MSG_MAX_DO));
                }
            }
        };
        try {
            return executePostRequest(serviceRequest, getHttpRequestBuilder().buildAttachmentHttpPost(this.mAccountName, this.clientFactory, this.mOpenApiMethods, serviceRequest, paramMap, onProgressListener), rpcCallback);
        } catch (UnsupportedEncodingException e) {
            rpcCallback.onNetworkException(new NetworkException(e));
        } catch (FileNotFoundException e2) {
            rpcCallback.onNetworkException(new NetworkException(e2));
        }
        return new GeneralServiceTicket();
    }

    /**
     * POST built by buildWebmailHttpPost. Apart from that builder, the flow matches doPost.
     */
    public <T> RpcServiceTicket doPostWebmailRequest(ServiceRequest serviceRequest, RpcCallback<T> callback) {
        if (!NetworkUtils.isNetWorkAvailable(AlimeiResfulApi.getAppContext())) {
            if (callback != null) {
                callback.onNetworkException(new NetworkException("Network not available"));
            }
            return new EmptyServiceTicket();
        }
        this.mRedoTask = new RedoTask() {
            public void redo() {
                if (HttpServiceClientImpl.this.isRedo()) {
                    HttpServiceClientImpl.this.doPostWebmailRequest(serviceRequest, callback);
                } else {
                    callback.onNetworkException(new NetworkException(HttpServiceClientImpl.ERROR_MSG_MAX_DO));
                }
            }
        };
        try {
            return executePostRequest(serviceRequest, getHttpRequestBuilder().buildWebmailHttpPost(this.mAccountName, this.clientFactory, this.mOpenApiMethods, serviceRequest), callback);
        } catch (UnsupportedEncodingException e) {
            callback.onNetworkException(new NetworkException(e));
            return new GeneralServiceTicket();
        }
    }

    /**
     * Uploads the file part selected by pos and filesize, and append is passed to the builder. A
     * replay reuses the same pos and filesize, so it resends the same part.
     */
    public <T> RpcServiceTicket doPostWithFile(ServiceRequest serviceRequest, boolean append, Map<String, File> paramMap, long pos, long filesize, RpcCallback<T> rpcCallback, OnProgressListener onProgressListener) {
        this.mRedoTask = new RedoTask() {
            public void redo() {
                if (HttpServiceClientImpl.this.isRedo()) {
                    HttpServiceClientImpl.this.doPostWithFile(serviceRequest, append, paramMap, pos, filesize, rpcCallback, onProgressListener);
                } else {
                    rpcCallback.onNetworkException(new NetworkException(HttpServiceClientImpl.ERROR_MSG_MAX_DO));
                }
            }
        };
        try {
            return executePostRequest(serviceRequest, getHttpRequestBuilder().buildFilePost(this.mAccountName, this.clientFactory, this.mOpenApiMethods, serviceRequest, append, paramMap, pos, filesize, onProgressListener), rpcCallback);
        } catch (UnsupportedEncodingException e) {
            rpcCallback.onNetworkException(new NetworkException(e));
        } catch (FileNotFoundException e2) {
            rpcCallback.onNetworkException(new NetworkException(e2));
        }
        return new GeneralServiceTicket();
    }

    /**
     * GET for this client's method. The HttpClient is created only while the field is null and is
     * then reused by later calls on this instance. In blocking mode every callback has fired
     * before the ticket is returned.
     */
    public <T> RpcServiceTicket doGet(ServiceRequest request, RpcCallback<T> _callback) {
        if (!NetworkUtils.isNetWorkAvailable(AlimeiResfulApi.getAppContext())) {
            if (_callback != null) {
                _callback.onNetworkException(new NetworkException("Network not available"));
            }
            return new EmptyServiceTicket();
        }
        if (this.httpClient == null) {
            // Domain type 2000 selects the attachment client; any other value, or no method at
            // all, gets the general GET client.
            if (this.mOpenApiMethods == null || this.mOpenApiMethods.domainType != 2000) {
                this.httpClient = this.clientFactory.newHttpClientForGet(this.mOpenApiMethods);
            } else {
                this.httpClient = this.clientFactory.newHttpClientForAttachment(this.mOpenApiMethods);
            }
        }
        this.mServiceRequest = request;
        this.method = "GET";
        // The token is attached before the request is built, so both the builder and the cookie
        // below see it.
        handleServiceRequestBeforeRequest(this.mServiceRequest);
        this.mRedoTask = new RedoTask() {
            public void redo() {
                if (HttpServiceClientImpl.this.isRedo()) {
                    HttpServiceClientImpl.this.doGet(request, _callback);
                } else {
                    _callback.onNetworkException(new NetworkException(HttpServiceClientImpl.ERROR_MSG_MAX_DO));
                }
            }
        };
        // Created before building, so the caller gets a ticket even when the build fails with an
        // encoding error.
        RpcServiceTicket ticket = new GeneralServiceTicket();
        try {
            HttpGet get = getHttpRequestBuilder().buildHttpGet(this.mAccountName, this.clientFactory, this.mOpenApiMethods, this.mServiceRequest);
            if (!TextUtils.isEmpty(this.mServiceRequest.getAccessToken())) {
                // Cookie choice: the daily environment sends ds_daily for every method. Otherwise
                // methods sharing the domain type of METHOD_SYNC_ITEMS_V2_FAV send dt_s, and all
                // others send token. Nothing is sent when the token is empty.
                if (AlimeiResfulApi.getConfiguration().getDevEnvironment() == Constant.DEV_DAILY) {
                    get.addHeader("Cookie", "ds_daily=" + this.mServiceRequest.getAccessToken());
                } else {
                    if (this.mOpenApiMethods != null
                            && this.mOpenApiMethods.getDomainType() == OpenApiMethods.METHOD_SYNC_ITEMS_V2_FAV.getDomainType()) {
                        get.addHeader("Cookie", "dt_s=" + this.mServiceRequest.getAccessToken());
                    } else {
                        get.addHeader("Cookie", "token=" + this.mServiceRequest.getAccessToken());
                    }
                }
            }
            if (this.mOpenApiMethods != null) {
                // Matching is by domain type, so every method in the same domain as
                // METHOD_SYNC_ITEMS_V2_FAV gets this fixed Referer header.
                if (this.mOpenApiMethods.getDomainType() == OpenApiMethods.METHOD_SYNC_ITEMS_V2_FAV.getDomainType()) {
                    get.addHeader("Referer", "https://space.dingtalk.com");
                }
            }
            // Stored on the instance, because executeHttpRequest, cancel and the traffic counter
            // all read the request from this field.
            this.request = get;
        } catch (UnsupportedEncodingException e) {
            _callback.onNetworkException(new NetworkException((Throwable) e));
            return ticket;
        }
        executeHttpRequest(this.httpClient, _callback);
        return ticket;
    }

    /**
     * Ranged GET of the half-open byte span [start, end). Example: start 0 and end 1024 produce
     * the header "bytes=0-1023". Unlike doGet, the attachment client is chosen for domain type
     * 4000.
     */
    public <T> RpcServiceTicket doGetChunked(ServiceRequest request, RpcCallback<T> _callback, long start, long end) {
        if (!NetworkUtils.isNetWorkAvailable(AlimeiResfulApi.getAppContext())) {
            if (_callback != null) {
                _callback.onNetworkException(new NetworkException("Network not available"));
            }
            return new EmptyServiceTicket();
        }
        if (this.httpClient == null) {
            if (this.mOpenApiMethods == null || this.mOpenApiMethods.domainType != 4000) {
                this.httpClient = this.clientFactory.newHttpClientForGet(this.mOpenApiMethods);
            } else {
                this.httpClient = this.clientFactory.newHttpClientForAttachment(this.mOpenApiMethods);
            }
        }
        this.mServiceRequest = request;
        this.method = "GET";
        handleServiceRequestBeforeRequest(this.mServiceRequest);
        this.mRedoTask = new RedoTask() {
            public void redo() {
                if (HttpServiceClientImpl.this.isRedo()) {
                    HttpServiceClientImpl.this.doGetChunked(request, _callback, start, end);
                } else {
                    _callback.onNetworkException(new NetworkException(HttpServiceClientImpl.ERROR_MSG_MAX_DO));
                }
            }
        };
        RpcServiceTicket ticket = new GeneralServiceTicket();
        try {
            this.request = getHttpRequestBuilder().buildHttpGet(this.mAccountName, this.clientFactory, this.mOpenApiMethods, this.mServiceRequest);
            // HTTP Range end positions are inclusive, hence end - 1.
            this.request.addHeader("Range", "bytes=" + start + "-" + (end - 1));
            this.request.addHeader("Cookie", "token=" + this.mServiceRequest.getAccessToken());
            // Domain 4000 also sends the configured device id, plus a ds_daily cookie in the daily
            // environment, next to the token cookie added above.
            if (this.mOpenApiMethods != null && this.mOpenApiMethods.domainType == 4000) {
                this.request.addHeader("deviceid", AlimeiResfulApi.getConfiguration().getDeviceId());
                if (AlimeiResfulApi.getConfiguration().getDevEnvironment() == Constant.DEV_DAILY) {
                    this.request.addHeader("Cookie", "ds_daily=" + this.mServiceRequest.getAccessToken());
                }
            }
        } catch (UnsupportedEncodingException e) {
            _callback.onNetworkException(new NetworkException((Throwable) e));
            return ticket;
        }
        executeHttpRequest(this.httpClient, _callback);
        return ticket;
    }

    public <T> RpcServiceTicket doDelete(ServiceRequest request, RpcCallback<T> _callback) {
        return new EmptyServiceTicket();
    }

    /**
     * Shared tail of the POST entry points. The HttpClient is created once (the attachment client
     * for domain type 2000), the request and method are recorded for statistics, the token is
     * attached, and the call runs.
     */
    private <T> RpcServiceTicket executePostRequest(ServiceRequest request, HttpUriRequest httpRequest, RpcCallback<T> callback) {
        if (this.httpClient == null) {
            if (this.mOpenApiMethods == null || this.mOpenApiMethods.domainType != 2000) {
                this.httpClient = this.clientFactory.newHttpClientForPost(this.mOpenApiMethods);
            } else {
                this.httpClient = this.clientFactory.newHttpClientForAttachment(this.mOpenApiMethods);
            }
        }
        this.mServiceRequest = request;
        this.request = httpRequest;
        this.method = "POST";
        handleServiceRequestBeforeRequest(this.mServiceRequest);
        RpcServiceTicket ticket = new GeneralServiceTicket();
        executeHttpRequest(this.httpClient, callback);
        return ticket;
    }

    /**
     * Nothing runs and no callback fires once the instance has been cancelled. Asynchronous
     * instances use the configuration's UI handler, and the others block the calling thread.
     */
    private <T> void executeHttpRequest(HttpClient client, RpcCallback<T> callback) {
        if (!this.isAborted) {
            if (this.isAsynchronous) {
                executeWithAsyncTask(client, callback, AlimeiResfulApi.getConfiguration().getUIHandler());
            } else {
                executeWithIOBlock(client, callback);
            }
        }
    }

    /**
     * 检查服务端返回的resultCode：签名失败或本地时间与服务器不一致时抛出对应异常
     */
    private void parseResultCode(JSONObject responseContentJson) throws JSONException, TimestampOutoftimeException, SignCheckException {
        if (responseContentJson != null && responseContentJson.has("resultCode")) {
            int resultCode = responseContentJson.optInt("resultCode", -999);
            if (resultCode == -999) {
                if (responseContentJson.optString("resultCode").equals("RequestSignCheckFail")) {
                    ARFLogger.e("\u7b7e\u540d\u5931\u8d25");
                    throw new SignCheckException();
                }
            } else if (resultCode == 1190) {
                ARFLogger.e("\u672c\u5730\u65f6\u95f4\u548c\u670d\u52a1\u5668\u65f6\u95f4\u4e0d\u4e00\u81f4\uff0c\u51c6\u5907\u548c\u670d\u52a1\u5668\u6821\u65f6, \u5f53\u524dsTimestampDiff \uff1d " + sTimestampDiff);
                throw new TimestampOutoftimeException();
            }
        }
    }

    /**
     * Blocking path. The error type codes passed to setRpcError are 1005 for protocol errors, 1004
     * for I/O, "1001:" plus the result code for service errors, 1000 for network errors and 1002
     * for clock errors. Sign-check failures leave the type null. Statistics start here and are
     * committed at the end on both the success and the error path.
     */
    private <T> void executeWithIOBlock(HttpClient client, RpcCallback<T> callback) {
        T httpResult = null;
        String errorTpe = null;
        String errorMsg = null;
        startStatics();
        Throwable throwable = null;
        try {
            // Measured before execute, so the figure reflects the request as sent even if
            // execution fails; network-type failures zero it again.
            mUpstreamLength = calculateRequestTrafficLength();
            HttpResponse httpResponse = client.execute(this.request);
            httpResult = readHttpResponseContent(httpResponse, callback);
            // Status 1 means a token refresh already replayed the call inside
            // readHttpResponseContent, and that replay delivered its own callbacks. So this outer
            // call resets the status for later refreshes and returns without callbacks or
            // committed statistics.
            if (1 == this.mRefreshTokenStatus) {
                this.mRefreshTokenStatus = 0;
                return;
            }
        } catch (ClientProtocolException e) {
            errorTpe = String.valueOf(1005);
            errorMsg = CommonUtils.getErrorMsg(e);
            throwable = e;
            callback.onNetworkException(new NetworkException(throwable));
            resetTrafficLenth();
        } catch (IOException e2) {
            errorTpe = String.valueOf(1004);
            errorMsg = CommonUtils.getErrorMsg(e2);
            throwable = e2;
            callback.onNetworkException(new NetworkException(throwable));
            resetTrafficLenth();
        } catch (ServiceException e3) {
            errorTpe = "1001:" + e3.getResultCode();
            errorMsg = e3.getResultMsg();
            throwable = e3;
            callback.onServiceException(e3);
        } catch (NetworkException e4) {
            errorTpe = String.valueOf(1000);
            errorMsg = CommonUtils.getErrorMsg(e4);
            throwable = e4;
            callback.onNetworkException(e4);
            resetTrafficLenth();
        } catch (TimestampOutoftimeException e5) {
            errorTpe = String.valueOf(1002);
            errorMsg = CommonUtils.getErrorMsg(e5);
            try {
                handleTimestampOutoftimeExceptionAndRedo();
                return;
            } catch (ServiceException e32) {
                throwable = e32;
                callback.onServiceException(e32);
            } catch (NetworkException e42) {
                throwable = e42;
                callback.onNetworkException(e42);
            } catch (IOException e22) {
                throwable = e22;
                callback.onNetworkException(new NetworkException(throwable));
            }
        } catch (SignCheckException e6) {
            errorMsg = CommonUtils.getErrorMsg(e6);
            throwable = e6;
            callback.onNetworkException(new NetworkException(throwable));
        }
        // SignCheckException is reported as a NetworkException, like the errors above.
        if (throwable != null) {
            // Error path: release the connection and record the error. Success path: close the
            // network timing, call onSuccess and then onPostExecute, and close the handling
            // timing.
            releaseHttpConnection();
            if (ARFLogger.isLogI()) {
                ARFLogger.i("executeWithIOBlock error--->>>", throwable);
            }
            setRpcError(errorTpe, errorMsg);
        } else {
            endNetStatics();
            callback.onSuccess(httpResult);
            callback.onPostExecute(httpResult);
            endHandleStatics();
        }
        commitStatics();
    }

    /**
     * Asynchronous path. doInBackground runs the request and calls callback.onSuccess itself.
     * Errors and callback.onPostExecute are only delivered from the task's onPostExecute.
     */
    private <T> void executeWithAsyncTask(final HttpClient httpClient, final RpcCallback<T> callback, Handler handler) {
        this.mRequestTask = null;
        if (this.mRequestTask == null) {
            // Built for each call, so the task uses the httpClient and callback passed to this
            // call.
            this.mRequestTask = new InnerHttpRequestTask(handler) {
                private T httpResult;
                private Throwable mThrowable = null;

                protected void doInBackground() {
                    // 1 records the request duration with endTrackDuration, and 0 discards it with
                    // removeTrackDuration. Success, I/O errors, service errors and sign-check
                    // failures set 1. Protocol errors, network exceptions, and network or I/O
                    // failures of the clock resync leave 0.
                    int status = 0;
                    String methodName = HttpServiceClientImpl.this.mOpenApiMethods.getDefaultMethodName();
                    RpcTrackerWriter.registerMonitorPointDynamic(HttpServiceClientImpl.TAG, methodName);
                    RpcTrackerWriter.startTrackDuration(HttpServiceClientImpl.TAG, methodName);
                    // The host URL for this account and domain keys the traffic statistics, and
                    // the method name keys the duration monitor point.
                    String spm = Settings.getHostUrl(HttpServiceClientImpl.this.mAccountName, HttpServiceClientImpl.this.mOpenApiMethods.domainType);
                    try {
                        HttpServiceClientImpl.this.mUpstreamLength = HttpServiceClientImpl.this.calculateRequestTrafficLength();
                        RpcTrackerWriter.startTraffic(spm, methodName);
                        HttpResponse httpResponse = httpClient.execute(HttpServiceClientImpl.this.request);
                        this.httpResult = HttpServiceClientImpl.this.readHttpResponseContent(httpResponse, callback);
                        status = 1;
                    } catch (ClientProtocolException e) {
                        this.mThrowable = e;
                        HttpServiceClientImpl.this.resetTrafficLenth();
                    } catch (IOException e2) {
                        this.mThrowable = e2;
                        HttpServiceClientImpl.this.resetTrafficLenth();
                        status = 1;
                    } catch (ServiceException se) {
                        this.mThrowable = se;
                        status = 1;
                    } catch (NetworkException e3) {
                        this.mThrowable = e3;
                        HttpServiceClientImpl.this.resetTrafficLenth();
                    } catch (TimestampOutoftimeException e4) {
                        // After a successful resync the replay handles its own tracking and
                        // callbacks. This task only drops its duration point and returns, skipping
                        // the error handling and traffic reporting below.
                        try {
                            HttpServiceClientImpl.this.handleTimestampOutoftimeExceptionAndRedo();
                            RpcTrackerWriter.removeTrackDuration(HttpServiceClientImpl.TAG, methodName);
                            return;
                        } catch (ServiceException e5) {
                            this.mThrowable = e5;
                            status = 1;
                        } catch (NetworkException e6) {
                            this.mThrowable = e6;
                        } catch (IOException e22) {
                            this.mThrowable = e22;
                        }
                    } catch (SignCheckException e7) {
                        this.mThrowable = e7;
                        status = 1;
                    }
                    // Failures are only logged here. The callback learns of them in onPostExecute,
                    // which keeps error delivery in one place.
                    if (this.mThrowable != null) {
                        HttpServiceClientImpl.this.releaseHttpConnection();
                        if (ARFLogger.isLogE()) {
                            if (this.mThrowable instanceof ServiceException) {
                                ServiceException e32 = (ServiceException) this.mThrowable;
                                ARFLogger.e(new StringBuilder().append("Service is not available errorCode: ").append(e32.getResultCode()).append(", errorMsg: ").append(e32.getResultMsg()).toString());
                            } else if (this.mThrowable instanceof NetworkException) {
                                ARFLogger.e("Network is not available ");
                            } else {
                                ARFLogger.i(" executeWithAsyncTask error--->>>", this.mThrowable);
                            }
                        }
                    } else {
                        callback.onSuccess(this.httpResult);
                    }
                    if (status != 0) {
                        RpcTrackerWriter.endTrackDuration(HttpServiceClientImpl.TAG, methodName);
                    } else {
                        RpcTrackerWriter.removeTrackDuration(HttpServiceClientImpl.TAG, methodName);
                    }
                    RpcTrackerWriter.endTraffic(spm, methodName);
                    // Traffic is reported only when some bytes were counted; after
                    // resetTrafficLenth both counts are 0, so a failed network attempt reports
                    // nothing.
                    if (HttpServiceClientImpl.this.mUpstreamLength > 0 || HttpServiceClientImpl.this.mDownstreamLength > 0) {
                        RpcTrackerWriter.reportTraffic(spm, methodName, HttpServiceClientImpl.this.mUpstreamLength, HttpServiceClientImpl.this.mDownstreamLength, HttpServiceClientImpl.this.mDownstreamType);
                    }
                }

                // ServiceException goes to onServiceException and NetworkException is passed
                // through unchanged. Any other failure, such as I/O, protocol or sign-check
                // errors, is wrapped in a NetworkException.
                protected void onPostExecute() {
                    if (this.mThrowable != null) {
                        if (this.mThrowable instanceof ServiceException) {
                            callback.onServiceException((ServiceException) this.mThrowable);
                        } else if (this.mThrowable instanceof NetworkException) {
                            callback.onNetworkException((NetworkException) this.mThrowable);
                        } else {
                            callback.onNetworkException(new NetworkException(this.mThrowable));
                        }
                    } else {
                        callback.onPostExecute(this.httpResult);
                    }
                }
            };
        }
        this.mRequestTask.execute();
    }

    /**
     * The counter is incremented before the comparison, so the first call returns true (1 <= 1)
     * and every later call returns false. This gives one replay per instance across all entry
     * points.
     */
    private boolean isRedo() {
        return this.redoCounter.incrementAndGet() <= 1;
    }

    /**
     * Abort failures are printed and swallowed, so release cannot throw. The connection manager is
     * shut down only when the factory reports auto shutdown after execution.
     */
    private void releaseHttpConnection() {
        try {
            if (this.request != null) {
                this.request.abort();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (this.clientFactory != null && this.clientFactory.isAutoShutDownAfterConnectionExecute()) {
            try {
                ClientConnectionManager connectionManager = this.httpClient.getConnectionManager();
                if (connectionManager != null) {
                    connectionManager.shutdown();
                }
            } catch (Throwable throwable2) {
                throwable2.printStackTrace();
            }
        }
    }

    /**
     * The Content-Length header is used when present. Otherwise a POST's entity length is used,
     * and then the raw query's bytes are added. Example: no header, a 120-byte POST entity and the
     * query "a=1&b=2" (7 bytes) give 127. An unparsable header leaves only the query length.
     */
    private long calculateRequestTrafficLength() {
        long len = 0;
        if (this.request == null) {
            return 0;
        }
        Header header = this.request.getFirstHeader(H_CONTENT_LENGTH);
        if (header == null) {
            if (this.request instanceof HttpPost) {
                HttpPost post = (HttpPost) this.request;
                HttpEntity entity = post.getEntity();
                if (entity != null) {
                    len = entity.getContentLength();
                }
            }
        } else if (header != null) {
            try {
                len = Long.parseLong(header.getValue());
            } catch (NumberFormatException e) {
            }
        }
        URI uri = this.request.getURI();
        if (uri != null) {
            String query = uri.getRawQuery();
            if (query != null) {
                if (query.length() > 0) {
                    byte[] bytes = query.getBytes();
                    if (bytes != null) {
                        len += (long) bytes.length;
                    }
                }
            }
        }
        return len;
    }

    /**
     * The callback's generic type decides whether the body is returned as raw text or handed to
     * the parser. Auth statuses are handled first, then either the parser consumes the whole
     * response or the body is read here for 200 and 206; any other status becomes a
     * ServiceException.
     */
    protected <T> T readHttpResponseContent(HttpResponse httpResponse, RpcCallback<T> callback) throws ServiceException, NetworkException, TimestampOutoftimeException, SignCheckException {
        String responseContent = null;
        Object httpResult = null;
        TypeInfo actualTypeInfo = TypeInfo.getClassGenericType(callback.getClass());
        HttpResponseParser httpResponseParser = getHttpResponseParser();
        StatusLine statusLine = httpResponse.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        // Statuses 421, 422, 401, 432 and 433 are treated as token problems. The listener below
        // receives the refresh outcome from the auth lifecycle listener.
        if (421 == statusCode || 422 == statusCode || 401 == statusCode || 432 == statusCode || 433 == statusCode) {
            RPCListener<String> refreshTokenListener = new RPCListener<String>() {
                public void onSuccess(String accessToken) {
                    boolean hasNewToken = !TextUtils.isEmpty(accessToken);
                    // mRefreshTokenStatus goes 0 (init) to 1 (success) or 2 (fail) and is never
                    // set back to 0 here. Only a callback while the status is 0 can trigger a
                    // redo; later ones are only traced.
                    if (HttpServiceClientImpl.this.mRefreshTokenStatus == 0) {
                        // A replay needs a blocking client, a non-empty new token and a current
                        // service request. Asynchronous clients always end with status 2, and
                        // nothing is replayed from here.
                        if (HttpServiceClientImpl.this.mServiceRequest != null && hasNewToken && !HttpServiceClientImpl.this.isAsynchronous) {
                            HttpServiceClientImpl.this.mServiceRequest.setAccessToken(accessToken);
                            if (HttpServiceClientImpl.this.mRedoTask != null) {
                                RFTraceUtils.trace(HttpServiceClientImpl.TAG, "redoing request...");
                                HttpServiceClientImpl.this.mRedoTask.redo();
                            }
                            // The status becomes 1 only after the replay returns, so it is still 0
                            // during the replay. It is the redo counter that stops a second replay
                            // if the replay fails auth again.
                            HttpServiceClientImpl.this.mRefreshTokenStatus = 1;
                        } else {
                            HttpServiceClientImpl.this.mRefreshTokenStatus = 2;
                        }
                    } else {
                        RFTraceUtils.trace(HttpServiceClientImpl.TAG, "has been redo request!!!");
                    }
                }

                // A failed refresh marks status 2, so the caller below throws, and an alarm naming
                // the account is raised.
                public void onException(int errorCode, String errorMessage) {
                    RFTraceUtils.trace(HttpServiceClientImpl.TAG, errorMessage);
                    HttpServiceClientImpl.this.mRefreshTokenStatus = 2;
                    ARFRobotUtils.coreAlarm("accessToken", "accessToken invalide", StringUtils.getAppendString("do refreshToken fail for accountName:", HttpServiceClientImpl.this.mAccountName), null);
                }
            };
            if (statusCode == 421) {
                AuthLifecycleListener authLifecycleListener = AlimeiResfulApi.getAuthProvider().getAuthLifecycleListener();
                if (authLifecycleListener != null) {
                    OpenApiMethods openApiMethods = this.mOpenApiMethods;
                    if (openApiMethods != null) {
                        authLifecycleListener.onAccessTokenInvalid(openApiMethods.domainType, this.mAccountName, refreshTokenListener);
                    } else {
                        authLifecycleListener.onAccessTokenInvalid(this.mAccountName, refreshTokenListener);
                    }
                }
                // Status is 1 only if the listener has already reported success by the time the
                // notification returns. In that case the replay has run and null is returned
                // instead of throwing.
                if (1 != this.mRefreshTokenStatus) {
                    throw new ServiceException(statusCode, "token\u975e\u6cd5", true);
                }
                return null;
            } else if (statusCode == 422) {
                AuthLifecycleListener authLifecycleListener = AlimeiResfulApi.getAuthProvider().getAuthLifecycleListener();
                if (authLifecycleListener != null) {
                    OpenApiMethods openApiMethods = this.mOpenApiMethods;
                    if (openApiMethods != null) {
                        authLifecycleListener.onAccessTokenExpired(openApiMethods.domainType, this.mAccountName, refreshTokenListener);
                    } else {
                        authLifecycleListener.onAccessTokenExpired(this.mAccountName, refreshTokenListener);
                    }
                }
                if (1 != this.mRefreshTokenStatus) {
                    throw new ServiceException(statusCode, "token\u8fc7\u671f", true);
                }
                return null;
            } else if ((statusCode == 401 || statusCode == 433 || statusCode == 432) && this.mOpenApiMethods != null) {
                int domainType = this.mOpenApiMethods.domainType;
                if (2000 == domainType || 4000 == domainType) {
                    AuthLifecycleListener authLifecycleListener2 = AlimeiResfulApi.getAuthProvider().getAuthLifecycleListener();
                    if (authLifecycleListener2 != null) {
                        authLifecycleListener2.onAccessTokenInvalid(this.mOpenApiMethods.domainType, this.mAccountName, refreshTokenListener);
                    }
                    throw new ServiceException(statusCode, "token invalid", true);
                }
            }
        }
        // A parser that takes the full response also receives non-200 statuses. The downstream
        // size comes from Content-Length or a positive entity length, and the connection is
        // released only if the parser asks for it.
        if (httpResponseParser.isHandleResponseIncludeStatus()) {
            this.mDownstreamType = 1;
            Header header = httpResponse.getFirstHeader(H_CONTENT_LENGTH);
            if (header != null) {
                try {
                    this.mDownstreamLength = Long.parseLong(header.getValue());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null && entity.getContentLength() > 0) {
                    this.mDownstreamLength = entity.getContentLength();
                }
            }
            httpResult = httpResponseParser.handleHttpResponseIncludeStatus(httpResponse, this.mServiceRequest.getRequestResultReference(), actualTypeInfo);
            if (httpResponseParser.isReleaseHttpConnection()) {
                releaseHttpConnection();
            }
        } else {
            byte[] responseContentBytes;
            // Full success: the body is read as bytes, its size recorded and the bytes decoded to
            // text. A missing entity is a ServiceException with code 0.
            if (statusCode == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity == null) {
                    throw new ServiceException(0, "\u670d\u52a1\u5668\u7aef\u8fd4\u56de\u7684\u5185\u5bb9\u65e0\u6548");
                }
                try {
                    responseContentBytes = EntityUtils.toByteArray(httpEntity);
                    if (responseContentBytes != null) {
                        this.mDownstreamLength = (long) responseContentBytes.length;
                        // The charset from the entity's Content-Type is used, with
                        // Settings.getDefaultCharset() as the fallback. An unknown name raises
                        // UnsupportedEncodingException, an IOException, which is reported as
                        // NetworkException.
                        responseContent = EntityUtils.getContentCharSet(httpEntity);
                        if (TextUtils.isEmpty(responseContent)) {
                            responseContent = Settings.getDefaultCharset();
                        }
                        responseContent = new String(responseContentBytes, responseContent);
                    }
                } catch (ParseException e2) {
                    throw new NetworkException(e2);
                } catch (IOException e3) {
                    throw new NetworkException(e3);
                }
                httpResult = responseContent;
                if (ARFLogger.isLogI()) {
                    ARFLogger.i("responseContent--->>>");
                    ARFLogger.i(responseContent);
                }
                JSONObject responseContentJson;
                // JSON parse errors are ignored, so non-JSON bodies still reach the parser; only a
                // parsable resultCode can raise the clock or signature exceptions.
                if (!TextUtils.isEmpty(responseContent)) {
                    try {
                        responseContentJson = new JSONObject(responseContent);
                        if (responseContentJson.has("resultCode")) {
                            parseResultCode(responseContentJson);
                        }
                    } catch (JSONException e4) {
                        e4.printStackTrace();
                    }
                }
                // With the gray switch on, the parser is used for every result type. With it off,
                // a callback typed to String receives the raw text, and every other type goes
                // through the parser.
                if (ARFGrayUtils.optRPCStringParser()) {
                    httpResult = httpResponseParser.handleHttpResponseAsText(responseContent, this.mServiceRequest.getRequestResultReference(), actualTypeInfo);
                } else if (!String.class.isAssignableFrom(actualTypeInfo.getRawType())) {
                    httpResult = httpResponseParser.handleHttpResponseAsText(responseContent, this.mServiceRequest.getRequestResultReference(), actualTypeInfo);
                }
                releaseHttpConnection();
            } else if (statusCode != 206) {
                throw new ServiceException(statusCode, statusLine.getReasonPhrase(), true);
            } else {
                // Partial content from ranged GETs is read and decoded just like a 200 response.
                HttpEntity httpEntity2 = httpResponse.getEntity();
                if (httpEntity2 == null) {
                    throw new ServiceException(0, "\u670d\u52a1\u5668\u7aef\u8fd4\u56de\u7684\u5185\u5bb9\u65e0\u6548");
                }
                try {
                    responseContentBytes = EntityUtils.toByteArray(httpEntity2);
                    if (responseContentBytes != null) {
                        this.mDownstreamLength = (long) responseContentBytes.length;
                        responseContent = EntityUtils.getContentCharSet(httpEntity2);
                        if (TextUtils.isEmpty(responseContent)) {
                            responseContent = Settings.getDefaultCharset();
                        }
                        responseContent = new String(responseContentBytes, responseContent);
                    }
                } catch (ParseException e22) {
                    throw new NetworkException(e22);
                } catch (IOException e32) {
                    throw new NetworkException(e32);
                }
                ARFLogger.i("responseContent--->>>");
                ARFLogger.i(responseContent);
                if (TextUtils.isEmpty(responseContent)) {
                    // An empty 206 body is replaced by a small JSON object holding statusCode 206,
                    // so the parser and the callback receive a non-empty result.
                    responseContent = "{\"statusCode\": 206}";
                } else {
                    try {
                        parseResultCode(new JSONObject(responseContent));
                    } catch (JSONException e42) {
                        e42.printStackTrace();
                    }
                }
                httpResult = responseContent;
                if (ARFGrayUtils.optRPCStringParser()) {
                    httpResult = httpResponseParser.handleHttpResponseAsText(responseContent, this.mServiceRequest.getRequestResultReference(), actualTypeInfo);
                } else if (!String.class.isAssignableFrom(actualTypeInfo.getRawType())) {
                    httpResult = httpResponseParser.handleHttpResponseAsText(responseContent, this.mServiceRequest.getRequestResultReference(), actualTypeInfo);
                }
                releaseHttpConnection();
            }
        }
        return (T) httpResult;
    }

    /**
     * Both counts are zeroed, so failed network attempts do not report traffic.
     */
    private void resetTrafficLenth() {
        this.mUpstreamLength = 0;
        this.mDownstreamLength = 0;
    }

    /**
     * Size reported to the base class statistics: downloads count for GET and uploads for POST.
     * The result is 0 before any call has set the method.
     */
    protected long getContentLenth() {
        if (TextUtils.equals("GET", this.method)) {
            return this.mDownstreamLength;
        }
        if (TextUtils.equals("POST", this.method)) {
            return this.mUpstreamLength;
        }
        return 0;
    }

    /**
     * Statistics path: the method's default name, or an empty string when there is no method.
     */
    protected String getPath() {
        return this.mOpenApiMethods != null ? this.mOpenApiMethods.getDefaultMethodName() : "";
    }

    protected String getMethod() {
        return this.method;
    }

    protected String getMp() {
        return "httpClient";
    }

    /**
     * Fetches the server time with a separate GET client from the global factory, using
     * METHOD_GET_TIMESTAMP and a request with no parameters. It expects a body of the form
     * {"data":{"timestamp":N}}. It then stores the offset and immediately replays the stored call.
     * A non-200 status is a ServiceException, and a missing entity is a ServiceException with code
     * 0.
     */
    private void handleTimestampOutoftimeExceptionAndRedo() throws ServiceException, NetworkException, IOException {
        try {
            HttpResponse httpResponse = AlimeiResfulApi.getHttpClientFactory().newHttpClientForGet(OpenApiMethods.METHOD_GET_TIMESTAMP).execute(DefaultHttpRequestBuilder.DefaultBuilder.buildHttpGet(this.mAccountName, AlimeiResfulApi.getHttpClientFactory(), OpenApiMethods.METHOD_GET_TIMESTAMP, new ServiceRequest() {
                public List<NameValuePair> buildRequestNameValuePairs() {
                    return null;
                }

                public Object getRequestResultReference() {
                    return null;
                }
            }));
            StatusLine statusLine = httpResponse.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity == null) {
                    throw new ServiceException(0, "\u670d\u52a1\u5668\u7aef\u8fd4\u56de\u7684\u5185\u5bb9\u65e0\u6548");
                }
                String responseContent;
                boolean timestampSynced = false;
                try {
                    responseContent = EntityUtils.toString(httpEntity, Settings.getDefaultCharset());
                    try {
                        JSONObject json = new JSONObject(responseContent);
                        if (json.has("data")) {
                            JSONObject dataObject = json.getJSONObject("data");
                            if (dataObject.has("timestamp")) {
                                long serverTimestamp = dataObject.getLong("timestamp");
                                // Example: a server timestamp of 10000 and a local clock of 9200
                                // store an offset of 800.
                                sTimestampDiff = serverTimestamp - System.currentTimeMillis();
                                timestampSynced = true;
                                if (ARFLogger.isLogI()) {
                                    ARFLogger.i("\u670d\u52a1\u5668timestamp \uff1d " + serverTimestamp + " \u65f6\u95f4\u5dee\u4e3a = " + sTimestampDiff);
                                    ARFLogger.i("----------------\u91cd\u65b0\u8fdb\u884c\u670d\u52a1\u5668\u8bf7\u6c42-------------------");
                                }
                                // The replay runs inside this method, before the response is
                                // logged, so in blocking mode its callbacks have fired when this
                                // method returns.
                                RedoTask redoTask = this.mRedoTask;
                                if (redoTask != null) {
                                    redoTask.redo();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (ParseException e2) {
                    throw new NetworkException(e2);
                } catch (IOException e3) {
                    throw new NetworkException(e3);
                }
                // Malformed JSON or missing data or timestamp fields end in a NetworkException, so
                // a resync that changed nothing is not taken as success.
                if (!timestampSynced) {
                    throw new NetworkException("Invalid timestamp response");
                }
                if (ARFLogger.isLogI()) {
                    ARFLogger.i("responseContent--->>>");
                    ARFLogger.i(responseContent);
                    return;
                }
                return;
            }
            throw new ServiceException(statusCode, statusLine.getReasonPhrase(), true);
        } catch (IOException e32) {
            throw e32;
        }
    }
}

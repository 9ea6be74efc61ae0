/*
 * Sends REST gateway calls over OkHttp and delivers their outcome to an RpcCallback. Each doGet,
 * doDelete, doPost or doPostWithFile call first checks connectivity. It then stores the
 * ServiceRequest and a RedoTask in fields, builds an OkHttp Request through the shared default
 * builder, and runs it either on the calling thread or, when the client was made asynchronous, on
 * a named background task. readHttpResponseContent turns a 401 into a token refresh plus at most
 * one repeat of the same do call; other statuses go to the response parser or become a
 * ServiceException. The current request, redo task and token-refresh status live in instance
 * fields, so one instance carries the state of the last call it started.
 */
package com.alibaba.alimei.restfulapi.spi.okhttp;

import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.RPCListener;
import com.alibaba.alimei.restfulapi.auth.AuthLifecycleListener;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.parser.gateway.BaseGatewayParser;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.response.data.gateway.BaseGatewayResult;
import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.spi.BaseServiceClient;
import com.alibaba.alimei.restfulapi.spi.FileWrapper;
import com.alibaba.alimei.restfulapi.spi.HttpRequestBuilder;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.EmptyServiceTicket;
import com.alibaba.alimei.restfulapi.spi.http.RedoTask;
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;
import com.alibaba.alimei.restfulapi.spi.okhttp.impl.DefaultOKHttpRequestBuilder;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.restfulapi.support.RFTraceUtils;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.alibaba.alimei.restfulapi.utils.CommonUtils;
import com.alibaba.alimei.restfulapi.utils.NetworkUtils;
import com.alibaba.alimei.restfulapi.utils.OKHttpUtils;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.util4.StringUtils2;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.task.TaskRunnerFactory;

public class GatewayOKHttpImpl extends BaseServiceClient {
    private static transient IpChange $ipChange;
    /**
     * Message of the NetworkException a RedoTask reports once isRedo has refused a further repeat.
     */
    private static final String ERROR_MSG_MAX_DO = "already max redo times";
    private static final String H_CONTENT_LENGTH = "Content-Length";
    /**
     * Upper bound checked by isRedo against the incremented mRedoCounter, so each instance repeats
     * a request at most once.
     */
    private static final int MAX_REDO = 1;
    /**
     * The three REFRESH_TOKEN values are the states of mRefreshTokenStatus: INIT until a refresh
     * callback has decided, then SUCCESS or FAIL.
     */
    private static final int REFRESH_TOKEN_FAIL = 2;
    private static final int REFRESH_TOKEN_INIT = 0;
    private static final int REFRESH_TOKEN_SUCCESS = 1;
    private static final String TAG = "GatewayOKHttpImpl";
    /**
     * Shared fallback parser, created on first need by getHttpResponseParser when no per-instance
     * parser was set.
     */
    private static HttpResponseParser sDefaultHttpResponseParser;
    private String mAccountName;
    private long mDownstreamLength;
    /**
     * Stays 0 from the constructor and becomes 1 once a parser has been given the whole response,
     * status included.
     */
    private int mDownstreamType;
    private HttpResponseParser mGatewayParser;
    private boolean mIsAsynchronous;
    private boolean mIsAttachAuthInfo;
    private volatile boolean isAborted = false;
    private OpenApiMethods mOpenApiMethods;
    private OKHttpFactory mOKHttpFactory;
    /**
     * Counts repeat attempts across every RedoTask of this instance; it is never lowered in this
     * class.
     */
    private AtomicInteger mRedoCounter;
    /**
     * Read by handleHttpResponseContent right after a 401 has been handled, so a SUCCESS there
     * means the request was already repeated and reported by that repeat.
     */
    private int mRefreshTokenStatus = 0;
    /**
     * Replaced by each do call and cleared by GeneralServiceTicket, so a ticket only repeats the
     * most recent request of this instance.
     */
    private RedoTask mRedoTask;
    private Request mRequest;
    private ServiceRequest mServiceRequest;
    private long mUpstreamLength;
    private long sTimestampDiff = 0;

    /**
     * Reports the upstream byte count for statistics: only a POST body is measured, and GET,
     * DELETE and any other method give 0.
     */
    private long calculateRequestTrafficLength(Request request) {
        IpChange ipChange = $ipChange;
        // When the runtime hook on $ipChange supports the given key, the call is passed to
        // ipc$dispatch and its result returned in place of the body; most methods here open with
        // such a check.
        if (AndroidInstantRuntime.support(ipChange, "413309785")) {
            return ((Long) ipChange.ipc$dispatch("413309785", new Object[]{this, request})).longValue();
        }
        if (request == null) {
            return 0;
        }
        if (request.method().equals("GET")) {
            return 0;
        }
        if (request.method().equals("POST")) {
            try {
                // For an OkHttp RequestBody, contentLength is -1 when the size is not known in
                // advance, and that value is returned as is.
                return request.body() != null ? request.body().contentLength() : 0;
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Turns a response into the callback's result type or throws. A 401 triggers the token-refresh
     * flow, a parser that wants the status gets the raw response, a 200 gets its body as text, and
     * any other status becomes a ServiceException. rpcCallback must not be null on the non-401
     * paths, since its class supplies the result type.
     */
    private <T> T readHttpResponseContent(Response response, RpcCallback<T> rpcCallback) throws ServiceException,
            NetworkException, IOException {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1319024775")) {
            return (T) ipChange.ipc$dispatch("-1319024775", new Object[]{this, response, rpcCallback});
        }
        HttpResponseParser httpResponseParser = getHttpResponseParser();
        int statusCode = response.code();
        if (401 == statusCode) {
            // Refreshes the access token and, if it worked, redoes the request
            RPCListener<String> refreshTokenListener = new RPCListener<String>() {
                private static transient IpChange $ipChange;

                @Override
                public void onException(int code, String message) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-335473884")) {
                        ipChange.ipc$dispatch("-335473884", new Object[]{this, code, message});
                        return;
                    }
                    RFTraceUtils.trace(TAG, message);
                    // Marking FAIL here makes the status check after onAccessTokenInvalid throw
                    // the 401 as a ServiceException.
                    GatewayOKHttpImpl.this.mRefreshTokenStatus = REFRESH_TOKEN_FAIL;
                    ARFRobotUtils.coreAlarm("accessToken", "accessToken invalide",
                            StringUtils.getAppendString("do refreshToken fail for accountName:",
                                    GatewayOKHttpImpl.this.mAccountName), null);
                }

                @Override
                public void onSuccess(String accessToken) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-807102625")) {
                        ipChange.ipc$dispatch("-807102625", new Object[]{this, accessToken});
                        return;
                    }
                    // An empty or null token counts as no token, so it leads to FAIL rather than a
                    // repeat.
                    boolean hasToken = !TextUtils.isEmpty(accessToken);
                    // Only the first decision counts: once the status has left INIT, a further
                    // success callback just traces and repeats nothing.
                    if (GatewayOKHttpImpl.this.mRefreshTokenStatus == REFRESH_TOKEN_INIT) {
                        // Asynchronous clients never repeat here; without a stored ServiceRequest
                        // or a token the status becomes FAIL and the 401 is thrown.
                        if (GatewayOKHttpImpl.this.mServiceRequest != null && hasToken
                                && !GatewayOKHttpImpl.this.mIsAsynchronous) {
                            GatewayOKHttpImpl.this.mServiceRequest.setAccessToken(accessToken);
                            if (GatewayOKHttpImpl.this.mRedoTask != null) {
                                RFTraceUtils.trace(TAG, "redoing request...");
                                // The repeat runs inside this callback, before the status below is
                                // set, so the repeated call is handled while the status is still
                                // INIT.
                                GatewayOKHttpImpl.this.mRedoTask.redo();
                            }
                            GatewayOKHttpImpl.this.mRefreshTokenStatus = REFRESH_TOKEN_SUCCESS;
                        } else {
                            GatewayOKHttpImpl.this.mRefreshTokenStatus = REFRESH_TOKEN_FAIL;
                        }
                    } else {
                        RFTraceUtils.trace(TAG, "has been redo request!!!");
                    }
                }
            };
            // With no lifecycle listener nobody can refresh the token, the status stays INIT, and
            // the check below throws.
            AuthLifecycleListener authLifecycleListener = AlimeiResfulApi.getAuthProvider().getAuthLifecycleListener();
            if (authLifecycleListener != null) {
                OpenApiMethods openApiMethods = this.mOpenApiMethods;
                if (openApiMethods != null) {
                    // The domain type of the open-API method is passed when one is known, so the
                    // refresh can target that domain.
                    authLifecycleListener.onAccessTokenInvalid(openApiMethods.domainType, mAccountName,
                            refreshTokenListener);
                } else {
                    authLifecycleListener.onAccessTokenInvalid(mAccountName, refreshTokenListener);
                }
            }
            // Checked as soon as onAccessTokenInvalid returns, so only a listener that calls back
            // before returning can turn the outcome into success.
            if (mRefreshTokenStatus != REFRESH_TOKEN_SUCCESS) {
                throw new ServiceException(statusCode, "token\u975e\u6cd5", true);
            }
            // The null result is never delivered: handleHttpResponseContent sees SUCCESS and
            // returns without calling the callback, since the repeat reports instead.
            return null;
        }
        // The generic type argument of the callback's class tells the parser what to build, e.g.
        // an RpcCallback of some result class yields that class.
        TypeInfo classGenericType = TypeInfo.getClassGenericType(rpcCallback.getClass());
        if (httpResponseParser.isHandleResponseIncludeStatus()) {
            mDownstreamType = 1;
            // A missing or non-numeric Content-Length leaves mDownstreamLength at its earlier
            // value; a header of 2048 sets it to 2048.
            String contentLength = response.header(H_CONTENT_LENGTH);
            if (!TextUtils.isEmpty(contentLength)) {
                try {
                    mDownstreamLength = Long.parseLong(contentLength);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            Object result = httpResponseParser.handleHttpResponseIncludeStatus(response,
                    mServiceRequest.getRequestResultReference(), classGenericType);
            // The parser decides whether the connection can be closed now or whether it still
            // reads from the response later.
            if (httpResponseParser.isReleaseHttpConnection()) {
                releaseHttpConnection(response);
            }
            return (T) result;
        }
        ResponseBody body = response.body();
        // On this path the whole body is read into a String before parsing, which also consumes
        // the stream.
        if (200 == statusCode) {
            Object result = httpResponseParser.handleHttpResponseAsText(body.string(),
                    mServiceRequest.getRequestResultReference(), classGenericType);
            if (httpResponseParser.isReleaseHttpConnection()) {
                releaseHttpConnection(response);
            }
            return (T) result;
        }
        if (body != null) {
            String httpMessage = response.message();
            // An empty body makes Gson return null, and the message then falls back to the HTTP
            // reason phrase alone. A body that is not JSON gives the same fallback.
            String bodyText = body.string();
            BaseGatewayResult result;
            try {
                result = GsonTools.getGsonInstance().fromJson(bodyText, BaseGatewayResult.class);
            } catch (JsonParseException e) {
                result = null;
            }
            // For a 404 whose JSON has a code and message, the text reads "http errMsg: Not Found,
            // biz code: <code>, biz errMsg: <message>"; an unparsed body gives only the reason
            // phrase.
            String errorMessage = result != null
                    ? StringUtils.getAppendString("http errMsg: ", httpMessage, ", biz code: ",
                    result.getDetailErrorCode(), ", biz errMsg: ", result.getMessage()) : httpMessage;
            throw new ServiceException(statusCode, errorMessage, true);
        }
        ARFLogger.e(TAG,
                StringUtils.getAppendString("handleHttpResponseIncludeStatus fail statusCode: ",
                        String.valueOf(statusCode), ", while response body is null"));
        // Reached only for a status other than 200 or 401 with no body and a parser that does not
        // take the status itself.
        throw new ServiceException(statusCode, "response body null");
    }

    /**
     * Clears both traffic counters so a failed network read does not report a stale byte count.
     */
    private void resetTrafficLenth() {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-1363892852")) {
            this.mUpstreamLength = 0;
            this.mDownstreamLength = 0;
            return;
        }
        ipChange.ipc$dispatch("-1363892852", new Object[]{this});
    }

    /**
     * Stores the account name, the asynchronous flag, the method descriptor and the flag z2, and
     * takes the OkHttp factory once, at construction. The redo counter starts at 0, so isRedo
     * allows exactly one repeat. mDimensionMap and mMeasureMap are inherited statistics maps, here
     * sized for five entries.
     */
    public GatewayOKHttpImpl(String str, boolean z, OpenApiMethods openApiMethods, boolean z2) {
        this.mAccountName = str;
        this.mIsAsynchronous = z;
        this.mOpenApiMethods = openApiMethods;
        this.mIsAttachAuthInfo = z2;
        this.mRedoCounter = new AtomicInteger(0);
        this.mDownstreamType = 0;
        this.mOKHttpFactory = AlimeiResfulApi.getOkHttpFactory();
        this.mDimensionMap = new HashMap(5);
        this.mMeasureMap = new HashMap(5);
    }

    /**
     * Chooses the thread for the call: when the isAborted flag is set nothing is sent and no
     * callback is invoked.
     */
    private <T> void executeRequest(Request request, RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1780284203")) {
            ipChange.ipc$dispatch("1780284203", new Object[]{this, request, rpcCallback});
        } else if (!this.isAborted) {
            if (this.mIsAsynchronous) {
                executeNonBlockRequest(request, rpcCallback);
            } else {
                executeWithBlockRequest(request, rpcCallback);
            }
        }
    }

    /**
     * Returns at once and runs the same blocking path on a NORMAL-priority named task, so the
     * caller gets its ticket before any callback fires.
     */
    private <T> void executeNonBlockRequest(final Request request, final RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2020738571")) {
            ipChange.ipc$dispatch("2020738571", new Object[]{this, request, rpcCallback});
            return;
        }
        TaskRunnerFactory.createWithPriority(ThreadPriority.NORMAL).executeNamed("CMail okhttp execute async request", new Runnable() {
            private static transient IpChange $ipChange;

            @Override
            public void run() {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "259880461")) {
                    ipChange.ipc$dispatch("259880461", new Object[]{this});
                } else {
                    GatewayOKHttpImpl.this.executeWithBlockRequest(request, rpcCallback);
                }
            }
        });
    }

    /**
     * Runs one HTTP exchange on the current thread. Statistics are started first; a transport
     * failure is reported as a NetworkException with error code 1000 and committed here, while a
     * delivered response is handled and committed by handleHttpResponseContent.
     */
    private <T> void executeWithBlockRequest(Request request, RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1488676876")) {
            ipChange.ipc$dispatch("1488676876", new Object[]{this, request, rpcCallback});
            return;
        }
        startStatics();
        OkHttpClient okHttpClient = mOKHttpFactory.getOKHttpClient();
        Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
            handleHttpResponseContent(response, rpcCallback);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException(e));
            }
            ARFLogger.e(TAG, e);
            // The code is the plain string "1000" and the message comes from CommonUtils, the same
            // pair the IOException branch records.
            setRpcError(String.valueOf(1000), CommonUtils.getErrorMsg(e));
            commitStatics();
            // Drop the pooled connections to the host that timed out
            try {
                // Uses the host of mRequest, the request last built by a do call. Connections to
                // that host are removed, then the whole pool is evicted so the next call opens
                // fresh ones; any failure there is only logged.
                OKHttpUtils.removeOkHttpConnect(okHttpClient.connectionPool(), mRequest.url().host());
                okHttpClient.connectionPool().evictAll();
            } catch (Throwable t) {
                ARFLogger.e(TAG, t);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException(e));
            }
            setRpcError(String.valueOf(1000), CommonUtils.getErrorMsg(e));
            commitStatics();
        } finally {
            // Closes the response on every path, even after releaseHttpConnection may already have
            // closed it; a failing close is logged and not rethrown.
            if (response != null) {
                try {
                    response.close();
                } catch (Throwable t) {
                    ARFLogger.e(TAG, t);
                }
            }
        }
    }

    /**
     * Reported to the base client as always true for this implementation.
     */
    @Override
    public boolean isGzipEnable() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "826863712")) {
            return ((Boolean) ipChange.ipc$dispatch("826863712", new Object[]{this})).booleanValue();
        }
        return true;
    }

    @Override
    public void cancel() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "978911177")) {
            ipChange.ipc$dispatch("978911177", new Object[]{this});
        }
    }

    @Override
    public boolean isCancelled() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1215057276")) {
            return ((Boolean) ipChange.ipc$dispatch("-1215057276", new Object[]{this})).booleanValue();
        }
        return false;
    }

    @Override
    public void setHttpRequestBuilder(HttpRequestBuilder httpRequestBuilder) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1213600902")) {
            ipChange.ipc$dispatch("1213600902", new Object[]{this, httpRequestBuilder});
        }
    }

    /**
     * A parser set here replaces the shared default for this instance only.
     */
    @Override
    public void setHttpResponseParser(HttpResponseParser httpResponseParser) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "377203119")) {
            ipChange.ipc$dispatch("377203119", new Object[]{this, httpResponseParser});
            return;
        }
        this.mGatewayParser = httpResponseParser;
    }

    /**
     * Prefers the per-instance parser, else builds the shared BaseGatewayParser on first use and
     * returns it on every later call.
     */
    private HttpResponseParser getHttpResponseParser() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-204543547")) {
            return (HttpResponseParser) ipChange.ipc$dispatch("-204543547", new Object[]{this});
        }
        HttpResponseParser httpResponseParser = this.mGatewayParser;
        if (httpResponseParser != null) {
            return httpResponseParser;
        }
        if (sDefaultHttpResponseParser == null) {
            sDefaultHttpResponseParser = new BaseGatewayParser();
        }
        return sDefaultHttpResponseParser;
    }

    /**
     * Reads one response and reports it. On success the callback receives onSuccess and then
     * onPostExecute with the same result, and statistics are ended. On failure the connection is
     * released and the error recorded. Statistics are committed on both paths, except when a token
     * refresh has already repeated the request.
     */
    private <T> void handleHttpResponseContent(Response response, RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-835665529")) {
            ipChange.ipc$dispatch("-835665529", new Object[]{this, response, rpcCallback});
            return;
        }
        Exception exception = null;
        Object result = null;
        String errorCode;
        String errorMsg;
        try {
            // The upload size is taken from the request attached to the response, before the body
            // is read.
            mUpstreamLength = calculateRequestTrafficLength(response.request());
            result = readHttpResponseContent(response, rpcCallback);
            // The request has already been redone after a token refresh
            if (mRefreshTokenStatus == REFRESH_TOKEN_SUCCESS) {
                return;
            }
            errorCode = null;
            errorMsg = null;
        } catch (ServiceException e) {
            exception = e;
            RFTraceUtils.trace(TAG, e);
            // A service failure is recorded as "1001:" plus its result code, e.g. result code 500
            // gives "1001:500".
            errorCode = StringUtils.getAppendString(String.valueOf(1001), ":", String.valueOf(e.getResultCode()));
            errorMsg = e.getResultMsg();
            if (rpcCallback != null) {
                rpcCallback.onServiceException(e);
            }
        } catch (NetworkException e) {
            exception = e;
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(e);
            }
            // Network and IO failures reset the traffic counters; a ServiceException keeps the
            // lengths already measured.
            resetTrafficLenth();
            errorCode = String.valueOf(1000);
            errorMsg = CommonUtils.getErrorMsg(e);
            RFTraceUtils.trace(TAG, e);
        } catch (IOException e) {
            exception = e;
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException(e));
            }
            resetTrafficLenth();
            errorCode = String.valueOf(1000);
            errorMsg = CommonUtils.getErrorMsg(e);
            RFTraceUtils.trace(TAG, e);
        }
        // Logging is wrapped because the log line reads mRequest and the request fingerprint; if
        // building it throws, that is logged and the error path still commits statistics.
        if (exception != null) {
            releaseHttpConnection(response);
            setRpcError(errorCode, errorMsg);
            try {
                ARFLogger.e(TAG,
                        StringUtils2.concat("accountName: ", mAccountName, ", request path: ",
                                mRequest.url().encodedPath(), " fp: ", OKHttpUtils.getReqFp(mServiceRequest), " fail"),
                        exception);
            } catch (Throwable t) {
                ARFLogger.e(TAG, t);
            }
        } else {
            // The network phase ends before the callback runs, and the handling phase ends after
            // it, so callback time falls into the handling measure.
            endNetStatics();
            ARFLogger.e(TAG,
                    StringUtils2.concat("accountName: ", mAccountName, ", request path: ",
                            mRequest.url().encodedPath(), " fp: ", OKHttpUtils.getReqFp(mServiceRequest), " success"));
            if (rpcCallback != null) {
                rpcCallback.onSuccess((T) result);
                rpcCallback.onPostExecute((T) result);
            }
            endHandleStatics();
        }
        commitStatics();
    }

    /**
     * Sends a gateway GET. With no network the callback gets a NetworkException and an
     * EmptyServiceTicket is returned, with no fields changed. Otherwise the request and a RedoTask
     * that calls doGet again with the same arguments are stored first, so a 401 during execution
     * can repeat it.
     */
    @Override
    public <T> RpcServiceTicket doGet(final ServiceRequest serviceRequest, final RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1618736186")) {
            return (RpcServiceTicket) ipChange.ipc$dispatch("-1618736186", new Object[]{this, serviceRequest, rpcCallback});
        } else if (!NetworkUtils.isNetWorkAvailable(AlimeiResfulApi.getAppContext())) {
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException("Network not available"));
            }
            return new EmptyServiceTicket();
        } else {
            this.mServiceRequest = serviceRequest;
            this.mRedoTask = new RedoTask() {
                private static transient IpChange $ipChange;

                @Override
                public void redo() {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-212775016")) {
                        ipChange.ipc$dispatch("-212775016", new Object[]{this});
                    } else if (GatewayOKHttpImpl.this.isRedo()) {
                        GatewayOKHttpImpl.this.doGet(serviceRequest, rpcCallback);
                    } else {
                        RpcCallback callback = rpcCallback;
                        if (callback != null) {
                            callback.onNetworkException(new NetworkException(GatewayOKHttpImpl.ERROR_MSG_MAX_DO));
                        }
                    }
                }
            };
            try {
                this.mRequest = getRequestBuilder().buildGatewayGet(this.mAccountName, this.mOKHttpFactory, this.mOpenApiMethods, serviceRequest);
                executeRequest(this.mRequest, rpcCallback);
            } catch (UnknownHostException e) {
                ARFLogger.e(TAG, e);
                if (rpcCallback != null) {
                    rpcCallback.onNetworkException(new NetworkException(e));
                }
            } catch (UnsupportedEncodingException e2) {
                ARFLogger.e(TAG, e2);
                if (rpcCallback != null) {
                    rpcCallback.onNetworkException(new NetworkException(e2));
                }
            }
            // A GeneralServiceTicket is returned even when building failed, since the failure has
            // already gone to the callback.
            return new GeneralServiceTicket();
        }
    }

    /**
     * Same flow as doGet, but it builds a gateway DELETE and its RedoTask repeats doDelete;
     * calculateRequestTrafficLength counts 0 upstream bytes for it.
     */
    @Override
    public <T> RpcServiceTicket doDelete(final ServiceRequest serviceRequest, final RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1098495753")) {
            return (RpcServiceTicket) ipChange.ipc$dispatch("-1098495753", new Object[]{this, serviceRequest, rpcCallback});
        } else if (!NetworkUtils.isNetWorkAvailable(AlimeiResfulApi.getAppContext())) {
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException("Network not available"));
            }
            return new EmptyServiceTicket();
        } else {
            this.mServiceRequest = serviceRequest;
            this.mRedoTask = new RedoTask() {
                private static transient IpChange $ipChange;

                @Override
                public void redo() {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-802315531")) {
                        ipChange.ipc$dispatch("-802315531", new Object[]{this});
                    } else if (GatewayOKHttpImpl.this.isRedo()) {
                        GatewayOKHttpImpl.this.doDelete(serviceRequest, rpcCallback);
                    } else {
                        RpcCallback callback = rpcCallback;
                        if (callback != null) {
                            callback.onNetworkException(new NetworkException(GatewayOKHttpImpl.ERROR_MSG_MAX_DO));
                        }
                    }
                }
            };
            try {
                this.mRequest = getRequestBuilder().buildGatewayDelete(this.mAccountName, this.mOKHttpFactory, this.mOpenApiMethods, serviceRequest);
                executeRequest(this.mRequest, rpcCallback);
            } catch (UnknownHostException e) {
                ARFLogger.e(TAG, e);
                if (rpcCallback != null) {
                    rpcCallback.onNetworkException(new NetworkException(e));
                }
            } catch (UnsupportedEncodingException e2) {
                ARFLogger.e(TAG, e2);
                if (rpcCallback != null) {
                    rpcCallback.onNetworkException(new NetworkException(e2));
                }
            }
            return new GeneralServiceTicket();
        }
    }

    /**
     * Same flow as doGet for a gateway POST; its RedoTask repeats doPost, and the POST body length
     * becomes the upstream traffic figure.
     */
    @Override
    public <T> RpcServiceTicket doPost(final ServiceRequest serviceRequest, final RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1755360930")) {
            return (RpcServiceTicket) ipChange.ipc$dispatch("1755360930", new Object[]{this, serviceRequest, rpcCallback});
        } else if (!NetworkUtils.isNetWorkAvailable(AlimeiResfulApi.getAppContext())) {
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException("Network not available"));
            }
            return new EmptyServiceTicket();
        } else {
            this.mServiceRequest = serviceRequest;
            this.mRedoTask = new RedoTask() {
                private static transient IpChange $ipChange;

                @Override
                public void redo() {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-409288521")) {
                        ipChange.ipc$dispatch("-409288521", new Object[]{this});
                    } else if (GatewayOKHttpImpl.this.isRedo()) {
                        GatewayOKHttpImpl.this.doPost(serviceRequest, rpcCallback);
                    } else {
                        RpcCallback callback = rpcCallback;
                        if (callback != null) {
                            callback.onNetworkException(new NetworkException(GatewayOKHttpImpl.ERROR_MSG_MAX_DO));
                        }
                    }
                }
            };
            this.mRequest = getRequestBuilder().buildGatewayPost(this.mAccountName, this.mOKHttpFactory, this.mOpenApiMethods, serviceRequest);
            executeRequest(this.mRequest, rpcCallback);
            return new GeneralServiceTicket();
        }
    }

    /**
     * Same flow for a POST that uploads one file. The progress listener goes to the request
     * builder, and a repeat resends the same file with the same listener.
     */
    @Override
    public <T> RpcServiceTicket doPostWithFile(final ServiceRequest serviceRequest, final File file, final OnProgressListener onProgressListener, final RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-586935510")) {
            return (RpcServiceTicket) ipChange.ipc$dispatch("-586935510", new Object[]{this, serviceRequest, file, onProgressListener, rpcCallback});
        } else if (!NetworkUtils.isNetWorkAvailable(AlimeiResfulApi.getAppContext())) {
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException("Network not available"));
            }
            return new EmptyServiceTicket();
        } else {
            this.mServiceRequest = serviceRequest;
            this.mRedoTask = new RedoTask() {
                private static transient IpChange $ipChange;

                @Override
                public void redo() {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-605802026")) {
                        ipChange.ipc$dispatch("-605802026", new Object[]{this});
                    } else if (GatewayOKHttpImpl.this.isRedo()) {
                        GatewayOKHttpImpl.this.doPostWithFile(serviceRequest, file, onProgressListener, rpcCallback);
                    } else {
                        RpcCallback callback = rpcCallback;
                        if (callback != null) {
                            callback.onNetworkException(new NetworkException(GatewayOKHttpImpl.ERROR_MSG_MAX_DO));
                        }
                    }
                }
            };
            this.mRequest = getRequestBuilder().buildPostFile(this.mAccountName, this.mOKHttpFactory, this.mOpenApiMethods, serviceRequest, file, onProgressListener);
            executeRequest(this.mRequest, rpcCallback);
            return new GeneralServiceTicket();
        }
    }

    /**
     * Gives the statistics path: "gateway" with no method descriptor, the bare "createReplyAll" or
     * "createReply" when the default method name ends with one of them, else the name unchanged,
     * empty or null included.
     */
    @Override
    protected String getPath() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1299675252")) {
            return (String) ipChange.ipc$dispatch("1299675252", new Object[]{this});
        }
        OpenApiMethods openApiMethods = this.mOpenApiMethods;
        if (openApiMethods == null) {
            return "gateway";
        }
        String defaultMethodName = openApiMethods.getDefaultMethodName();
        if (!TextUtils.isEmpty(defaultMethodName)) {
            if (defaultMethodName.endsWith("createReplyAll")) {
                return "createReplyAll";
            }
            if (defaultMethodName.endsWith("createReply")) {
                return "createReply";
            }
        }
        return defaultMethodName;
    }

    /**
     * Empty string until a do call has built a request, then that request's HTTP method.
     */
    @Override
    protected String getMethod() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-806781392")) {
            return (String) ipChange.ipc$dispatch("-806781392", new Object[]{this});
        }
        Request request = this.mRequest;
        if (request != null) {
            return request.method();
        }
        return "";
    }

    @Override
    protected long getContentLenth() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1395736683")) {
            return ((Long) ipChange.ipc$dispatch("-1395736683", new Object[]{this})).longValue();
        }
        return 0;
    }

    /**
     * Label reported to the base client's statistics for this transport.
     */
    @Override
    protected String getMp() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-782538766")) {
            return (String) ipChange.ipc$dispatch("-782538766", new Object[]{this});
        }
        return "OKHttp";
    }

    /**
     * Every request is built by the one shared default OkHttp request builder.
     */
    private static OKHttpRequestBuilder getRequestBuilder() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1081668353")) {
            return (OKHttpRequestBuilder) ipChange.ipc$dispatch("1081668353", new Object[0]);
        }
        return DefaultOKHttpRequestBuilder.defaultBuilder;
    }

    /**
     * Counts the attempt even when it is refused, so the counter keeps growing past MAX_REDO after
     * the first repeat.
     */
    private boolean isRedo() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "1006058815") ? ((Boolean) ipChange.ipc$dispatch("1006058815", new Object[]{this})).booleanValue() : this.mRedoCounter.incrementAndGet() <= MAX_REDO;
    }

    /**
     * Closing the response frees its connection; a null response is ignored.
     */
    private void releaseHttpConnection(Response response) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1785397960")) {
            ipChange.ipc$dispatch("1785397960", new Object[]{this, response});
        } else if (response != null) {
            response.close();
        }
    }

    /**
     * Ticket handed back by the do methods. It acts on the enclosing client, so its actions affect
     * whichever request that client ran last.
     */
    public class GeneralServiceTicket implements RpcServiceTicket {
        private static transient IpChange $ipChange;

        private GeneralServiceTicket() {
        }

        /**
         * Clearing the redo task means a later 401 refresh or redo on this ticket repeats nothing.
         */
        @Override
        public void cancle() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1817943900")) {
                ipChange.ipc$dispatch("1817943900", new Object[]{this});
                return;
            }
            GatewayOKHttpImpl.this.cancel();
            GatewayOKHttpImpl.this.mRedoTask = null;
        }

        /**
         * Runs the stored repeat at most once through this ticket, then clears it, so a second
         * call does nothing.
         */
        @Override
        public void redo() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "990982186")) {
                ipChange.ipc$dispatch("990982186", new Object[]{this});
                return;
            }
            if (GatewayOKHttpImpl.this.mRedoTask != null) {
                GatewayOKHttpImpl.this.mRedoTask.redo();
            }
            GatewayOKHttpImpl.this.mRedoTask = null;
        }

        /**
         * Reports true whatever the outcome of the request.
         */
        public boolean isSuccess() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1694911949")) {
                return ((Boolean) ipChange.ipc$dispatch("1694911949", new Object[]{this})).booleanValue();
            }
            return true;
        }

        public void setSuccess(boolean z) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1197410323")) {
                ipChange.ipc$dispatch("-1197410323", new Object[]{this, Boolean.valueOf(z)});
            }
        }

        @Override
        public void release() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1218277819")) {
                ipChange.ipc$dispatch("1218277819", new Object[]{this});
                return;
            }
            GatewayOKHttpImpl.this.releaseHttpConnection(null);
        }
    }

    /**
     * Unless the runtime hook handles it, no request is sent and null is returned instead of a
     * ticket; the other overloads below behave the same way.
     */
    @Override
    public <T> RpcServiceTicket doGetChunked(ServiceRequest serviceRequest, RpcCallback<T> rpcCallback, long j, long j2) {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-2143934164") ? (RpcServiceTicket) ipChange.ipc$dispatch("-2143934164", new Object[]{this, serviceRequest, rpcCallback, Long.valueOf(j), Long.valueOf(j2)}) : null;
    }

    @Override
    public <T> RpcServiceTicket doPostWithFile(ServiceRequest serviceRequest, boolean z, Map<String, File> map, long j, long j2, RpcCallback<T> rpcCallback, OnProgressListener onProgressListener) {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "384413590") ? (RpcServiceTicket) ipChange.ipc$dispatch("384413590", new Object[]{this, serviceRequest, Boolean.valueOf(z), map, Long.valueOf(j), Long.valueOf(j2), rpcCallback, onProgressListener}) : null;
    }

    @Override
    public <T> RpcServiceTicket doPostWithAttachmentFile(ServiceRequest serviceRequest, Map<String, File> map, OnProgressListener onProgressListener, RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "1655768073") ? (RpcServiceTicket) ipChange.ipc$dispatch("1655768073", new Object[]{this, serviceRequest, map, onProgressListener, rpcCallback}) : null;
    }

    @Override
    public <T> RpcServiceTicket doPostWithFiles(ServiceRequest serviceRequest, Map<String, FileWrapper> map, RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "2024456170") ? (RpcServiceTicket) ipChange.ipc$dispatch("2024456170", new Object[]{this, serviceRequest, map, rpcCallback}) : null;
    }

    @Override
    public <T> RpcServiceTicket doPostWithFile(ServiceRequest serviceRequest, Map<String, FileWrapper> map, RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "1591901909") ? (RpcServiceTicket) ipChange.ipc$dispatch("1591901909", new Object[]{this, serviceRequest, map, rpcCallback}) : null;
    }

    @Override
    public <T> RpcServiceTicket doPostWebmailRequest(ServiceRequest serviceRequest, RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-1753827906") ? (RpcServiceTicket) ipChange.ipc$dispatch("-1753827906", new Object[]{this, serviceRequest, rpcCallback}) : null;
    }
}

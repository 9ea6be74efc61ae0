/*
 * Sends one account's REST calls over OkHttp and turns each response into callback events and
 * statistics. Each public do method checks the network and stores the request and a redo task. It
 * then builds an OkHttp Request with the shared request builder and runs it on the calling thread
 * or on a worker task. Response handling maps HTTP status codes and JSON resultCode values to
 * onSuccess, onServiceException or onNetworkException, and records error codes and traffic length
 * through statistics methods inherited from BaseServiceClient. For synchronous clients, a 421 or
 * 422 status can trigger a token refresh through the auth listener and a single replay guarded by
 * an atomic counter. Each call overwrites mServiceRequest, mRequest and mRedoTask, and later steps
 * read them back, so these fields always describe the most recent call.
 */
package com.alibaba.alimei.restfulapi.spi.okhttp;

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
import com.alibaba.alimei.restfulapi.spi.http.EmptyServiceTicket;
import com.alibaba.alimei.restfulapi.spi.http.RedoTask;
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;
import com.alibaba.alimei.restfulapi.spi.okhttp.impl.DefaultOKHttpRequestBuilder;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.alimei.restfulapi.support.RFTraceUtils;
import com.alibaba.alimei.restfulapi.support.Settings;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils;
import com.alibaba.alimei.restfulapi.utils.CommonUtils;
import com.alibaba.alimei.restfulapi.utils.NetworkUtils;
import com.alibaba.alimei.restfulapi.utils.OKHttpUtils;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.util4.StringUtils2;
import app.util4.ThrowableUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http2.ConnectionShutdownException;
import okhttp3.internal.http2.StreamResetException;

import org.json.JSONException;
import org.json.JSONObject;

import app.task.TaskRunnerFactory;

/**
 * Client for one account. The asynchronous flag, the attach-auth flag and the OpenApiMethods
 * passed to the constructor stay fixed, while the request fields are replaced by every do call.
 * GeneralServiceTicket reaches back into this instance's mRedoTask, so a ticket acts on whatever
 * redo task the latest call stored.
 */
public class OKHttpServiceImpl extends BaseServiceClient {
    /**
     * Every method first asks AndroidInstantRuntime.support about this field and its own id. When
     * that returns true, the call goes to ipc$dispatch with this and the arguments, and the
     * method's own body is skipped.
     */
    private static transient IpChange $ipChange;
    private static final String ERROR_MSG_MAX_DO = "already max redo times";
    private static final String H_CONTENT_LENGTH = "Content-Length";
    /**
     * isRedo compares against the literal 1, which matches this value, so each instance allows one
     * replay.
     */
    private static final int MAX_REDO = 1;
    /**
     * These three values are the states of mRefreshTokenStatus, although the code writes the
     * literals 0, 1 and 2 directly. 0 means no refresh outcome yet, 1 means a new token was set
     * and the request replayed, and 2 means the refresh failed or could not be used.
     */
    private static final int REFRESH_TOKEN_FAIL = 2;
    private static final int REFRESH_TOKEN_INIT = 0;
    private static final int REFRESH_TOKEN_SUCCESS = 1;
    private static final String TAG = "OKHttpServiceImpl";
    /**
     * Created lazily by getHttpResponseParser and shared by every instance that has no parser of
     * its own.
     */
    private static TextHttpResponseParser sDefaultHttpResponseParser = null;
    private String mAccountName;
    /**
     * Response size in bytes. It comes from the Content-Length header when the parser consumes the
     * whole response, and from the length of the body byte array on the 200 and 206 paths.
     */
    private long mDownstreamLength;
    /**
     * Set to 1 only on the path where the parser handles the raw response, including its status.
     */
    private int mDownstreamType;
    private HttpResponseParser mHttpResponseParser;
    private boolean mIsAsynchronous;
    private boolean mIsAttachAuthInfo;
    private OpenApiMethods mOpenApiMethods;
    /**
     * Replays the most recent do call with its original arguments. It is replaced on every call
     * and cleared by the ticket's cancle and redo.
     */
    private RedoTask mRedoTask;
    /**
     * Counts replay attempts over the whole life of the instance; isRedo increments it before
     * deciding.
     */
    private AtomicInteger mRedoCounter;
    /**
     * The last request built; getMethod, getContentLenth, the log lines and handleNetworkException
     * read it.
     */
    private Request mRequest;
    /**
     * Written by the token listener in readHttpResponseContent and read right after the auth
     * callback returns, and again in handleHttpResponseContent.
     */
    private int mRefreshTokenStatus;
    private ServiceRequest mServiceRequest;
    /**
     * Request body size, used by getContentLenth for POST calls.
     */
    private long mUpstreamLength;
    private OKHttpFactory mOKHttpFactory;
    /**
     * Checked in executeRequest; when true, no request is sent and no callback fires.
     */
    private volatile boolean isAborted;
    /**
     * Only printed in the log message written before a TimestampOutoftimeException is thrown.
     */
    private long sTimestampDiff;

    /**
     * Starts with an empty state: refresh status 0, redo counter 0, downstream type 0.
     * isAsynchronous decides whether requests run on a worker task. isAttachAuthInfo decides
     * whether doGetChunked fills in a missing access token.
     */
    public OKHttpServiceImpl(String accountName, boolean isAsynchronous, OpenApiMethods openApiMethods, boolean isAttachAuthInfo) {
        this.isAborted = false;
        this.mRefreshTokenStatus = 0;
        this.mDownstreamType = 0;
        this.sTimestampDiff = 0;
        this.mAccountName = accountName;
        this.mIsAsynchronous = isAsynchronous;
        this.mOpenApiMethods = openApiMethods;
        this.mIsAttachAuthInfo = isAttachAuthInfo;
        this.mRedoCounter = new AtomicInteger(0);

        this.mOKHttpFactory = this.getOKHttpFactory();
        // Both maps are inherited from BaseServiceClient and start empty with an initial capacity
        // of 5 for each client instance.
        this.mDimensionMap = new HashMap(5);
        this.mMeasureMap = new HashMap(5);
    }

    /**
     * Upstream traffic for statistics. GET requests and a null request count 0, and so does any
     * method other than POST. A POST counts its body's contentLength, so a form body of 512 bytes
     * yields 512.
     */
    private long calculateRequestTrafficLength(Request request) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2021651632")) {
            return (long) ipChange.ipc$dispatch("-2021651632", new Object[]{this, request});
        }
        if (request != null) {
            // A GET carries no body, so nothing is counted as sent.
            if (request.method().equals("GET")) return 0L;
            if (request.method().equals("POST")) {
                try {
                    if (request.body() == null) return 0L;
                    // OkHttp's RequestBody reports -1 when the length is unknown, and that -1 is
                    // returned unchanged.
                    long l = request.body().contentLength();
                    return l;
                } catch (IOException iOException) {
                    // A body that cannot report its length is treated as zero bytes rather than
                    // failing the response handling.
                    iOException.printStackTrace();
                    return 0L;
                }
            }
        }
        // Reached for a null request or for methods such as PUT or DELETE.
        return 0L;
    }

    /**
     * Moves the blocking exchange onto a task runner thread. The caller returns at once, and every
     * callback then fires on that worker thread, not on the caller's.
     */
    private <T> void executeNonBlockRequest(final Request request, final RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1254056062")) {
            ipChange.ipc$dispatch("-1254056062", new Object[]{this, request, rpcCallback});
            return;
        } else {
            Runnable runnable = new Runnable() {
                private static transient IpChange $ipChange;

                @Override
                public void run() {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "1936426042")) {
                        ipChange.ipc$dispatch("1936426042", new Object[]{this});
                        return;
                    } else {
                        OKHttpServiceImpl.this.executeWithBlockRequest(request, rpcCallback);
                        return;
                    }
                }
            };
            // The task is named with TAG and runs at NORMAL priority; the runner decides when it
            // starts.
            TaskRunnerFactory.createWithPriority(ThreadPriority.NORMAL).executeNamed(TAG, runnable);
            return;
        }
    }

    /**
     * Single entry point used by all do methods. It chooses the worker-thread or calling-thread
     * path from the constructor's isAsynchronous flag.
     */
    private <T> void executeRequest(Request request, RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "706476962")) {
            ipChange.ipc$dispatch("706476962", new Object[]{this, request, rpcCallback});
            return;
        }
        // An aborted client drops the request silently; the callback is never told.
        if (this.isAborted) {
            return;
        }
        if (this.mIsAsynchronous) {
            this.executeNonBlockRequest(request, rpcCallback);
            return;
        }
        this.executeWithBlockRequest(request, rpcCallback);
    }

    /**
     * Runs one request to completion on the current thread and routes every outcome to the
     * callback and statistics. Every path except an early return inside handleHttpResponseContent
     * ends with commitStatics.
     */
    private <T> void executeWithBlockRequest(Request request, RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1245708939")) {
            ipChange.ipc$dispatch("-1245708939", new Object[]{this, request, rpcCallback});
            return;
        }
        // Statistics are started before the call is made, so whatever startStatics records begins
        // before the request is sent.
        this.startStatics();
        // The client is fetched from the global factory on every call rather than from
        // mOKHttpFactory.
        OkHttpClient okHttpClient = this.getOKHttpFactory().getOKHttpClient();
        Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
            // On this path, handleHttpResponseContent owns the callbacks and the statistics
            // commit.
            this.handleHttpResponseContent(response, rpcCallback);
            return;
        } catch (ConnectionShutdownException connectionShutdownException) {
            this.handleNetworkException(okHttpClient, connectionShutdownException, rpcCallback);
            return;

        } catch (StreamResetException streamResetException) {
            this.handleNetworkException(okHttpClient, streamResetException, rpcCallback);
            return;
        } catch (SocketTimeoutException socketTimeoutException) {
            this.handleNetworkException(okHttpClient, socketTimeoutException, rpcCallback);
            return;
        } catch (IOException iOException) {
            iOException.printStackTrace();
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException(iOException));
            }
            this.setRpcError(String.valueOf(1000), CommonUtils.getErrorMsg(iOException));
            this.commitStatics();
        } catch (Throwable throwable) {
            if (rpcCallback != null) {
                rpcCallback.onServiceException(new ServiceException(400, throwable.getMessage(), throwable, false));
            }
            ARFLogger.e(TAG, throwable);
            this.setRpcError(String.valueOf(1001), CommonUtils.getErrorMsg(throwable));
            this.commitStatics();
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (Throwable throwable) {
                    ARFLogger.e(TAG, (Throwable) throwable);
                }
            }
        }
    }

    /**
     * Returns the parser set through setHttpResponseParser. With none set, it falls back to one
     * shared TextHttpResponseParser, created on first use.
     */
    private HttpResponseParser getHttpResponseParser() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "999373550")) {
            return (HttpResponseParser) ipChange.ipc$dispatch("999373550", new Object[]{this});
        }
        HttpResponseParser httpResponseParser = this.mHttpResponseParser;
        if (httpResponseParser == null) {
            if (sDefaultHttpResponseParser == null) {
                sDefaultHttpResponseParser = new TextHttpResponseParser();
            }
            httpResponseParser = sDefaultHttpResponseParser;
        }
        return httpResponseParser;
    }

    /**
     * Turns a received response into exactly one outcome. The result or exception comes from
     * readHttpResponseContent, and each exception type is mapped to a statistics code and a
     * callback. It then commits statistics unless a token-refresh replay has already taken over.
     */
    private <T> void handleHttpResponseContent(Response response, RpcCallback<T> rpcCallback) throws IOException {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1721223038")) {
            ipChange.ipc$dispatch("1721223038", new Object[]{this, response, rpcCallback});
            return;
        }
        Object t = null;
        Exception exception = null;
        String errorCode;
        String errorMsg;
        try {
            // Measured from the request attached to the response, which is the request actually
            // sent.
            this.mUpstreamLength = this.calculateRequestTrafficLength(response.request());
            t = this.readHttpResponseContent(response, rpcCallback);
            // Status 1 means the token listener already replayed the request through mRedoTask.
            // This first response then gets no callback, no error and no commit; the replayed call
            // reports for itself.
            if (this.mRefreshTokenStatus == 1) {
                return;
            }
            errorCode = null;
            errorMsg = null;
        } catch (ServiceException e) {
            exception = e;
            RFTraceUtils.trace(TAG, e);
            // The statistics code joins 1001 with the service result code. For example, a
            // ServiceException with resultCode 421 is recorded as "1001:421".
            errorCode = StringUtils.getAppendString(String.valueOf(1001), ":", String.valueOf(e.getResultCode()));
            errorMsg = e.getResultMsg();
            if (rpcCallback != null) {
                rpcCallback.onServiceException(e);
            }
        } catch (NetworkException networkException) {
            exception = networkException;
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(networkException);
            }
            // A failed read is recorded with zero traffic in both directions.
            this.resetTrafficLenth();
            errorCode = String.valueOf(1000);
            errorMsg = CommonUtils.getErrorMsg(networkException);
            RFTraceUtils.trace(TAG, (Throwable) networkException);
        } catch (TimestampOutoftimeException timestampOutoftimeException) {
            exception = timestampOutoftimeException;
            errorCode = String.valueOf(1002);
            errorMsg = CommonUtils.getErrorMsg(timestampOutoftimeException);
            RFTraceUtils.trace(TAG, timestampOutoftimeException);
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException(timestampOutoftimeException));
            }
        } catch (SignCheckException signCheckException) {
            exception = signCheckException;
            errorCode = String.valueOf(1003);
            errorMsg = CommonUtils.getErrorMsg(signCheckException);
            RFTraceUtils.trace(TAG, signCheckException);
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException(signCheckException));
            }
        }
        // Failure path: release the connection, record the error, then log the account, the
        // request and the request fingerprint.
        if (exception != null) {
            this.releaseHttpConnection(response);
            this.setRpcError(errorCode, errorMsg);
            // Building the log line is wrapped so that any error from it is only logged and cannot
            // skip commitStatics.
            try {
                ARFLogger.e(TAG, StringUtils2.concatStrings("accountName: ", this.mAccountName, ", request path: ", this.mRequest.url().h(), " fp: ", OKHttpUtils.getReqFp(this.mServiceRequest), " fail"), exception);
            } catch (Throwable throwable) {
                ARFLogger.e(TAG, throwable);
            }
        } else {
            // Success order: end network timing, log, then onSuccess followed by onPostExecute,
            // then end handling timing. The handling timing therefore includes the time spent in
            // the callbacks.
            this.endNetStatics();
            ARFLogger.e(TAG, StringUtils2.concatStrings("accountName: ", this.mAccountName, ", request path: ", this.mRequest.url().h(), " fp: ", OKHttpUtils.getReqFp(this.mServiceRequest), " success"));
            if (rpcCallback != null) {
                rpcCallback.onSuccess((T) t);
                rpcCallback.onPostExecute((T) t);
            }
            this.endHandleStatics();
        }
        // Reached after both the success path and the failure path.
        this.commitStatics();
        return;
    }

    /**
     * Common handling for connection shutdown, stream reset and socket timeout. The callback is
     * notified and code 1000 is recorded with the exception message, or an empty one. Pooled
     * connections are then discarded so that the next request does not reuse a broken connection.
     */
    private <T> void handleNetworkException(OkHttpClient okHttpClient, IOException iOException, RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1882921263")) {
            ipChange.ipc$dispatch("-1882921263", new Object[]{this, okHttpClient, iOException, rpcCallback});
            return;
        }
        try {
            iOException.printStackTrace();
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException(iOException));
            }
            ARFLogger.e(TAG, iOException);
            this.setRpcError(String.valueOf(1000), ThrowableUtils.getMessageOrEmpty(iOException));
            this.commitStatics();
            // ConnectionPool.evictAll closes the idle connections in the pool shared by this
            // OkHttpClient.
            okHttpClient.connectionPool().evictAll();
            // After eviction, OKHttpUtils.removeOkHttpConnect receives the pool and a value taken
            // from the current request URL.
            OKHttpUtils.removeOkHttpConnect(okHttpClient.connectionPool(), mRequest.url().m());
        } catch (Throwable throwable) {
            ARFLogger.e(TAG, throwable);
        }
    }

    /**
     * Fills in the stored account token only when this client attaches auth info and the request
     * has no token yet. A token set by the caller is kept. In this class, only doGetChunked calls
     * it.
     */
    private void handleServiceRequestBeforeRequest(ServiceRequest serviceRequest) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1538817580")) {
            ipChange.ipc$dispatch("-1538817580", new Object[]{this, serviceRequest});
            return;
        }
        if (this.mIsAttachAuthInfo && TextUtils.isEmpty(serviceRequest.getAccessToken())) {
            serviceRequest.setAccessToken(this.getAccessToken());
        }
    }

    /**
     * Checks the body's resultCode for the two codes that need special handling and returns for
     * every other value.
     */
    private void parseResultCode(JSONObject jSONObject) throws JSONException, TimestampOutoftimeException, SignCheckException {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1514972565")) {
            ipChange.ipc$dispatch("-1514972565", new Object[]{this, jSONObject});
            return;
        }
        // A missing object or a missing resultCode key means there is nothing to check.
        if (jSONObject == null || jSONObject.has("resultCode") == false) return;
        // optInt also accepts numeric strings. A text value such as "RequestSignCheckFail" cannot
        // be read as a number, so it yields the fallback -999 and reaches the string comparison.
        int resultCode = jSONObject.optInt("resultCode", -999);
        if (resultCode == -999) {
            // Example: {"resultCode":"RequestSignCheckFail"} gives -999 here, matches this string
            // and throws SignCheckException. A numeric resultCode of -999 reaches this comparison
            // too but does not match.
            if (jSONObject.optString("resultCode").equals("RequestSignCheckFail")) {
                ARFLogger.e("签名失败");
                throw new SignCheckException();
            }
        } else if (resultCode == 1190) {
            ARFLogger.e("本地时间和服务器时间不一致，准备和服务器校时, 当前sTimestampDiff ＝ " + this.sTimestampDiff);
            throw new TimestampOutoftimeException();
        }
    }

    /**
     * Produces the typed result for one response, or throws. Auth statuses are handled first.
     * Then, in order, come the parser-owns-status path, status 200, status 206, and finally a
     * ServiceException for any other status. The result type comes from the callback's class, so
     * every path that gets past the auth block needs a non-null rpcCallback.
     */
    private <T> T readHttpResponseContent(Response response, RpcCallback<T> rpcCallback) throws ServiceException, NetworkException, TimestampOutoftimeException, SignCheckException, IOException {
        Object result;
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-617827166")) {
            return (T) ipChange.ipc$dispatch("-617827166", new Object[]{this, response, rpcCallback});
        }
        HttpResponseParser httpResponseParser = this.getHttpResponseParser();
        int statusCode = response.code();
        // Statuses 421, 422, 401, 432 and 433 may involve the auth listener.
        if (421 == statusCode || 422 == statusCode || 401 == statusCode || 432 == statusCode || 433 == statusCode) {
            // One listener serves both the 421 and 422 branches. Its callbacks only move
            // mRefreshTokenStatus away from 0, and readHttpResponseContent checks that field right
            // after the auth call returns.
            RPCListener listener = new RPCListener<String>() {
                private static transient IpChange $ipChange;

                @Override
                public void onException(int code, String message) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-691313250")) {
                        ipChange.ipc$dispatch("-691313250", new Object[]{this, code, message});
                        return;
                    } else {
                        RFTraceUtils.trace(TAG, message);
                        // A failed refresh sets status 2 and raises an alarm naming the account,
                        // so the caller throws a ServiceException.
                        mRefreshTokenStatus = 2;
                        ARFRobotUtils.coreAlarm("accessToken", "accessToken invalide", StringUtils.getAppendString("do refreshToken fail for accountName:", mAccountName), null);
                        return;
                    }
                }

                @Override
                public void onSuccess(String accessToken) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-289544411")) {
                        ipChange.ipc$dispatch("-289544411", new Object[]{this, accessToken});
                        return;
                    } else {
                        // A replay needs three things: a non-empty token, a recorded
                        // mServiceRequest and a synchronous client. An asynchronous client or an
                        // empty token sets status 2 instead.
                        boolean hasToken = TextUtils.isEmpty(accessToken) == false;
                        if (mRefreshTokenStatus == 0) {
                            if (mServiceRequest != null && hasToken && mIsAsynchronous == false) {
                                mServiceRequest.setAccessToken(accessToken);
                                if (mRedoTask != null) {
                                    RFTraceUtils.trace(TAG, "redoing request...");
                                    // The replay re-enters the same do method through the redo
                                    // task, and within the isRedo limit it resends with the new
                                    // token.
                                    mRedoTask.redo();
                                }
                                // The status becomes 1 only after the replay. If the replayed
                                // response also gets a 421, its listener still sees 0 and tries
                                // another redo, which isRedo then refuses.
                                mRefreshTokenStatus = 1;
                            } else {
                                mRefreshTokenStatus = 2;
                            }
                        } else {
                            // A later onSuccess, after a status has already been set, is only
                            // traced.
                            RFTraceUtils.trace(TAG, "has been redo request!!!");
                        }
                        return;
                    }
                }
            };
            // 421 reports an invalid token and passes the domain type when OpenApiMethods is
            // known.
            if (421 == statusCode) {
                AuthLifecycleListener authLifecycleListener = AlimeiResfulApi.getAuthProvider().getAuthLifecycleListener();
                if (authLifecycleListener != null) {
                    OpenApiMethods openApiMethods = this.mOpenApiMethods;
                    if (openApiMethods != null) {
                        authLifecycleListener.onAccessTokenInvalid(openApiMethods.domainType, this.mAccountName, listener);
                    } else {
                        authLifecycleListener.onAccessTokenInvalid(this.mAccountName, listener);
                    }
                }
                // The code throws unless the listener set status 1 before onAccessTokenInvalid
                // returned, that is, unless a replay already ran. After a replay it returns null,
                // and handleHttpResponseContent then returns early.
                if (this.mRefreshTokenStatus != 1) throw new ServiceException(statusCode, "token\u975e\u6cd5", true);
                return null;
            } else if (422 == statusCode) {
                AuthLifecycleListener authLifecycleListener = AlimeiResfulApi.getAuthProvider().getAuthLifecycleListener();
                if (authLifecycleListener != null) {
                    OpenApiMethods openApiMethods = this.mOpenApiMethods;
                    if (openApiMethods != null) {
                        authLifecycleListener.onAccessTokenExpired(openApiMethods.domainType, this.mAccountName, listener);
                    } else {
                        authLifecycleListener.onAccessTokenExpired(this.mAccountName, listener);
                    }
                }
                if (this.mRefreshTokenStatus != 1) throw new ServiceException(statusCode, "token\u8fc7\u671f", true);
                return null;
            } else if ((401 == statusCode || 433 == statusCode || 432 == statusCode) && this.mOpenApiMethods != null) {
                int domainType = this.mOpenApiMethods.domainType;
                if (2000 == domainType || 4000 == domainType) {
                    AuthLifecycleListener authLifecycleListener = AlimeiResfulApi.getAuthProvider().getAuthLifecycleListener();
                    if (authLifecycleListener != null) {
                        authLifecycleListener.onAccessTokenInvalid(this.mOpenApiMethods.domainType, this.mAccountName, null);
                    }
                    throw new ServiceException(statusCode, "token invalid", true);
                }
            }
        }
        // rpcCallback.getClass() runs unconditionally; a null callback causes a
        // NullPointerException, which executeWithBlockRequest's Throwable clause catches.
        TypeInfo typeInfo = TypeInfo.getClassGenericType(rpcCallback.getClass());
        // A parser that handles the status receives the raw response, whatever its code, and none
        // of the checks below apply.
        if (httpResponseParser.isHandleResponseIncludeStatus()) {
            this.mDownstreamType = 1;
            // A missing or malformed Content-Length header leaves mDownstreamLength at its
            // previous value.
            String string = response.header("Content-Length");
            if (!TextUtils.isEmpty(string)) {
                try {
                    this.mDownstreamLength = Long.parseLong(string);
                } catch (NumberFormatException numberFormatException) {
                    numberFormatException.printStackTrace();
                }
            }
            Object t = httpResponseParser.handleHttpResponseIncludeStatus(response, this.mServiceRequest.getRequestResultReference(), typeInfo);
            // The connection is released here only when the parser asks for it.
            // executeWithBlockRequest still closes the response in its finally clause.
            if (httpResponseParser.isReleaseHttpConnection()) {
                this.releaseHttpConnection(response);
            }
            return (T) t;
        } else if (200 == statusCode) {
            String content;
            byte[] bytes = null;
            try {
                // A read failure is only printed and leaves bytes null, which the next check turns
                // into a ServiceException.
                bytes = response.body().bytes();
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }

            // An unreadable body is reported as a ServiceException with result code 0.
            if (null == bytes) {
                throw new ServiceException(0, "\u670d\u52a1\u5668\u7aef\u8fd4\u56de\u7684\u5185\u5bb9\u65e0\u6548");
            }
            try {
                // The count is in bytes before decoding, so a 1,200-byte body records 1200 even if
                // it decodes to fewer characters.
                this.mDownstreamLength = bytes.length;
                String charset = Settings.getDefaultCharset();
                // An unsupported charset name raises UnsupportedEncodingException, an IOException,
                // and it is rethrown as a NetworkException.
                content = new String(bytes, charset);
            } catch (IOException iOException) {
                throw new NetworkException(iOException);
            }

            if (ARFLogger.isLogI()) {
                ARFLogger.i(TAG, "responseContent--->>>");
                ARFLogger.i(TAG, content);
            }
            // Only a JSON object body with a resultCode key is checked; it may throw the timestamp
            // or signature exception. Bodies that are not JSON objects are parsed by the response
            // parser anyway.
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject jSONObject = new JSONObject(content);
                    if (jSONObject.has("resultCode")) {
                        this.parseResultCode(jSONObject);
                    }
                } catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }
            // When ARFGrayUtils.optRPCStringParser is on, the parser always builds the result.
            // Otherwise a callback typed on String receives the decoded text as is.
            if (ARFGrayUtils.optRPCStringParser()) {
                result = httpResponseParser.handleHttpResponseAsText(content, this.mServiceRequest.getRequestResultReference(), typeInfo);
            } else {
                if (!String.class.isAssignableFrom(typeInfo.getRawType())) {
                    result = httpResponseParser.handleHttpResponseAsText(content, this.mServiceRequest.getRequestResultReference(), typeInfo);
                } else {
                    result = content;
                }
            }
            // The body has been fully read, so the connection is released before returning.
            this.releaseHttpConnection(response);
        } else if (206 == statusCode) {
            byte[] bytes = null;
            try {
                bytes = response.body().bytes();
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }
            if (null == bytes) {
                throw new ServiceException(0, "\u670d\u52a1\u5668\u7aef\u8fd4\u56de\u7684\u5185\u5bb9\u65e0\u6548");
            }
            try {
                this.mDownstreamLength = bytes.length;
                String charset = Settings.getDefaultCharset();
                result = new String(bytes, charset);
            } catch (IOException iOException) {
                throw new NetworkException(iOException);
            }
            ARFLogger.i(TAG, "responseContent--->>>");
            ARFLogger.i(TAG, (String) result);
            // An empty body is replaced with the JSON text {"statusCode": 206}, so the parser and
            // String callbacks get a non-empty value.
            if (TextUtils.isEmpty((CharSequence) result)) {
                result = "{\"statusCode\": 206}";
            } else {
                try {
                    // parseResultCode does its own check for the resultCode key, so any JSON
                    // object body can be passed to it; a body that is not a JSON object is
                    // ignored.
                    JSONObject jSONObject = new JSONObject((String) result);
                    this.parseResultCode(jSONObject);
                } catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }
            // The same parser choice as for 200. In the non-gray case, a String-typed callback
            // keeps the raw text or the placeholder.
            if (ARFGrayUtils.optRPCStringParser()) {
                result = httpResponseParser.handleHttpResponseAsText((String) result, this.mServiceRequest.getRequestResultReference(), typeInfo);
            } else {
                if (!String.class.isAssignableFrom(typeInfo.getRawType())) {
                    result = httpResponseParser.handleHttpResponseAsText((String) result, this.mServiceRequest.getRequestResultReference(), typeInfo);
                }
            }
            this.releaseHttpConnection(response);
        } else {
            throw new ServiceException(statusCode, response.message(), true);
        }
        return (T) result;


    }

    /**
     * Zeroes both traffic counters so a failed exchange reports no traffic.
     */
    private void resetTrafficLenth() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2103311819")) {
            ipChange.ipc$dispatch("-2103311819", new Object[]{this});
            return;
        }
        this.mUpstreamLength = 0;
        this.mDownstreamLength = 0;
    }

    @Override
    public <T> RpcServiceTicket doGet(final ServiceRequest serviceRequest, final RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-119936529")) {
            return (RpcServiceTicket) ipChange.ipc$dispatch("-119936529", new Object[]{this, serviceRequest, rpcCallback});
        }
        // With no network, the callback gets a NetworkException, an EmptyServiceTicket is returned
        // and nothing is sent.
        if (!NetworkUtils.isNetWorkAvailable(AlimeiResfulApi.getAppContext())) {
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException("Network not available"));
            }
            return new EmptyServiceTicket();
        }
        // Stored so the token listener and the log lines can reach the current request.
        this.mServiceRequest = serviceRequest;
        // The redo task captures the original arguments and replays this same method while isRedo
        // allows it. After that it reports "already max redo times" to the callback.
        this.mRedoTask = new RedoTask() {
            private static transient IpChange $ipChange;

            @Override
            public void redo() {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1006584463")) {
                    ipChange.ipc$dispatch("1006584463", new Object[]{this});
                    return;
                }
                if (OKHttpServiceImpl.this.isRedo()) {
                    OKHttpServiceImpl.this.doGet(serviceRequest, rpcCallback);
                } else if (rpcCallback != null) {
                    rpcCallback.onNetworkException(new NetworkException("already max redo times"));
                }
            }
        };
        GeneralServiceTicket generalServiceTicket = new GeneralServiceTicket();
        try {
            // The URL comes from the shared request builder, using account, factory, methods and
            // request; this call can throw UnsupportedEncodingException.
            String string = this.getRequestBuilder().buildHttpGetUrl(this.mAccountName, this.getOKHttpFactory(), this.mOpenApiMethods, serviceRequest);
            Request.Builder builder = new Request.Builder().url(string);
            // One extra value is set on the builder only for the domain type of
            // METHOD_SYNC_ITEMS_V2_FAV.
            if (this.mOpenApiMethods != null && this.mOpenApiMethods.getDomainType() == OpenApiMethods.METHOD_SYNC_ITEMS_V2_FAV.getDomainType()) {
                builder.a("Referer", "https://files.example");
            }
            // Request-specific values from the service request are applied before the request is
            // built.
            OKHttpRequestBuilderHelper.buildHttpHeader(builder, serviceRequest);
            this.mRequest = builder.build();
            this.executeRequest(this.mRequest, rpcCallback);
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            RFTraceUtils.trace(TAG, unsupportedEncodingException);
        }
        return generalServiceTicket;
    }

    @Override
    public <T> RpcServiceTicket doGetChunked(final ServiceRequest serviceRequest, final RpcCallback<T> rpcCallback, final long start, final long end) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1503844061")) {
            return (RpcServiceTicket) ipChange.ipc$dispatch("-1503844061", new Object[]{this, serviceRequest, rpcCallback, start, end});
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
                    if (AndroidInstantRuntime.support(ipChange, "810070958")) {
                        ipChange.ipc$dispatch("810070958", new Object[]{this});
                        return;
                    }
                    if (OKHttpServiceImpl.this.isRedo()) {
                        OKHttpServiceImpl.this.doGetChunked(serviceRequest, rpcCallback, start, end);
                    } else if (rpcCallback != null) {
                        rpcCallback.onNetworkException(new NetworkException("already max redo times"));
                    }
                }
            };
            // Runs before the URL and the Cookie value are built, since both read the token from
            // mServiceRequest.
            this.handleServiceRequestBeforeRequest(this.mServiceRequest);
            GeneralServiceTicket generalServiceTicket = new GeneralServiceTicket();
            try {
                String string = this.getRequestBuilder().buildHttpGetUrl(this.mAccountName, this.getOKHttpFactory(), this.mOpenApiMethods, this.mServiceRequest);
                Request.Builder builder = new Request.Builder().url(string);
                // The end is exclusive, so the Range value subtracts one: start 0 and end 1024
                // give bytes=0-1023.
                builder.a("Range", "bytes=" + start + "-" + (end - 1L));
                // Domain type 4000 also sends the configured device id and, in the DEV_DAILY
                // environment, a ds_daily value carrying the access token.
                if (this.mOpenApiMethods != null && this.mOpenApiMethods.domainType == 4000) {
                    builder.a("deviceid", AlimeiResfulApi.getConfiguration().getDeviceId());
                    if (AlimeiResfulApi.getConfiguration().getDevEnvironment() == Constant.DEV_DAILY) {
                        builder.a("Cookie", "ds_daily=" + this.mServiceRequest.getAccessToken());
                    }
                }
                this.mRequest = builder.build();
                this.executeRequest(this.mRequest, rpcCallback);
                return generalServiceTicket;
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                // Here an encoding failure also reaches the callback as a NetworkException.
                if (rpcCallback != null) {
                    rpcCallback.onNetworkException(new NetworkException(unsupportedEncodingException));
                }
                RFTraceUtils.trace(TAG, unsupportedEncodingException);
                return generalServiceTicket;
            }
        }
    }

    @Override
    public <T> RpcServiceTicket doPost(final ServiceRequest serviceRequest, final RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "973510041")) {
            return (RpcServiceTicket) ipChange.ipc$dispatch("973510041", new Object[]{this, serviceRequest, rpcCallback});
        }
        if (!NetworkUtils.isNetWorkAvailable(AlimeiResfulApi.getAppContext())) {
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException("Network not available"));
            }
            return new EmptyServiceTicket();
        }
        this.mServiceRequest = serviceRequest;
        this.mRedoTask = new RedoTask() {
            private static transient IpChange $ipChange;

            @Override
            public void redo() {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "613557453")) {
                    ipChange.ipc$dispatch("613557453", new Object[]{this});
                    return;
                }
                if (OKHttpServiceImpl.this.isRedo()) {
                    OKHttpServiceImpl.this.doPost(serviceRequest, rpcCallback);
                } else if (rpcCallback != null) {
                    rpcCallback.onNetworkException(new NetworkException("already max redo times"));
                }
            }
        };
        // There is no try block around this call, so any exception thrown by buildHttpPost
        // propagates to the caller.
        this.mRequest = this.getRequestBuilder().buildHttpPost(this.mAccountName, this.getOKHttpFactory(), this.mOpenApiMethods, serviceRequest);
        this.executeRequest(this.mRequest, rpcCallback);
        // The ticket is created after execution; in synchronous mode, the response has already
        // been handled by then.
        return new GeneralServiceTicket();
    }

    @Override
    public <T> RpcServiceTicket doPostWebmailRequest(final ServiceRequest serviceRequest, final RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1749393525")) {
            return (RpcServiceTicket) ipChange.ipc$dispatch("1749393525", new Object[]{this, serviceRequest, rpcCallback});
        }
        if (!NetworkUtils.isNetWorkAvailable(AlimeiResfulApi.getAppContext())) {
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException("Network not available"));
            }
            return new EmptyServiceTicket();
        }
        this.mServiceRequest = serviceRequest;
        this.mRedoTask = new RedoTask() {
            private static transient IpChange $ipChange;

            @Override
            public void redo() {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-369010072")) {
                    ipChange.ipc$dispatch("-369010072", new Object[]{this});
                    return;
                }
                if (OKHttpServiceImpl.this.isRedo()) {
                    OKHttpServiceImpl.this.doPostWebmailRequest(serviceRequest, rpcCallback);
                } else if (rpcCallback != null) {
                    rpcCallback.onNetworkException(new NetworkException("already max redo times"));
                }
            }
        };
        GeneralServiceTicket generalServiceTicket = new GeneralServiceTicket();
        try {
            this.mRequest = this.getRequestBuilder().buildWebmailHttpPost(this.mAccountName, this.getOKHttpFactory(), this.mOpenApiMethods, serviceRequest);
            this.executeRequest(this.mRequest, rpcCallback);
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            RFTraceUtils.trace(TAG, unsupportedEncodingException);
        }
        return generalServiceTicket;
    }

    @Override
    public <T> RpcServiceTicket doPostWithAttachmentFile(final ServiceRequest serviceRequest, final Map<String, File> map, final OnProgressListener onProgressListener, final RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-403547008")) {
            return (RpcServiceTicket) ipChange.ipc$dispatch("-403547008", new Object[]{this, serviceRequest, map, onProgressListener, rpcCallback});
        }
        if (!NetworkUtils.isNetWorkAvailable(AlimeiResfulApi.getAppContext())) {
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException("Network not available"));
            }
            return new EmptyServiceTicket();
        }
        this.mServiceRequest = serviceRequest;
        this.mRedoTask = new RedoTask() {
            private static transient IpChange $ipChange;

            @Override
            public void redo() {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "220530443")) {
                    ipChange.ipc$dispatch("220530443", new Object[]{this});
                    return;
                }
                if (OKHttpServiceImpl.this.isRedo()) {
                    OKHttpServiceImpl.this.doPostWithAttachmentFile(serviceRequest, map, onProgressListener, rpcCallback);
                } else if (rpcCallback != null) {
                    rpcCallback.onNetworkException(new NetworkException("already max redo times"));
                }
            }
        };
        GeneralServiceTicket generalServiceTicket = new GeneralServiceTicket();
        try {
            this.mRequest = this.getRequestBuilder().buildHttpPostWithFile2(this.mAccountName, this.getOKHttpFactory(), this.mOpenApiMethods, serviceRequest, map, onProgressListener);
            this.executeRequest(this.mRequest, rpcCallback);
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            RFTraceUtils.trace(TAG, unsupportedEncodingException);
        }
        return generalServiceTicket;
    }

    @Override
    public <T> RpcServiceTicket doPostWithFile(final ServiceRequest serviceRequest, final Map<String, FileWrapper> map, final RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1471853054")) {
            return (RpcServiceTicket) ipChange.ipc$dispatch("1471853054", new Object[]{this, serviceRequest, map, rpcCallback});
        }
        if (!NetworkUtils.isNetWorkAvailable(AlimeiResfulApi.getAppContext())) {
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException("Network not available"));
            }
            return new EmptyServiceTicket();
        }
        this.mServiceRequest = serviceRequest;
        this.mRedoTask = new RedoTask() {
            private static transient IpChange $ipChange;

            @Override
            public void redo() {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "417043948")) {
                    ipChange.ipc$dispatch("417043948", new Object[]{this});
                    return;
                }
                if (OKHttpServiceImpl.this.isRedo()) {
                    OKHttpServiceImpl.this.doPostWithFile(serviceRequest, map, rpcCallback);
                } else if (rpcCallback != null) {
                    rpcCallback.onNetworkException(new NetworkException("already max redo times"));
                }
            }
        };
        GeneralServiceTicket generalServiceTicket = new GeneralServiceTicket();
        try {
            this.mRequest = this.getRequestBuilder().buildHttpPostWithFile(this.mAccountName, this.getOKHttpFactory(), this.mOpenApiMethods, serviceRequest, map, null);
            this.executeRequest(this.mRequest, rpcCallback);
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            RFTraceUtils.trace(TAG, unsupportedEncodingException);
        }
        return generalServiceTicket;
    }

    @Override
    public <T> RpcServiceTicket doPostWithFiles(final ServiceRequest serviceRequest, final Map<String, FileWrapper> map, final RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1697058335")) {
            return (RpcServiceTicket) ipChange.ipc$dispatch("-1697058335", new Object[]{this, serviceRequest, map, rpcCallback});
        }
        if (!NetworkUtils.isNetWorkAvailable(AlimeiResfulApi.getAppContext())) {
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException("Network not available"));
            }
            return new EmptyServiceTicket();
        }
        this.mServiceRequest = serviceRequest;
        this.mRedoTask = new RedoTask() {
            private static transient IpChange $ipChange;

            @Override
            public void redo() {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "24016938")) {
                    ipChange.ipc$dispatch("24016938", new Object[]{this});
                    return;
                }
                if (OKHttpServiceImpl.this.isRedo()) {
                    OKHttpServiceImpl.this.doPostWithFiles(serviceRequest, map, rpcCallback);
                } else if (rpcCallback != null) {
                    rpcCallback.onNetworkException(new NetworkException("already max redo times"));
                }
            }
        };
        GeneralServiceTicket generalServiceTicket = new GeneralServiceTicket();
        try {
            this.mRequest = this.getRequestBuilder().buildHttpPostWithFile(this.mAccountName, this.getOKHttpFactory(), this.mOpenApiMethods, serviceRequest, map, null);
            this.executeRequest(this.mRequest, rpcCallback);
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            RFTraceUtils.trace(TAG, unsupportedEncodingException);
        }
        return generalServiceTicket;
    }

    /**
     * Reads the account's token from the global auth store. It returns null when no auth provider
     * or store is configured.
     */
    protected String getAccessToken() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1151378853")) {
            return (String) ipChange.ipc$dispatch("1151378853", new Object[]{this});
        }
        AuthProvider authProvider = AlimeiResfulApi.getAuthProvider();
        if (authProvider == null || authProvider.getAuthStore() == null) {
            return null;
        }
        return authProvider.getAuthStore().getAccessToken(this.mAccountName);
    }

    @Override
    protected long getContentLenth() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-158518658")) {
            return (Long) ipChange.ipc$dispatch("-158518658", new Object[]{this});
        }
        if (this.mRequest != null) {
            if (TextUtils.equals(this.mRequest.method(), "GET")) {
                return this.mDownstreamLength;
            }
            if (TextUtils.equals(this.mRequest.method(), "POST")) {
                return this.mUpstreamLength;
            }
        }
        return 0;
    }

    @Override
    protected String getMethod() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1077981273")) {
            return (String) ipChange.ipc$dispatch("-1077981273", new Object[]{this});
        }
        if (this.mRequest != null) {
            return this.mRequest.method();
        }
        return "";
    }

    @Override
    protected String getMp() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2016768791")) {
            return (String) ipChange.ipc$dispatch("-2016768791", new Object[]{this});
        }
        return "OKHttp";
    }

    @Override
    protected String getPath() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "615594923")) {
            return (String) ipChange.ipc$dispatch("615594923", new Object[]{this});
        }
        if (this.mOpenApiMethods != null) {
            return this.mOpenApiMethods.getDefaultMethodName();
        }
        return "";
    }

    @Override
    public <T> RpcServiceTicket doPostWithFile(final ServiceRequest serviceRequest, final boolean isChunked, final Map<String, File> map, final long start, final long end, final RpcCallback<T> rpcCallback, final OnProgressListener onProgressListener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1080090367")) {
            return (RpcServiceTicket) ipChange.ipc$dispatch("1080090367", new Object[]{this, serviceRequest, isChunked, map, start, end, rpcCallback, onProgressListener});
        }
        if (!NetworkUtils.isNetWorkAvailable(AlimeiResfulApi.getAppContext())) {
            if (rpcCallback != null) {
                rpcCallback.onNetworkException(new NetworkException("Network not available"));
            }
            return new EmptyServiceTicket();
        }
        this.mServiceRequest = serviceRequest;
        this.mRedoTask = new RedoTask() {
            private static transient IpChange $ipChange;

            @Override
            public void redo() {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-172496567")) {
                    ipChange.ipc$dispatch("-172496567", new Object[]{this});
                    return;
                }
                if (OKHttpServiceImpl.this.isRedo()) {
                    OKHttpServiceImpl.this.doPostWithFile(serviceRequest, isChunked, map, start, end, rpcCallback, onProgressListener);
                } else if (rpcCallback != null) {
                    rpcCallback.onNetworkException(new NetworkException("already max redo times"));
                }
            }
        };
        GeneralServiceTicket generalServiceTicket = new GeneralServiceTicket();
        try {
            this.mRequest = this.getRequestBuilder().buildHttpPostWithChunkedFile(this.mAccountName, this.getOKHttpFactory(), this.mOpenApiMethods, serviceRequest, start, end, map, onProgressListener);
            // The full request URL is logged with the account only when info logging is on.
            if (ARFLogger.isLogI()) {
                String string = this.mRequest.url().toString();
                String string2 = StringUtils.getAppendString("accountName: ", this.mAccountName, ", url: ", string);
                ARFLogger.i(TAG, string2);
            }
            this.executeRequest(this.mRequest, rpcCallback);
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            ARFLogger.e(TAG, unsupportedEncodingException);
        }
        return generalServiceTicket;
    }

    @Override
    public <T> RpcServiceTicket doPostWithFile(ServiceRequest serviceRequest, File file, OnProgressListener onProgressListener, RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-515547373")) {
            return (RpcServiceTicket) ipChange.ipc$dispatch("-515547373", new Object[]{this, serviceRequest, file, onProgressListener, rpcCallback});
        }
        return new EmptyServiceTicket();
    }

    /**
     * Always returns the factory currently held by AlimeiResfulApi, so a factory replaced there is
     * used by the next request.
     */
    private OKHttpFactory getOKHttpFactory() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1858291654")) {
            return (OKHttpFactory) ipChange.ipc$dispatch("-1858291654", new Object[]{this});
        }
        return AlimeiResfulApi.getOkHttpFactory();
    }

    /**
     * Every instance shares the one default builder.
     */
    private static OKHttpRequestBuilder getRequestBuilder() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1595171350")) {
            return (OKHttpRequestBuilder) ipChange.ipc$dispatch("-1595171350", new Object[0]);
        }
        return DefaultOKHttpRequestBuilder.defaultBuilder;
    }

    /**
     * Increments first, then compares: the first call gets 1 and returns true, the second gets 2
     * and returns false. Each instance therefore allows one replay over its whole life.
     */
    private boolean isRedo() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2069549002")) {
            return (Boolean) ipChange.ipc$dispatch("-2069549002", new Object[]{this});
        }
        boolean bl = this.mRedoCounter.incrementAndGet() <= 1;
        return bl;
    }

    /**
     * Closing the response releases its body and connection; a null response is ignored.
     */
    private void releaseHttpConnection(Response response) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1402369359")) {
            ipChange.ipc$dispatch("-1402369359", new Object[]{this, response});
            return;
        }
        if (response != null) {
            response.close();
        }
    }

    @Override
    public void cancel() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2096696640")) {
            ipChange.ipc$dispatch("-2096696640", new Object[]{this});
            return;
        }
    }

    @Override
    public <T> RpcServiceTicket doDelete(ServiceRequest serviceRequest, RpcCallback<T> rpcCallback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-837923282")) {
            return (RpcServiceTicket) ipChange.ipc$dispatch("-837923282", new Object[]{this, serviceRequest, rpcCallback});
        }
        return new EmptyServiceTicket();
    }

    @Override
    public boolean isCancelled() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1833566701")) {
            return (Boolean) ipChange.ipc$dispatch("1833566701", new Object[]{this});
        }
        return false;
    }

    @Override
    public boolean isGzipEnable() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "844926487")) {
            return (Boolean) ipChange.ipc$dispatch("844926487", new Object[]{this});
        }
        return true;
    }

    @Override
    public void setHttpRequestBuilder(HttpRequestBuilder httpRequestBuilder) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1201445871")) {
            ipChange.ipc$dispatch("1201445871", new Object[]{this, httpRequestBuilder});
        }
    }

    @Override
    public void setHttpResponseParser(HttpResponseParser httpResponseParser) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-956072538")) {
            ipChange.ipc$dispatch("-956072538", new Object[]{this, httpResponseParser});
            return;
        }
        this.mHttpResponseParser = httpResponseParser;
    }

    /**
     * Handle returned by the do methods. It holds no state of its own and works on the outer
     * client's current redo task.
     */
    public class GeneralServiceTicket implements RpcServiceTicket {
        private static transient IpChange $ipChange;

        private GeneralServiceTicket() {
        }

        @Override
        public void cancle() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "2000682181")) {
                ipChange.ipc$dispatch("2000682181", new Object[]{this});
                return;
            }
            OKHttpServiceImpl.this.cancel();
            OKHttpServiceImpl.this.mRedoTask = null;
        }

        /**
         * Always reports success, regardless of how the request ended.
         */
        public boolean isSuccess() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-367490108")) {
                return (Boolean) ipChange.ipc$dispatch("-367490108", new Object[]{this});
            }
            return true;
        }

        @Override
        public void redo() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1259328467")) {
                ipChange.ipc$dispatch("1259328467", new Object[]{this});
                return;
            }
            if (OKHttpServiceImpl.this.mRedoTask != null) {
                OKHttpServiceImpl.this.mRedoTask.redo();
            }
            OKHttpServiceImpl.this.mRedoTask = null;
        }

        @Override
        public void release() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1706770062")) {
                ipChange.ipc$dispatch("-1706770062", new Object[]{this});
                return;
            }
            OKHttpServiceImpl.this.releaseHttpConnection(null);
        }

        public void setSuccess(boolean bl) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1109103652")) {
                ipChange.ipc$dispatch("1109103652", new Object[]{this, bl});
            }
        }
    }

}

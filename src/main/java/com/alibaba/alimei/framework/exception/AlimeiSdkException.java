/*
 * Wraps an SDKError category together with, optionally, the service or network exception that
 * caused it, so callers can branch on the kind of failure. Objects are made only through the
 * static buildSdkException factories, which pick a private constructor; the service and network
 * overloads force the matching category (RpcBusinessError or NetworkError) and keep the exception
 * in its own field. The query methods read those fields, so a predicate is true only when category
 * and stored exception agree. getErrorMsg prefers the service result, then the network text, then
 * the category's own code and message.
 */
package com.alibaba.alimei.framework.exception;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;

public class AlimeiSdkException extends SdkException {

    private static final long serialVersionUID = 1L;

    private final SDKError mApiError;

    /**
     * Set only by the ServiceException constructor; every other factory leaves it null, so the Rpc
     * getters return their defaults.
     */
    private ServiceException mServiceException = null;

    private NetworkException mNetworkException = null;

    /** Set on errors of third-party (IMAP) accounts. */
    private boolean mCommonProtocolError = false;

    private AlimeiSdkException(SDKError error) {
        super(error.toString());
        mApiError = error;
    }

    private AlimeiSdkException(SDKError error, NetworkException exception) {
        super(error.getErrorMsg(), exception);
        mApiError = error;
        mNetworkException = exception;
    }

    private AlimeiSdkException(SDKError error, ServiceException exception) {
        // The message is the server's result code and message as "code:msg", not the SDKError
        // text; exception must be non-null because it is dereferenced here.
        super(exception.getResultCode() + ":" + exception.getResultMsg(), exception);
        mApiError = error;
        mServiceException = exception;
    }

    /**
     * A ServiceException or NetworkException passed in as a plain Throwable is not stored in the
     * typed fields, so isRpcBusinessError and isNetworkError stay false for it.
     */
    private AlimeiSdkException(SDKError error, Throwable throwable) {
        super(error.toString(), throwable);
        mApiError = error;
    }

    private AlimeiSdkException(SDKError error, String message, Throwable cause) {
        super(message, cause);
        mApiError = error;
    }

    public static AlimeiSdkException buildSdkException(SDKError apiError) {
        return new AlimeiSdkException(apiError);
    }

    public static AlimeiSdkException buildSdkException(SDKError apiError, Throwable throwable) {
        return new AlimeiSdkException(apiError, throwable);
    }

    /**
     * Keeps a protocol's own error code and message (as "code:msg") with the SDKError, e.g. an EAS
     * error 3 "bad request" gives "3:bad request".
     */
    public static AlimeiSdkException buildSdkException(SDKError apiError, int code, String msg) {
        return new AlimeiSdkException(apiError, code + ":" + msg, null);
    }

    public static AlimeiSdkException buildSdkException(SDKError apiError, String msg, Throwable cause) {
        return new AlimeiSdkException(apiError, msg, cause);
    }

    public static AlimeiSdkException buildSdkException(ServiceException exception) {
        return new AlimeiSdkException(SDKError.RpcBusinessError, exception);
    }

    public static AlimeiSdkException buildSdkException(NetworkException exception) {
        return new AlimeiSdkException(SDKError.NetworkError, exception);
    }

    public void setIsCommonProtocolError(boolean commonProtocolError) {
        mCommonProtocolError = commonProtocolError;
    }

    public boolean isCommonProtocolError() {
        return mCommonProtocolError;
    }

    public SDKError getApiError() {
        return mApiError;
    }

    public boolean isRpcBusinessError() {
        return (SDKError.RpcBusinessError == mApiError) && (mServiceException != null);
    }

    public boolean isNetworkError() {
        return (SDKError.NetworkError == mApiError) && (mNetworkException != null);
    }

    public boolean isHttpStatusError() {
        return mServiceException == null ? false : mServiceException.isHttpStatusError();
    }

    public int getRpcResultCode() {
        // -1 means no server result is held.
        return mServiceException == null ? -1 : mServiceException.getResultCode();
    }

    /**
     * The next-step data of the server's error answer (session, questions, security phone); null
     * when the answer carried none.
     */
    public ExceptionDataModel getExceptionData() {
        if (mServiceException == null || mServiceException.getErrorData() == null) {
            return null;
        }
        return ExceptionDataModel.fromErrorInfo(mServiceException.getErrorData().getErrorInfo());
    }

    public String getRpcResultMsg() {
        return mServiceException == null ? null : mServiceException.getResultMsg();
    }

    public String getErrorMsg() {
        // For example, a service result 401 "denied" gives "401:denied", while a bare SDKError
        // gives its code, a colon and a space, then its message.
        return mServiceException != null ? (mServiceException.getResultCode() + ":" + mServiceException.getResultMsg())
                : (mNetworkException != null ? SDKError.NetworkError.getErrorMsg()
                        : (mApiError.getErrorCode() + ": " + mApiError.getErrorMsg()));
    }
}

package com.alibaba.securitysdk.http;

import com.alibaba.securitysdk.exception.NetworkException;
import com.alibaba.securitysdk.exception.ServiceException;

import java.util.Map;

/**
 * The steps of one request as a client reports them: before sending (false stops it), progress,
 * the parsed result or the error, and always onPostExecute last.
 */
public interface Callback<T> {
    boolean onPreExecute(Map<String, Object> requestParameters, Map<String, String> header);

    void onProgressUpdate(Integer... progress);

    void onSuccess(T t);

    void onServiceException(ServiceException serviceException);

    void onNetworkException(NetworkException networkException);

    void onPostExecute();
}

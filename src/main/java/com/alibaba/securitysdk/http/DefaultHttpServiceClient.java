/*
 * Runs a POST in the background and routes the outcome to a Callback. doPost calls onPreExecute
 * and encodes the parameters into a form string, then starts an AsyncTask whose background step
 * calls SDKHttpUrlConnectUtil.post. The result comes back on the task's onPostExecute, where
 * processResult passes it to onSuccess, onServiceException or onNetworkException. Each path ends
 * with the callback's onPostExecute, which is what dismisses any progress dialog.
 */
package com.alibaba.securitysdk.http;

import android.os.AsyncTask;

import com.alibaba.securitysdk.common.SDKGlobal;
import com.alibaba.securitysdk.exception.NetworkException;
import com.alibaba.securitysdk.exception.ServiceException;
import com.alibaba.securitysdk.util.LogUtil;
import com.alibaba.securitysdk.util.SDKLogUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class DefaultHttpServiceClient implements HttpServiceClient{

    private String url;
    private Map<String,Object> requestParameters;
    private String method;

    public DefaultHttpServiceClient(String url){
        this.url = url;
    }

    @Override
    public <T> void doGet(Map<String, Object> requestParameters, Callback<T> callback) {
    }

    @Override
    public <T> void doPost(Map<String, Object> requestParameters, Callback<T> callback) {
    	// These fields are overwritten on each call; the background task keeps its own copies taken
    	// when it is created, for building a NetworkException.
    	this.requestParameters = requestParameters;
        this.method = "post";
            // The generic type is taken from the callback object, so the response parser knows
            // which T to build.
            TypeInfo genericType = CallbackUtil.getCallbackGenericType(callback);
            try {
                // A false return aborts the request: nothing is sent, and the callback receives a
                // client-error ServiceException followed by onPostExecute.
                if (!callback.onPreExecute(requestParameters, new HashMap<String, String>())) {
                    callback.onServiceException(new ServiceException("clientError", "doPost onPreExecute fail!"));
                    callback.onPostExecute();
                    return;
                }
                String paramStr = HttpRequestHelper.getRequestData(requestParameters).toString();
                executeWithAsyncTask(url, paramStr, genericType, callback);
            } catch (Exception e) {
                try {
                    callback.onServiceException(new ServiceException("clientError", SDKLogUtil.m_StrClientError));
                } finally {
                    callback.onPostExecute();
                }
            }
    }

	private <T> void executeWithAsyncTask(final String url, final String paramStr, final TypeInfo typeInfo, final Callback<T> callback) {
        final Map<String, Object> taskParameters = requestParameters;
        final String taskMethod = method;
        new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                Object result;
                try {
                    result = SDKHttpUrlConnectUtil.post(url, paramStr, typeInfo);
                } catch (Throwable e) {
                    LogUtil.e(SDKGlobal.TAG, "request error", e);
                    result = new NetworkException(new Exception(e), url, taskParameters, taskMethod);
                }
                return result;
            }
            @Override
            protected void onPostExecute(Object result) {
                processResult(callback, result);
            }
        }.execute();
	}

	private <T> void processResult(Callback<T> callback, Object result) {
		try {
            // An Exception that is neither a ServiceException nor a NetworkException reaches no
            // error hook, only onPostExecute.
            if (result instanceof Exception) {
                if (result instanceof ServiceException) {
                    callback.onServiceException((ServiceException) result);
                } else if (result instanceof NetworkException){
                    callback.onNetworkException((NetworkException)result);
                }
            } else {
                // A null result, which post returns for a non-200 status, is not an Exception, so
                // it reaches onSuccess as null.
                @SuppressWarnings("unchecked")
                T t = (T)result;
                callback.onSuccess(t);
            }
        } finally {
            callback.onPostExecute();
        }
	}

}

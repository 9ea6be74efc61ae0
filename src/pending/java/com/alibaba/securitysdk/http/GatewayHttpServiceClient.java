/*
 * Sends one signed GET or POST to a fixed URL with Apache HttpClient and runs the call on an
 * AsyncTask. doGet and doPost first let the GatewayCallbackImpl sign the request and fill a header
 * map, then build the request, copy the headers and hand off to executeSimpleRequest. The
 * background task reads the request, parameters and method from this object's fields, and
 * processResult sends the outcome to the callback on the main thread. onPostExecute runs last on
 * every path. cancel and suspend set a flag that blocks later sends until resume.
 */
package com.alibaba.securitysdk.http;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.alibaba.securitysdk.exception.NetworkException;
import com.alibaba.securitysdk.exception.ServiceException;
import com.alibaba.securitysdk.util.SDKLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public class GatewayHttpServiceClient implements HttpServiceClient {
    private String url;
    private Map<String, Object> requestParameters;
    private HttpUriRequest request;
    private String method;
    private HttpClient readClient;
    private HttpClient writeClient;
    /**
     * The flag is volatile because cancel may run on a different thread from the one that reads it
     * before sending.
     */
    private volatile boolean isAborted = false;

    public GatewayHttpServiceClient(String url) {
        this.url = url;
        // GET requests use the read client and POST requests use the write client.
        this.readClient = HttpClientFactory.getReadClient();
        this.writeClient = HttpClientFactory.getWriteClient();
    }

    public void cancel() {
        isAborted = true;
        if (request != null) {
            request.abort();
        }
    }

    @Override
    public <T> void doGet(Map<String, Object> requestParameters,
                          final Callback<T> callback) {
        this.requestParameters = requestParameters;
        method = "get";
        TypeInfo typeInfo = CallbackUtil.getCallbackGenericType(callback);
        try {
            Map<String, String> headers = new HashMap<>();
            // The callback must be a GatewayCallbackImpl. Any other callback throws
            // ClassCastException, which the catch below reports as a client error.
            GatewayCallbackImpl<T> gcallback = (GatewayCallbackImpl<T>)callback;
            // A false return ends the call with a client error, and no request is built.
            if (!gcallback.onPreExecute(requestParameters, headers, url,"GET")) {
                callback.onServiceException(new ServiceException("clientError",
                        "doGet onPreExecute fail!"));
                callback.onPostExecute();
                return;
            }
            // Headers are copied only after the request object exists, because signing happened
            // before it was created.
            request = HttpRequestHelper.createHttpGet(url, requestParameters);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
            executeSimpleRequest(readClient, typeInfo, callback);
        } catch (Exception clientException) {
            try {
                callback.onServiceException(new ServiceException("clientError",
                        SDKLogUtil.m_StrClientError));
            } finally {
                callback.onPostExecute();
            }
        }
    }

    @Override
    public <T> void doPost(Map<String, Object> requestParameters,
                           final Callback<T> callback) {
        this.requestParameters = requestParameters;
        this.method = "post";
        TypeInfo typeInfo = CallbackUtil.getCallbackGenericType(callback);
        try {
            Map<String, String> headers = new HashMap<>();
            GatewayCallbackImpl<T> gcallback = (GatewayCallbackImpl<T>)callback;
            if (!gcallback.onPreExecute(requestParameters, headers, url,"POST")) {
                callback.onServiceException(new ServiceException("clientError",
                        "doPost onPreExecute fail!"));
                callback.onPostExecute();
                return;
            }
            request = new HttpPost(url);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
            // For POST, the parameters go into the body, while the signature used the URL path
            // without its query.
            HttpRequestHelper.buildParameterForPost((HttpPost) request, requestParameters);
            executeSimpleRequest(writeClient, typeInfo, callback);
        } catch (Exception clientException) {
            try {
                callback.onServiceException(new ServiceException("clientError",
                        SDKLogUtil.m_StrClientError));
            } finally {
                callback.onPostExecute();
            }
        }
    }

    private <T> void executeSimpleRequest(
            final HttpClient httpClient,
            final TypeInfo typeInfo, final Callback<T> callback) {
        // Once cancelled or suspended, nothing is sent until resume(); only onPostExecute runs.
        if (isAborted) {
            callback.onPostExecute();
            return;
        }
        // This asks the server for a gzip-compressed response.
        AndroidHttpClient.modifyRequestToAcceptGzipResponse(request);
        executeWithAsyncTask(httpClient, typeInfo, callback);
    }

    private <T> void executeWithAsyncTask(final HttpClient httpClient,
                                          final TypeInfo typeInfo, final Callback<T> callback) {
        AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                Object result = null;
                try {
                    // This blocking call runs on the AsyncTask's background thread.
                    HttpResponse response = httpClient.execute(request);
                    result = HttpResponseHelper.readResponseContent(response,
                            typeInfo);
                } catch (ServiceException e) {
                    // Exceptions are returned as the result rather than thrown, so that
                    // onPostExecute on the main thread can route them.
                    result = e;
                } catch (NetworkException e) {
                    result = e;
                    request.abort();
                } catch (Throwable t) {
                    t.printStackTrace();
                    request.abort();
                    // Any other Throwable is wrapped as a NetworkException carrying the URL,
                    // parameters and method, so the callback sees a network error.
                    result = new NetworkException(new Exception(t), url,
                            requestParameters, method);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                processResult(callback, result);
            }

        };
        task.execute();
    }

    private <T> void processResult(Callback<T> callback, Object result) {
        try {
            // An Exception result of any other type reaches no handler except onPostExecute.
            if (result instanceof Exception) {
                if (result instanceof ServiceException) {
                    callback.onServiceException((ServiceException) result);
                } else if (result instanceof NetworkException) {
                    callback.onNetworkException((NetworkException) result);
                }
            } else {
                // This cast is unchecked; the result's shape comes from typeInfo, which is read
                // from the callback's generic type.
                callback.onSuccess((T) result);
            }
        } finally {
            // finally makes sure the dialog closes even when a handler throws.
            callback.onPostExecute();
        }
    }

    public boolean isCancelled() {
        return isAborted;
    }

    public void suspend() {
        // Suspend acts like cancel. resume only clears the flag; it does not resend an aborted
        // request.
        isAborted = true;
        cancel();
    }

    public void resume() {
        isAborted = false;
    }

}

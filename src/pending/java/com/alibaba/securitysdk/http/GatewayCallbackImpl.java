/*
 * Base callback for gateway requests that subclasses finish by implementing onSuccess. Before a
 * request it can show a progress dialog, and it signs the request by building a RestClientRequest,
 * encoding it and writing the auth values into the caller's header map. After the request it
 * dismisses the dialog. Server and network errors are reported as short toasts when a context is
 * present. Network-error toasts are throttled to one per five seconds through a static timestamp
 * shared by all instances.
 */
package com.alibaba.securitysdk.http;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.alibaba.securitysdk.exception.NetworkException;
import com.alibaba.securitysdk.exception.ServiceException;
import com.alibaba.securitysdk.gateway.ClassCastUtils;
import com.alibaba.securitysdk.gateway.RestClientRequest;
import com.alibaba.securitysdk.gateway.SignatureGenerator;
import com.alibaba.securitysdk.gateway.Version;
import com.alibaba.securitysdk.gateway.encoder.RequestEncoder;
import com.alibaba.securitysdk.gateway.encoder.RestRequestEncoder;
import com.alibaba.securitysdk.util.SDKEnviroment;
import com.alibaba.securitysdk.util.SDKLogUtil;
import com.alibaba.securitysdk.widget.SDKDialogHelper;

import java.net.URI;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

public abstract class GatewayCallbackImpl<T> implements Callback<T> {
    protected Context context;

    protected View view;
    private boolean showDialog;
    private String content;
    private RequestEncoder<RestClientRequest> requestEncoder;
    /**
     * This is static, so the throttle spans every callback instance. It starts at class-load time,
     * so a network error within five seconds of loading shows no toast.
     */
    private static long last_longTime = System.currentTimeMillis();

    private SDKDialogHelper mProgressDialog;

    public View getView() {
        return view;
    }

    public GatewayCallbackImpl(Context context, View view) {
        this.context = context;
        this.view = view;
    }
    public GatewayCallbackImpl(Context context, boolean showDialog, String title, String tips) {
        // Delegating sets view to null; tips becomes the dialog text.
        this(context, null);
        this.showDialog = showDialog;
        this.content = tips;
    }
    public GatewayCallbackImpl(Context context) {
        this.context = context;
    }

    public GatewayCallbackImpl() {
        super();
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    /**
     * request前的请求参数处理。
     */
    @Override
    public boolean onPreExecute(Map<String, Object> request, Map<String, String> httpHeaders) {
        if (showDialog) {
            onProgressDialog();
        }
        return true;//可做一些参数校验
    }

    public boolean onPreExecute(Map<String, Object> request, Map<String, String> httpHeaders, String UriPath,String method) {
        if (showDialog) {
            onProgressDialog();
        }
        URI requestUri = URI.create((UriPath.contains("?")?UriPath.split("\\?")[0]:UriPath));
        //apiKey,timestamp(时间戳),content,method(请求方法)
        //nonce(并发场景下的唯一性参数),signature(hmac签名),version(版本号),
        RestClientRequest restClientRequest = new RestClientRequest();
        restClientRequest.setPath(requestUri.getPath());
        restClientRequest.setMethod(method);
        restClientRequest.setParamData(ClassCastUtils.castMapStringToMapList(request));
        // The signed content comes from an empty string rather than from a request body.
        String content = SignatureGenerator.getContent("");

        restClientRequest.setContent(content);
        // The encoder is created once per callback instance, using the keys in SDKEnviroment at
        // the first call; later key changes do not reach this instance.
        if (requestEncoder == null) {
            requestEncoder = new RestRequestEncoder(SDKEnviroment.m_gatewayApiKey, SDKEnviroment.m_gatewaysecretKey, Version.V1);
        }
        requestEncoder.encode(restClientRequest);
        // The caller's map is filled in place; the caller must copy these headers onto the HTTP
        // request.
        addGatewayHeader(httpHeaders,restClientRequest);
        return true;
    }

    private void addGatewayHeader(Map<String, String> headers, RestClientRequest restClientRequest) {
        headers.put("apiKey",restClientRequest.getApiKey());
        headers.put("X-Hmac-Auth-Signature",restClientRequest.getSignature());
        headers.put("X-Hmac-Auth-Timestamp",restClientRequest.getTimestamp());
        headers.put("X-Hmac-Auth-Version",restClientRequest.getVersion().getValue());
        headers.put("X-Hmac-Auth-Nonce",restClientRequest.getNonce());
    }

    private void onProgressDialog() {
        // The helper is reused, so repeated requests on this callback share one dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new SDKDialogHelper();
        }
        mProgressDialog.showProgressDialog(context, true, content);
    }

    /**
     * 请求结束后的操作。
     */
    @Override
    public void onPostExecute() {
        if (showDialog) {
            // The null check covers the case where no dialog was ever shown, for example when
            // onPreExecute ran with showDialog false.
            if (mProgressDialog != null) {
                mProgressDialog.dismissProgressDialog();
            }
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
    }

    /**
     * 服务端返回的异常
     */
    @Override
    public void onServiceException(ServiceException e) {
        // Callbacks built without a context show nothing.
        if (context != null) {

            if (e.getError_description() != null) {
                Toast.makeText(context, e.getError_description(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, SDKLogUtil.m_StrServiceError, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onNetworkException(NetworkException e) {
        long currentTime = System.currentTimeMillis();
        // The toast is throttled: errors at 0 s, 3 s and 6 s after the last shown one give toasts
        // at 0 s and 6 s only. The shared time moves only when a context is present.
        if (context != null&&(currentTime - last_longTime) > 5 * 1000) {
            last_longTime = currentTime;
            // A failure whose cause's cause is an SSL handshake error shows no toast, yet it still
            // restarts the five-second window.
            if (e.getCause() == null || !(e.getCause().getCause() instanceof SSLHandshakeException)) {
                Toast.makeText(context, SDKLogUtil.m_StrNetworkError, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * success response
     */
    @Override
    public abstract void onSuccess(T helper);
}

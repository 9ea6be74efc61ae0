/*
 * Builds two interceptors that sign outgoing requests: one for the project's NetworkRequest type
 * and one for OkHttp Request objects. Both add the same common parameters (device fields, umid,
 * employee_no, language, ts) and optionally accessToken and appCode. When signing is on, they add
 * partner_id plus a signature that signParams computes over the key-sorted parameters with the
 * context secret. Both hand retry decisions to the outer shouldRetry, which maps server result
 * codes to a resend, an errorHandler callback or neither; on code 3 it refetches server time
 * through client. The setters must supply errorHandler and client before any interceptor runs,
 * because both are used without null checks.
 */
package com.obravex.alilang.login.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.obravex.alilang.login.network.api.NetworkRequest;
import com.obravex.alilang.login.utils.CryptoUtils;
import com.obravex.alilang.login.utils.DeviceInfo;
import com.obravex.alilang.login.utils.DeviceNameHelper;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

import httpclient.ExtraParamsAware;
import httpclient.HttpClient;
import httpclient.HttpResponse;
import httpclient.RequestInterceptor;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构建多种请求用于处理不同的拦截逻辑
 */
class RequestInterceptorBuilder {
    /**
     * Shared request context that supplies the tokens, ids, language, timestamp and secret, and
     * receives the refreshed server time.
     */
    final RequestContext params;
    /**
     * Upper bound compared against the retry count the caller passes in; once retryCount reaches
     * it, no further resend is allowed except after a time resync.
     */
    final int maxRetryCount;
    NetworkErrorHandler errorHandler;
    HttpClient client;

    RequestInterceptorBuilder(RequestContext params, int maxRetryCount) {
        this.params = params;
        this.maxRetryCount = maxRetryCount;
    }

    /**
     * This is a synchronous POST through the same client. Since the request is not cacheable,
     * NetworkRequestSigner adds no accessToken or appCode to it.
     */
    private long fetchServerTime() {
        // 获取服务器时间
        NetworkRequest networkRequest = new NetworkRequest()
                .setMethod(NetworkRequest.Method.POST)
                .setPath("/auth/rpc/otp/getServerTime.json")
                .setCacheable(false);
        HttpResponse response = client.newCall(networkRequest).execute();
        if (response.isSuccessful()) {
            // The reply's data field is itself a JSON string, so it is parsed a second time into
            // SyncTimeData; if server_time is absent, the result stays at its default of 0.
            ResponseEntity entity = response.parseBody(ResponseEntity.class);
            SyncTimeData timeData = JSON.parseObject(entity.data, SyncTimeData.class);
            return timeData.serverTime;
        } else {
            // A non-success HTTP response yields -1, which handleTimeSkew treats as a failed sync.
            return -1;
        }
    }

    /**
     * Only result code 3 triggers a resync. A fetched time of 0 or more (0 included) is stored in
     * the context and reported as true, so the request is resent with the corrected timestamp.
     */
    boolean handleTimeSkew(int resultCode) {
        // 时间校验失败
        if (resultCode == 3) {
            // 更新server时间再次请求
            long serverTime = fetchServerTime();
            // 同步时间成功则尝试重发请求
            if (serverTime >= 0) {
                // update server time
                params.setServerTime(serverTime);
                return true;
            }
        }
        return false;
    }

    /**
     * This check runs before the retry limit, so code 3 leads to a resend whatever retryCount is,
     * as long as the time fetch succeeds. Worked example with maxRetryCount 3: code 200 calls
     * onError and stops; retryCount 1 with code 103 resends; retryCount 1 with code 102 resends
     * only if getRetryLimit() is 0; retryCount 3 with code 103 calls onError and stops. Any other
     * code stops without a callback.
     */
    boolean shouldRetry(int retryCount, int resultCode) {
        // 服务器时间不合法
        if (handleTimeSkew(resultCode)) {
            return true;
        }

        // 以下状态码不需要重发
        if (resultCode == 200 || resultCode == 17 || resultCode == 101 || resultCode == 201) {
            errorHandler.onError(resultCode, null);
            return false;
        }
        // 已达到最大发送次数
        if (retryCount >= maxRetryCount) {
            // 仍然交给 errorHandler 处理 102/103
            if (resultCode == 102 || resultCode == 103) {
                errorHandler.onError(resultCode, null);
            }
            return false;
        }

        if (resultCode == 102) {
            return errorHandler.getRetryLimit() == 0;
        }

        return resultCode == 103;
    }

    public void setErrorHandler(NetworkErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public void setClient(HttpClient httpClient) {
        this.client = httpClient;
    }

    /**
     * The map's key order makes the string deterministic; for example, {b=2, a=1} becomes
     * "a=1&b=2". Values are appended raw, not URL-encoded, and an empty map signs the empty
     * string.
     */
    String signParams(TreeMap<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue());
            builder.append("&");
        }

        // This drops the trailing "&" left by the loop and only runs when at least one pair was
        // written.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return CryptoUtils.sign(builder.toString(), this.params.getSecret());
    }

    NetworkRequestSigner createNetworkSigner() {
        return new NetworkRequestSigner();
    }

    OkHttpRequestSigner createOkHttpSigner() {
        return new OkHttpRequestSigner();
    }

    /**
     * 用于 NetworkRequest 的拦截器
     */
    class NetworkRequestSigner implements RequestInterceptor<NetworkRequest, HttpResponse>, ExtraParamsAware {
        /**
         * Set through ExtraParamsAware. These entries are sent as headers, not as signed
         * parameters.
         */
        private Map<String, String> extraParams = null;

        private void addCommonParams(NetworkRequest request) {
            // umid and employee_no are left out when empty, while language and ts are always
            // added, so the signature always covers a timestamp.
            String umid = params.getUmid();
            if (!TextUtils.isEmpty(umid)) {
                request.addParam("umid", umid);
            }
            String employeeNo = params.getEmployeeNo();
            if (!TextUtils.isEmpty(employeeNo)) {
                request.addParam("employee_no", employeeNo);
            }
            addDeviceParams(request);
            request.addParam("language", params.getLanguage());
            request.addParam("ts", String.valueOf(params.getTimestamp()));
        }

        private void addAuthParams(NetworkRequest request) {
            // The token and appCode are attached only when the request is cacheable and the error
            // handler reports a logged-in user; otherwise, the request goes out without them.
            if (request.isCacheable() && errorHandler.isLoggedIn()) {
                request.addParam("accessToken", params.getAccessToken());
                request.addParam("appCode", params.getAppCode());
            }
        }

        private void applyExtraParams(NetworkRequest request) {
            // The field is read once into a local, so the loop works on one map reference even if
            // setExtraParams is called meanwhile.
            Map<String, String> reqExtraParams = extraParams;
            if (request != null && reqExtraParams != null && !reqExtraParams.isEmpty()) {
                for (Map.Entry<String, String> entry : reqExtraParams.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // 仅应用非空值
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && !request.getHeaders().containsKey(key)) {
                        request.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            }
        }

        private void addDeviceParams(NetworkRequest request) {
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            if (deviceInfo != null) {
                String deviceName = DeviceNameHelper.getDeviceName(deviceInfo);
                if (!TextUtils.isEmpty(deviceName)) {
                    request.addParam("dn", deviceName);
                }
                String osType = deviceInfo.getOsType();
                if (!TextUtils.isEmpty(osType)) {
                    request.addParam("osType", osType);
                }
                String osVersion = deviceInfo.getOsVersion();
                if (!TextUtils.isEmpty(osVersion)) {
                    request.addParam("osVersion", osVersion);
                }
                String appId = deviceInfo.getAppIdentifyId();
                if (!TextUtils.isEmpty(appId)) {
                    request.addParam("appIdentifyId", appId);
                }
            }
        }

        /**
         * Copying into a TreeMap sorts by key, which is the order signParams needs for a stable
         * signature.
         */
        private String buildSignature(Map<String, String> params) {
            TreeMap<String, String> sortedParams = new TreeMap<>();
            sortedParams.putAll(params);
            return signParams(sortedParams);
        }

        private void signRequest(NetworkRequest request) {
            // partner_id is added before the signature so that the signature covers it; _sign,
            // _sign_type and _input_charset are added afterwards and so are not part of the signed
            // string.
            if (request.isEncrypted()) {
                request.addParam("partner_id", params.getPartnerId());
                request.addParam("_sign", buildSignature(request.getParams()));
                request.addParam("_sign_type", "md5");
                request.addParam("_input_charset", "UTF-8");
            }
        }

        @Override
        public void setExtraParams(Map<String, String> extraParams) {
            this.extraParams = extraParams;
        }

        @Override
        public boolean shouldRetry(HttpResponse response, int retryCount) {
            // The body is parsed into the shared envelope and only its code decides whether to
            // resend.
            ResponseEntity entity = response.parseBody(ResponseEntity.class);
            int resultCode = entity.code;
            return RequestInterceptorBuilder.this.shouldRetry(retryCount, resultCode);
        }

        @Override
        public NetworkRequest intercept(NetworkRequest request) {
            // Signing comes last so the signature covers every parameter added by the earlier
            // steps; the extra headers are never part of the signature.
            addAuthParams(request);
            applyExtraParams(request);
            addCommonParams(request);
            signRequest(request);
            return request;
        }
    }

    class OkHttpRequestSigner implements RequestInterceptor<Request, String>, ExtraParamsAware {
        private Map<String, String> extraParams = null;

        /**
         * The Session header is read from the original request and removed from the builder so it
         * is not sent. Any value other than "no" (in any case), including a missing header, counts
         * as enabled.
         */
        private boolean isSessionEnabled(Request originalRequest, Request.Builder builder) {
            // 默认启用（不需要填写）
            String isSession = originalRequest.header("Session");
            builder.removeHeader("Session");
            return !"no".equalsIgnoreCase(isSession);
        }

        /**
         * This works like isSessionEnabled but for the Encode header. It is called only on the
         * signing paths, so requests returned early keep their Encode header.
         */
        private boolean isEncodeEnabled(Request originalRequest, Request.Builder builder) {
            // 默认启用（不需要填写）
            String isEncode = originalRequest.header("Encode");
            builder.removeHeader("Encode");
            return !"no".equalsIgnoreCase(isEncode);
        }

        @NonNull
        private HttpUrl.Builder copyToFormBuilder(HttpUrl originalUrl, TreeMap<String, String> resultParams) {
            HttpUrl.Builder urlBuilder = originalUrl.newBuilder();
            for (Map.Entry<String, String> entry : resultParams.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            return urlBuilder;
        }

        private void signBufferedBody(Request originalRequest, Request.Builder builder, boolean isSessionEnabled) {
            // 从对应的body中读取字符串形式（post方法）
            TreeMap<String, String> resultParams = new TreeMap<>();
            try {
                Buffer buffer = new Buffer();
                RequestBody body = originalRequest.body();
                // The raw body is read as UTF-8 text and split on "&" and "=". A pair without a
                // value, such as "a=", splits to a single element and is skipped; if writing the
                // body fails, the loop continues with whatever was parsed so far.
                body.writeTo(buffer);
                String strBody = buffer.readUtf8();
                if (!TextUtils.isEmpty(strBody)) {
                    String[] parts = strBody.split("&");
                    for (String part : parts) {
                        String[] kv = part.split("=");
                        if (kv.length > 1) {
                            resultParams.put(URLDecoder.decode(kv[0]), URLDecoder.decode(kv[1]));
                        }
                    }
                }
            } catch (IOException ignore) {
            }

            // Because the TreeMap keeps one value per key, the token, device and common fields
            // written here replace any body fields with the same names.
            if (isSessionEnabled) {
                resultParams.put("accessToken", params.getAccessToken());
                resultParams.put("appCode", params.getAppCode());
            }
            // 添加common参数
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            if (deviceInfo != null) {
                String dn = DeviceNameHelper.getDeviceName(deviceInfo);
                if (!TextUtils.isEmpty(dn)) {
                    resultParams.put("dn", dn);
                }
                String osType = deviceInfo.getOsType();
                if (!TextUtils.isEmpty(osType)) {
                    resultParams.put("osType", osType);
                }
                String osVersion = deviceInfo.getOsVersion();
                if (!TextUtils.isEmpty(osVersion)) {
                    resultParams.put("osVersion", osVersion);
                }
                String appId = deviceInfo.getAppIdentifyId();
                if (!TextUtils.isEmpty(appId)) {
                    resultParams.put("appIdentifyId", appId);
                }
            }
            String umid = params.getUmid();
            if (!TextUtils.isEmpty(umid)) {
                resultParams.put("umid", umid);
            }
            String employeeNo = params.getEmployeeNo();
            if (!TextUtils.isEmpty(employeeNo)) {
                resultParams.put("employee_no", employeeNo);
            }
            resultParams.put("language", params.getLanguage());
            resultParams.put("ts", String.valueOf(params.getTimestamp()));
            FormBody.Builder formBuilder = new FormBody.Builder();
            // 加密处理
            if (isEncodeEnabled(originalRequest, builder)) {
                resultParams.put("partner_id", params.getPartnerId());
                // Fields are written in sorted key order and include partner_id, so the form body
                // lists exactly the pairs that signParams signs.
                for (Map.Entry<String, String> entry : resultParams.entrySet()) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }
                formBuilder.add("_sign", signParams(resultParams));
                formBuilder.add("_sign_type", "md5");
                formBuilder.add("_input_charset", "UTF-8");
            } else {
                for (Map.Entry<String, String> entry : resultParams.entrySet()) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }
            }
            // The original body is replaced by a URL-encoded form, and the method becomes POST.
            builder.post(formBuilder.build());
        }

        private void signQueryRequest(Request originalRequest, Request.Builder builder, boolean isSessionEnabled,
                                      HttpUrl originalUrl) {
            // 参数添加到url中（get方法）
            TreeMap<String, String> resultParams = new TreeMap<>();
            if (isSessionEnabled) {
                resultParams.put("accessToken", params.getAccessToken());
                resultParams.put("appCode", params.getAppCode());
            }
            // 添加common参数
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            if (deviceInfo != null) {
                String dn = DeviceNameHelper.getDeviceName(deviceInfo);
                String osType = deviceInfo.getOsType();
                String osVersion = deviceInfo.getOsVersion();
                String appId = deviceInfo.getAppIdentifyId();
                if (!TextUtils.isEmpty(dn)) {
                    resultParams.put("dn", dn);
                }
                if (!TextUtils.isEmpty(osType)) {
                    resultParams.put("osType", osType);
                }
                if (!TextUtils.isEmpty(osVersion)) {
                    resultParams.put("osVersion", osVersion);
                }
                if (!TextUtils.isEmpty(appId)) {
                    resultParams.put("appIdentifyId", appId);
                }
            }
            String umid = params.getUmid();
            if (!TextUtils.isEmpty(umid)) {
                resultParams.put("umid", umid);
            }
            String employeeNo = params.getEmployeeNo();
            if (!TextUtils.isEmpty(employeeNo)) {
                resultParams.put("employee_no", employeeNo);
            }
            resultParams.put("language", params.getLanguage());
            resultParams.put("ts", String.valueOf(params.getTimestamp()));

            // The Encode header is stripped from the builder here, before the URL is rebuilt.
            boolean isEncodeEnabled = isEncodeEnabled(originalRequest, builder);
            // 加密处理
            if (isEncodeEnabled) {
                resultParams.put("partner_id", params.getPartnerId());
                // The URL builder is created before the original query pairs are merged in. That
                // way the originals, which the URL already carries, are signed but not appended a
                // second time.
                HttpUrl.Builder urlBuilder = copyToFormBuilder(originalUrl, resultParams);
                // 添加原始的请求参数
                int size = originalUrl.querySize();
                for (int i = 0; i < size; i++) {
                    resultParams.put(originalUrl.queryParameterName(i), originalUrl.queryParameterValue(i));
                }
                // 签名
                urlBuilder.addQueryParameter("_sign", signParams(resultParams));
                urlBuilder.addQueryParameter("_sign_type", "md5");
                urlBuilder.addQueryParameter("_input_charset", "UTF-8");
                builder.url(urlBuilder.build());
            } else {
                // Without signing, only the added parameters are appended to the original URL.
                HttpUrl.Builder urlBuilder = copyToFormBuilder(originalUrl, resultParams);
                builder.url(urlBuilder.build());
            }
        }

        private void signFormBody(Request originalRequest, Request.Builder builder, boolean isSessionEnabled, FormBody body) {
            TreeMap<String, String> resultParams = new TreeMap<>();
            // Original form fields go in first, so common fields with the same name added later
            // overwrite them.
            int size = body.size();
            for (int i = 0; i < size; i++) {
                resultParams.put(body.name(i), body.value(i));
            }
            if (isSessionEnabled) {
                resultParams.put("accessToken", params.getAccessToken());
                resultParams.put("appCode", params.getAppCode());
            }
            // 添加common参数
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            if (deviceInfo != null) {
                String dn = DeviceNameHelper.getDeviceName(deviceInfo);
                if (!TextUtils.isEmpty(dn)) {
                    resultParams.put("dn", dn);
                }
                String osType = deviceInfo.getOsType();
                if (!TextUtils.isEmpty(osType)) {
                    resultParams.put("osType", osType);
                }
                String osVersion = deviceInfo.getOsVersion();
                if (!TextUtils.isEmpty(osVersion)) {
                    resultParams.put("osVersion", osVersion);
                }
                String appId = deviceInfo.getAppIdentifyId();
                if (!TextUtils.isEmpty(appId)) {
                    resultParams.put("appIdentifyId", appId);
                }
            }
            String umid = params.getUmid();
            if (!TextUtils.isEmpty(umid)) {
                resultParams.put("umid", umid);
            }
            String employeeNo = params.getEmployeeNo();
            if (!TextUtils.isEmpty(employeeNo)) {
                resultParams.put("employee_no", employeeNo);
            }
            resultParams.put("language", params.getLanguage());
            resultParams.put("ts", String.valueOf(params.getTimestamp()));
            FormBody.Builder formBuilder = new FormBody.Builder();
            // 加密处理
            if (isEncodeEnabled(originalRequest, builder)) {
                resultParams.put("partner_id", params.getPartnerId());
                for (Map.Entry<String, String> entry : resultParams.entrySet()) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }
                formBuilder.add("_sign", signParams(resultParams));
                formBuilder.add("_sign_type", "md5");
                formBuilder.add("_input_charset", "UTF-8");
            } else {
                for (Map.Entry<String, String> entry : resultParams.entrySet()) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }
            }
            builder.post(formBuilder.build());
        }

        @Override
        public void setExtraParams(Map<String, String> extraParams) {
            this.extraParams = extraParams;
        }

        /**
         * Used on the paths that return a request without signing. It rebuilds the request with
         * the extra headers it lacks, or returns it unchanged when there are no extras.
         */
        Request applyExtraParams(Request request) {
            Map<String, String> reqExtraParams = extraParams;
            if (reqExtraParams != null && !reqExtraParams.isEmpty() && request != null) {
                Request.Builder builder = request.newBuilder();
                for (Map.Entry<String, String> entry : reqExtraParams.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // 仅应用非空值
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && request.header(key) == null) {
                        builder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
                request = builder.build();
            }
            return request;
        }

        /**
         * The check looks at headers on the original request, not the builder, so a header the
         * builder already gained from an earlier step is not detected.
         */
        void applyMissingExtraParams(Request request, Request.Builder builder) {
            Map<String, String> reqExtraParams = extraParams;
            if (reqExtraParams != null && !reqExtraParams.isEmpty() && builder != null) {
                for (Map.Entry<String, String> entry : reqExtraParams.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // 仅应用非空值
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && (request == null || request.header(key) == null)) {
                        builder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            }
        }

        /**
         * 根据返回的code判断是否重发
         *
         * @param response 服务器返回的response
         * @param retryCount 已经执行的次数
         * @return 是否应当重发
         */
        @Override
        public boolean shouldRetry(String response, int retryCount) {
            int resultCode;
            try {
                // A reply that is not JSON stops retries without calling the error handler. A
                // missing code reads as 0, which no rule in the outer shouldRetry resends.
                JSONObject json = new JSONObject(response);
                resultCode = json.optInt("code");
            } catch (JSONException e) {
                return false;
            }
            return RequestInterceptorBuilder.this.shouldRetry(retryCount, resultCode);
        }

        @Override
        public Request intercept(Request originalRequest) {
            RequestBody body = originalRequest.body();
            // Multipart bodies are neither parsed nor signed; only the extra headers are added.
            if (body instanceof MultipartBody) {
                return applyExtraParams(originalRequest);
            }
            Request.Builder builder = originalRequest.newBuilder();
            boolean isSessionEnabled = isSessionEnabled(originalRequest, builder);
            // When a session is wanted but nobody is logged in, the original request is returned
            // unsigned with only the extra headers. The builder is discarded, so the Session
            // header is still sent.
            if (isSessionEnabled && !errorHandler.isLoggedIn()) {
                return applyExtraParams(originalRequest);
            }

            // 请求包含两部分参数，分别处理
            // get方法请求参数包含在url中
            if (body == null) {
                HttpUrl originalUrl = originalRequest.url();
                signQueryRequest(originalRequest, builder, isSessionEnabled, originalUrl);
                applyMissingExtraParams(originalRequest, builder);
            } else if (body instanceof FormBody) {
                signFormBody(originalRequest, builder, isSessionEnabled, (FormBody) body);
                applyMissingExtraParams(originalRequest, builder);
            } else if ("POST".equals(originalRequest.method())) {
                // post方法参数在body中
                signBufferedBody(originalRequest, builder, isSessionEnabled);
                applyMissingExtraParams(originalRequest, builder);
            }

            Request request = builder.build();
            return request;
        }
    }

    /**
     * Maps the JSON key server_time; it stays 0 if the key is missing.
     */
    static class SyncTimeData implements ResponseData {
        @JSONField(name = "server_time")
        public long serverTime = 0;
    }
}

/*
 * Adapts OkHttp requests to the rate checks of a single shared FrequencyCheckImpl. The debug check
 * builds a key from the full URL and, for form POSTs, the form fields, leaving out the fp
 * parameter, and counts it against a fixed limit. The configured check first refreshes limits from
 * the CUSTOM_LIMIT_CONFIG setting, then checks the encoded path, resolving query conditions from
 * form fields or URL query parameters. Both checks return true when the limit is reached and false
 * for anything else, including unusable requests.
 */
package com.alibaba.alimei.restfulapi.spi.frequency;

import android.text.TextUtils;

import com.alibaba.alimei.baseconfiglibrary.constant.ConfigKey;
import com.alibaba.alimei.restfulapi.spi.okhttp.entity.FormBodyWrapper;
import com.alibaba.alimei.restfulapi.support.ARFLogger;

import app.config.ConfigFacade;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class FrequencyChecker {
    private static final String QUERY_FP = "fp";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FrequencyChecker sInstance;
    private final FrequencyCheckImpl mCheckImpl;

    private FrequencyChecker() {
        mCheckImpl = new FrequencyCheckImpl();

    }

    public static FrequencyChecker getInstance() {
        if (sInstance == null) {
            synchronized (FrequencyChecker.class) {
                if (sInstance == null) {
                    sInstance = new FrequencyChecker();
                }
            }
        }
        return sInstance;
    }

    public boolean doDebugModeRpcRequestCheck(Request request) {
        if (null == request) {
            return false;
        }
        final String method = request.method();
        final HttpUrl url = request.url();
        if (TextUtils.isEmpty(method) || null == url) {
            return false;
        }
        String path = null;
        try {
            // Removing "&fp=<value>" lets requests that differ only in fp share a key. A runtime
            // exception is logged and leaves path null, so the check returns false.
            path = url.url().toString().replace("&fp=" + url.queryParameter(QUERY_FP), "");
        } catch (RuntimeException err) {
            ARFLogger.e("doDebugModeRpcRequestCheck replace url err=" + err.getMessage());
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if ("GET".equals(method)) {
            return mCheckImpl.checkDebugFrequency(path);

        } else if ("POST".equals(method)) {
            // Form fields are appended as key=value& after a question mark, skipping empty ones
            // and fp; for example, fields a=1 and fp=9 give the URL followed by ?a=1&. Any other
            // POST body uses the URL alone as the key.
            if (request.body() instanceof FormBodyWrapper) {
                StringBuilder sb = new StringBuilder(path);
                FormBodyWrapper body = (FormBodyWrapper) request.body();
                int size = body.size();
                String key;
                String value;
                String query = "?";
                sb.append(query);
                for (int i = 0; i < size; i++) {
                    key = body.name(i);
                    value = body.value(i);
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || QUERY_FP.equals(key)) {
                        continue;
                    }
                    sb.append(key).append("=").append(value).append("&");
                }
                path = sb.toString();
            }
            return mCheckImpl.checkDebugFrequency(path);
        }
        // Methods other than GET and POST are never limited by this check.
        return false;
    }

    public boolean doRpcRequestCheck(Request request) {
        if (null == request) {
            return false;
        }
        final String method = request.method();
        final HttpUrl url = request.url();
        if (TextUtils.isEmpty(method) || null == url) {
            return false;
        }
        // The setting is read on every call; updateLimitConfig returns early when the string is
        // unchanged, so repeated calls cost only a string comparison.
        final String limitJson = ConfigFacade.getString(ConfigKey.CUSTOM_LIMIT_CONFIG, "");
        mCheckImpl.updateLimitConfig(limitJson);
        // The getter is called only for configured query keys. For a form POST, the first form
        // field with that exact name wins, and the URL query parameter is the fallback when the
        // form lacks that field or the body is not a form.
        return mCheckImpl.checkFrequency(url.encodedPath(), queryKey -> {
            if (TextUtils.isEmpty(queryKey)) {
                return null;
            }
            if ("POST".equals(method) && request.body() instanceof FormBodyWrapper) {
                FormBodyWrapper body = (FormBodyWrapper) request.body();
                int size = body.size();
                String key;
                for (int i = 0; i < size; i++) {
                    key = body.name(i);
                    if (TextUtils.equals(key, queryKey)) {
                        return body.value(i);
                    }
                }
            }
            return url.queryParameter(queryKey);
        });
    }
}

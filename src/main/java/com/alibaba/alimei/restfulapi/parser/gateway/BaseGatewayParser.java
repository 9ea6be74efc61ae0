/*
 * Binds a whole text response body with Gson to the raw type carried in TypeInfo, for gateway
 * parsers that extend it. The no-argument constructor passes false for includeStatusCode to the
 * parent, and the other constructor passes the caller's flag through. Of the status-including
 * handlers, the OkHttp Response variant returns null and the HttpResponse variant throws
 * UnsupportedOperationException, so the text handler is the path that yields a value.
 */
package com.alibaba.alimei.restfulapi.parser.gateway;

import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.IOException;

import okhttp3.Response;

import org.apache.http.HttpResponse;

public class BaseGatewayParser<T> extends HttpResponseParser<T>{

    // hot-patch hook: when set, calls are dispatched to the installed patch
    private static transient IpChange $ipChange;

    private static final String TAG = "BaseGatewayParser";

    public BaseGatewayParser() {
        super(false);
    }

    public BaseGatewayParser(boolean includeStatusCode) {
        super(includeStatusCode);
    }

    @Override
    public T handleHttpResponseAsText(String respContent, Object requestData, TypeInfo typeInfo) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1488148046")) {
            return (T) change.ipc$dispatch("1488148046", new Object[]{this, respContent, requestData, typeInfo});
        }
        // TextUtils.isEmpty covers both null and "", so either one is logged and gives null
        // without calling Gson.
        if (TextUtils.isEmpty(respContent)) {
            ARFLogger.e(TAG, "handleHttpResponseAsText fail for responseContent is empty");
            return null;
        }

        // Binding uses typeInfo.getRawType(), so typeInfo must be non-null once the body is
        // non-empty; the cast to T is unchecked, and a mismatch shows up only at the caller.
        return (T) gsonInstance().fromJson(respContent, typeInfo.getRawType());
    }

    @Override
    public T handleHttpResponseIncludeStatus(Response respObj, Object requestData, TypeInfo typeInfo) throws ServiceException, NetworkException, IOException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-276216275")) {
            return (T) change.ipc$dispatch("-276216275", new Object[]{this, respObj, requestData, typeInfo});
        }
        return null;
    }

    @Override
    public T handleHttpResponseIncludeStatus(HttpResponse response, Object requestData, TypeInfo typeInfo) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2000016838")) {
            return (T) change.ipc$dispatch("2000016838", new Object[]{this, response, requestData, typeInfo});
        }
        // The message names the concrete subclass through getClass(), so the error points at the
        // parser actually in use.
        throw new UnsupportedOperationException(getClass().getName() + " do not support handleHttpResponseIncludeStatus");
    }

}

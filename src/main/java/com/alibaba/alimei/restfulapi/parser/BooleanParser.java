/*
 * Maps a JSON text response to Boolean.TRUE when its resultCode, read through
 * parseResultCodeCompact, is 200. Otherwise it throws a ServiceException with the code, the
 * resultMsg and the parsed error data. It never returns FALSE: failure is reported only by
 * exception. Both status-including handlers throw UnsupportedOperationException.
 */
package com.alibaba.alimei.restfulapi.parser;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Response;

import org.apache.http.HttpResponse;

public class BooleanParser extends HttpResponseParser<Boolean> {

    private static transient IpChange $ipChange = null;
    /**
     * A shared instance that callers can reuse instead of constructing their own.
     */
    public static final BooleanParser parser = new BooleanParser();

    public BooleanParser() {
        super(false);
    }

    @Override
    public Boolean handleHttpResponseAsText(String str, Object obj, TypeInfo typeInfo) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1338209058")) {
            return (Boolean) change.ipc$dispatch("1338209058", new Object[]{this, str, obj, typeInfo});
        }
        JsonElement parse = new JsonParser().parse(str);
        // JSON that is not an object, such as an array or a primitive, is rejected with code 0.
        if (!parse.isJsonObject()) {
            throw new ServiceException(0, "error type returned from server");
        }
        JsonObject asJsonObject = parse.getAsJsonObject();
        // resultCode must be present: a missing member makes get return null, and getAsString
        // would then throw NullPointerException.
        int parseResultCodeCompact = parseResultCodeCompact(asJsonObject.get("resultCode").getAsString());
        if (200 == parseResultCodeCompact) {
            // The data member is never read; only the result code decides the outcome.
            return Boolean.TRUE;
        }
        // resultMsg is optional and defaults to an empty message.
        String asString = asJsonObject.has("resultMsg") ? asJsonObject.get("resultMsg").getAsString() : "";
        ServiceException serviceException = new ServiceException(parseResultCodeCompact, asString);
        serviceException.setErrorData(parseErrorData(asJsonObject));
        throw serviceException;
    }

    @Override
    public Boolean handleHttpResponseIncludeStatus(Response response, Object obj, TypeInfo typeInfo) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-58996351")) {
            return (Boolean) change.ipc$dispatch("-58996351", new Object[]{this, response, obj, typeInfo});
        }
        // Both status-including overloads throw, so only the text path is supported.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " do not support handleHttpResponseIncludeStatus");
    }

    @Override
    public Boolean handleHttpResponseIncludeStatus(HttpResponse httpResponse, Object obj, TypeInfo typeInfo) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1804618104")) {
            return (Boolean) change.ipc$dispatch("-1804618104", new Object[]{this, httpResponse, obj, typeInfo});
        }
        throw new UnsupportedOperationException(getClass().getSimpleName() + " do not support handleHttpResponseIncludeStatus");
    }
}

package com.alibaba.alimei.restfulapi.parser;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.ErrorData;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.Response;

import org.apache.http.HttpResponse;

/**
 * Turns a server answer into the result a callback receives. A parser either takes the answer
 * as text (the {"resultCode","resultMsg","data"} form) or, when built with
 * handleResponseIncludeStatus, the whole response with its status and unread body (downloads).
 */
public abstract class HttpResponseParser<T> {

    private boolean handleResponseIncludeStatus;

    protected HttpResponseParser(boolean handleResponseIncludeStatus) {
        this.handleResponseIncludeStatus = handleResponseIncludeStatus;
    }

    public abstract T handleHttpResponseAsText(String responseText, Object reference, TypeInfo responseType)
            throws ServiceException, NetworkException;

    public abstract T handleHttpResponseIncludeStatus(HttpResponse response, Object reference, TypeInfo responseType)
            throws ServiceException, NetworkException;

    public abstract T handleHttpResponseIncludeStatus(Response response, Object reference, TypeInfo responseType)
            throws ServiceException, NetworkException, java.io.IOException;

    public void ennableHandleResponseIncludeStatus(boolean includeStatus) {
        this.handleResponseIncludeStatus = includeStatus;
    }

    public boolean isHandleResponseIncludeStatus() {
        return handleResponseIncludeStatus;
    }

    /**
     * Whether the client may release the connection after parsing. Parsers that take the whole
     * response hand its body stream on unread, so the connection stays open for the reader.
     */
    public boolean isReleaseHttpConnection() {
        return !handleResponseIncludeStatus;
    }

    public static Gson gsonInstance() {
        return GsonTools.getGsonInstance();
    }

    /**
     * The server sends resultCode as a string; a code that is not a number counts as 0.
     */
    public static int parseResultCodeCompact(String resultCode) {
        if (resultCode == null) {
            return 0;
        }
        try {
            return Integer.parseInt(resultCode.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The "errorInfo" of an error answer, or null when the answer has none.
     */
    public static ErrorData parseErrorData(JsonObject answer) {
        if (answer == null || !answer.has("errorInfo")) {
            return null;
        }
        JsonElement errorInfo = answer.get("errorInfo");
        if (errorInfo == null || errorInfo.isJsonNull()) {
            return null;
        }
        return new ErrorData(errorInfo);
    }
}

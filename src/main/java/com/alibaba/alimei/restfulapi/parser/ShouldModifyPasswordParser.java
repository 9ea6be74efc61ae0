/*
 * Checks a status-only JSON reply and maps success to the Integer 0. A non-object root throws
 * ServiceException with code 0. Any resultCode other than 200 throws ServiceException with
 * resultMsg, or an empty string if it is absent, and with the error data that parseErrorData
 * extracts from the object. The status-including handlers are not supported.
 */
package com.alibaba.alimei.restfulapi.parser;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Response;

import org.apache.http.HttpResponse;

public class ShouldModifyPasswordParser extends HttpResponseParser<Integer> {

    /**
     * The only instance, because the constructor is private.
     */
    public static final ShouldModifyPasswordParser parser = new ShouldModifyPasswordParser();

    private ShouldModifyPasswordParser() {
        super(false);
    }

    @Override
    public Integer handleHttpResponseAsText(String responseText, Object context, TypeInfo typeInfo) throws ServiceException, NetworkException {
        JsonElement rootJson = new JsonParser().parse(responseText);
        if (!rootJson.isJsonObject()) {
            // Code 0 marks a body that is valid JSON but not an object, such as an array.
            throw new ServiceException(0, "error type returned from server");
        }

        JsonObject rootObject = rootJson.getAsJsonObject();
        // getAsString also accepts a numeric JSON value, so both 200 and "200" reach
        // parseResultCodeCompact as text.
        String type = rootObject.get("resultCode").getAsString();
        int resultCode = parseResultCodeCompact(type);
        if (200 == resultCode) {
            // success
            return 0;
        } else {
            // The has() check keeps a missing resultMsg from failing the read; the message then
            // becomes "".
            String resultMsg = rootObject.has("resultMsg") ? rootObject.get("resultMsg").getAsString() : "";
            ServiceException exception = new ServiceException(resultCode, resultMsg);
            // Error data is attached before the throw so catchers can inspect server detail beyond
            // code and message.
            exception.setErrorData(parseErrorData(rootObject));
            throw exception;
        }
    }

    @Override
    public Integer handleHttpResponseIncludeStatus(HttpResponse httpResponse, Object context, TypeInfo typeInfo) throws ServiceException, NetworkException {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " do not support handleHttpResponseIncludeStatus");
    }

    @Override
    public Integer handleHttpResponseIncludeStatus(Response response, Object context, TypeInfo typeInfo) throws ServiceException, NetworkException {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " do not support handleHttpResponseIncludeStatus");
    }
}

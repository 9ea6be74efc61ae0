/*
 * Treats a tag update or removal response as a plain success flag: the body must be a JSON object
 * with a "resultCode", any code other than 200 becomes a ServiceException carrying "resultMsg" and
 * parsed error data, and otherwise the result is true. The status-aware overloads are not
 * supported, and callers share the single static parser instance.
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

public class UpdateOrRemoveTagParser extends HttpResponseParser<Boolean> {

    public static final UpdateOrRemoveTagParser parser = new UpdateOrRemoveTagParser();

    @Override
    public Boolean handleHttpResponseAsText(String responseText, Object req, TypeInfo responseType)
            throws ServiceException, NetworkException {
         JsonElement jsonElement = new JsonParser().parse(responseText);
         // Non-object JSON, such as an array or a bare value, is rejected with code 0.
         if (!jsonElement.isJsonObject()){
             throw new ServiceException(0, "error type returned from server");
         }
         JsonObject jsonObject = jsonElement.getAsJsonObject();
         // resultCode must be present here, unlike in TextHttpResponseParser where its absence
         // selects a different path.
         int resultCode = parseResultCodeCompact(jsonObject.get("resultCode").getAsString());
         if (200 != resultCode) {
             // An absent message becomes an empty string rather than null.
             String resultMsg = jsonObject.has("resultMsg")? jsonObject.get("resultMsg").getAsString() : "";
             ServiceException exception = new ServiceException(resultCode, resultMsg);
             exception.setErrorData(HttpResponseParser.parseErrorData(jsonObject));
             throw exception;
         }
        // Any payload beyond the result code is ignored.
        return true;
    }

    @Override
    public Boolean handleHttpResponseIncludeStatus(HttpResponse res, Object req,
            TypeInfo responseType) throws ServiceException, NetworkException {
        throw new UnsupportedOperationException(getClass().getSimpleName()+" do not support handleHttpResponseIncludeStatus");
    }

    @Override
    public Boolean handleHttpResponseIncludeStatus(Response res, Object req,
            TypeInfo responseType) throws ServiceException, NetworkException {
        throw new UnsupportedOperationException(getClass().getSimpleName()+" do not support handleHttpResponseIncludeStatus");
    }

    public UpdateOrRemoveTagParser() {
        super(false);
    }
}

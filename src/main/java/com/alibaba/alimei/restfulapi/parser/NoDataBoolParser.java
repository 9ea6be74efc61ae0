/*
 * Parses a JSON text body that carries no payload, only a status. A resultCode that converts to
 * 200 gives TRUE; any other code throws ServiceException carrying resultMsg. A root that is not a
 * JSON object gives FALSE. Both status-including handlers refuse the call with
 * UnsupportedOperationException.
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

public class NoDataBoolParser extends HttpResponseParser<Boolean> {

    /**
     * Shared instance; the parser keeps no per-call state.
     */
    public static final NoDataBoolParser parser = new NoDataBoolParser();

    public NoDataBoolParser() {
        super(false);
    }

    @Override
    public Boolean handleHttpResponseAsText(String responseText, Object context, TypeInfo typeInfo) throws ServiceException, NetworkException {
        // Stays FALSE only when the root is not an object, for example a JSON array such as [1,2].
        Boolean result = Boolean.FALSE;
        // Gson's JsonParser raises an unchecked JsonSyntaxException on malformed text; that
        // exception is not converted here.
        JsonElement rootJson = new JsonParser().parse(responseText);
        if (rootJson.isJsonObject()) {
            JsonObject rootObject = rootJson.getAsJsonObject();
            // resultCode is read as a string and converted by the base class's
            // parseResultCodeCompact, so the object must contain resultCode.
            int resultCode = parseResultCodeCompact(rootObject.get("resultCode").getAsString());
            if (200 == resultCode) {
                // success
                return Boolean.TRUE;
            } else {
                // Unlike ShouldModifyPasswordParser, this one reads resultMsg without a has()
                // check, so an error body must include it.
                String resultMsg = rootObject.get("resultMsg").getAsString();
                throw new ServiceException(resultCode, resultMsg);
            }
        }

        return result;
    }

    @Override
    public Boolean handleHttpResponseIncludeStatus(HttpResponse httpResponse, Object context, TypeInfo typeInfo) throws ServiceException, NetworkException {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " do not support handleHttpResponseIncludeStatus");
    }

    @Override
    public Boolean handleHttpResponseIncludeStatus(Response response, Object context, TypeInfo typeInfo) throws ServiceException, NetworkException {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " do not support handleHttpResponseIncludeStatus");
    }
}

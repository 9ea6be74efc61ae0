/*
 * Decides whether a delete succeeded from the text body alone: a JSON object whose resultCode
 * normalizes to 200 yields true. Any other code becomes a ServiceException carrying that code, the
 * resultMsg text and error data built by the base class. A body that is not a JSON object raises a
 * ServiceException with code 0.
 */
package com.alibaba.alimei.restfulapi.parser.space;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Response;

import org.apache.http.HttpResponse;

/**
 * 空间删除文件
 */
public class SpaceDeleteFileParser extends HttpResponseParser<Boolean> {

    public static final SpaceDeleteFileParser parser = new SpaceDeleteFileParser();

    @Override
    public Boolean handleHttpResponseAsText(String result, Object userData, TypeInfo typeInfo) throws ServiceException, NetworkException {
        // JsonParser.parse throws Gson's parse exception on malformed text before any result
        // checks run.
        JsonElement serverJsonElement = new JsonParser().parse(result);

        if (serverJsonElement.isJsonObject()) {
            JsonObject serverJsonObject = serverJsonElement.getAsJsonObject();
            // resultCode is read as a string and normalized by parseResultCodeCompact before the
            // comparison, so the object is expected to contain that member.
            int resultCode = parseResultCodeCompact(serverJsonObject.get("resultCode").getAsString());
            if (200 == resultCode) {
                return true;
            } else {
                // A missing resultMsg gives an empty message instead of failing.
                String errorMessage = serverJsonObject.has("resultMsg") ? serverJsonObject.get("resultMsg").getAsString() : "";
                ServiceException exception = new ServiceException(resultCode, errorMessage);
                exception.setErrorData(HttpResponseParser.parseErrorData(serverJsonObject));
                throw exception;
            }
        } else {
            throw new ServiceException(0, "服务器端返回的数据格式出错");
        }
    }

    /**
     * Only the text path is supported; both status-including overloads throw
     * UnsupportedOperationException.
     */
    @Override
    public Boolean handleHttpResponseIncludeStatus(HttpResponse response, Object userData, TypeInfo typeInfo) throws ServiceException, NetworkException {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " do not support handleHttpResponseIncludeStatus");
    }

    @Override
    public Boolean handleHttpResponseIncludeStatus(Response response, Object userData, TypeInfo typeInfo) throws ServiceException, NetworkException {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " do not support handleHttpResponseIncludeStatus");
    }

    /**
     * The constructor is public, so instances other than the shared one can be built; each passes
     * false to the base constructor.
     */
    public SpaceDeleteFileParser() {
        super(false);
    }
}

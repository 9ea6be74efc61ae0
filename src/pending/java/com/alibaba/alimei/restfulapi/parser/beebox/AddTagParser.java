/*
 * Turns the add-tag reply into an AddTagResult using only the text path. Every status-including
 * handler, for the Apache HttpResponse and the two other response types, throws
 * UnsupportedOperationException, and the switch that would enable that path is forced off. The
 * text handler parses the body with Gson and maps resultCode to a number through the base class.
 * On success it reads the data member into the result; otherwise it throws a ServiceException
 * carrying the code, message and error data. A static instance is exposed for reuse.
 */
package com.alibaba.alimei.restfulapi.parser.beebox;

import anetwork.channel.i;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.beebox.AddTagResult;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.aa;

import org.apache.http.HttpResponse;

public class AddTagParser extends HttpResponseParser<AddTagResult> {

    public static final int STATUS_1200 = 1200;
    public static final int STATUS_2003 = 2003;

    public static AddTagParser parser = new AddTagParser();

    public AddTagParser() {
        super(false);
    }

    @Override
    public final void ennableHandleResponseIncludeStatus(boolean include) {
        // The argument is ignored and false is always passed on, and final keeps subclasses from
        // turning status handling back on.
        super.ennableHandleResponseIncludeStatus(false);
    }

    @Override
    public AddTagResult handleHttpResponseIncludeStatus(HttpResponse response, Object taskInfo, TypeInfo resultType) throws ServiceException, NetworkException {
        throw new UnsupportedOperationException(this.getClass().getSimpleName() + " do not support handleHttpResponseIncludeStatus");
    }

    @Override
    public AddTagResult handleHttpResponseIncludeStatus(i response, Object taskInfo, TypeInfo resultType) throws ServiceException, NetworkException {
        throw new UnsupportedOperationException(this.getClass().getSimpleName() + " do not support handleHttpResponseIncludeStatus");
    }

    @Override
    public AddTagResult handleHttpResponseIncludeStatus(aa response, Object taskInfo, TypeInfo resultType) throws ServiceException, NetworkException {
        throw new UnsupportedOperationException(this.getClass().getSimpleName() + " do not support handleHttpResponseIncludeStatus");
    }

    @Override
    public AddTagResult handleHttpResponseAsText(String content, Object taskInfo, TypeInfo resultType) throws ServiceException, NetworkException {
        JsonElement je = new JsonParser().parse(content);
        // A reply that parses to an array, a primitive or JSON null is rejected with code 0.
        if (!je.isJsonObject()) {
            throw new ServiceException(0, "服务器端返回的数据格式出错");
        }
        JsonObject jo = je.getAsJsonObject();
        String resultCode = jo.get("resultCode").getAsString();
        int statusCode = parseResultCodeCompact(resultCode);

        // Only a mapped code of 200 counts as success; any other code becomes a ServiceException.
        if (200 == statusCode) {
            JsonElement dataEl = jo.get("data");
            AddTagResult result = gsonInstance().fromJson(dataEl, AddTagResult.class);
            // Gson returns null for a missing or JSON-null data member, so the caller gets an
            // empty AddTagResult instead of null.
            if (null != result) {
                return result;
            } else {
                return new AddTagResult();
            }
        } else {
            // A missing resultMsg gives an empty message, and error data is parsed from the whole
            // reply object.
            String resultMessage = jo.has("resultMsg") ? jo.get("resultMsg").getAsString() : "";
            ServiceException exception = new ServiceException(statusCode, resultMessage);
            exception.setErrorData(parseErrorData(jo));
            throw exception;
        }
    }
}

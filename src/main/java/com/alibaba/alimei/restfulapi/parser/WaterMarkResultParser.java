/*
 * Reads watermark image bytes from a successful HTTP response, using either the Apache HttpClient
 * or the OkHttp response type. Only the status-aware overloads produce a result; the text path
 * returns null. A single shared instance is built through the private constructor.
 */
package com.alibaba.alimei.restfulapi.parser;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.WaterMarkResult;
import com.alibaba.alimei.restfulapi.support.TypeInfo;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

public class WaterMarkResultParser extends HttpResponseParser<WaterMarkResult> {

    public static final WaterMarkResultParser parser = new WaterMarkResultParser(true);

    private WaterMarkResultParser(boolean enable) {
        super(enable);
    }

    @Override
    public WaterMarkResult handleHttpResponseAsText(String responseText, Object req, TypeInfo responseType)
            throws ServiceException, NetworkException {
        // Returns null here; results come only from the handleHttpResponseIncludeStatus overloads.
        return null;
    }

    @Override
    public WaterMarkResult handleHttpResponseIncludeStatus(HttpResponse res, Object req, TypeInfo responseType)
            throws ServiceException, NetworkException {
        WaterMarkResult waterMarkResult = null;
        int statusCode = res.getStatusLine().getStatusCode();
        // Only status 200 yields a result; any other status returns null without throwing, so
        // callers must check for null.
        if (HttpStatus.SC_OK == statusCode) {
            waterMarkResult = new WaterMarkResult();
            try {
                waterMarkResult.setBytes(EntityUtils.toByteArray(res.getEntity()));
            } catch (IOException e) {
                e.printStackTrace();
                // Read failures are wrapped with code -1 and the IOException as cause.
                throw new ServiceException(-1, "toByteArray exception",e,false);
            }
        }
        return waterMarkResult;
    }

    @Override
    public WaterMarkResult handleHttpResponseIncludeStatus(Response res, Object req, TypeInfo responseType)
            throws ServiceException, NetworkException {
        WaterMarkResult waterMarkResult = null;
        int statusCode = res.code();
        if (HttpStatus.SC_OK == statusCode) {
            waterMarkResult = new WaterMarkResult();
            // OkHttp may report no body; the result is then returned with no bytes set.
            ResponseBody entity = res.body();
            if (null != entity) {
                try {
                    waterMarkResult.setBytes(entity.bytes());
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new ServiceException(-1, "toByteArray exception",e,false);
                }
            }
        }
        return waterMarkResult;
    }
}

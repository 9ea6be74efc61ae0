/*
 * Reads a file-upload HTTP response into a FileUploadResult, for both Apache HttpClient and OkHttp
 * responses. Each handleHttpResponseIncludeStatus overload accepts HTTP 200 or 206, passes the
 * response to the matching parserResult overload and returns the object that overload filled; any
 * other status throws ServiceException with the reason phrase. parserResult decodes the body as
 * UTF-8 JSON, stores resultCode (after parseResultCodeCompact) as the status code, and copies
 * data.fileInfo only when that code is 200. The text entry point throws unless a dispatcher serves
 * it.
 */
package com.alibaba.alimei.restfulapi.parser.space;

import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.FileUploadResult;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

public class SpaceUploadResponseParser extends HttpResponseParser<FileUploadResult> {
    /**
     * When AndroidInstantRuntime.support accepts a method's key, that method's call is forwarded
     * to this dispatcher and the local body is skipped.
     */
    private static transient IpChange $ipChange;
    public static SpaceUploadResponseParser parser = new SpaceUploadResponseParser();

    /**
     * Fills mailResult in place and returns nothing; any field whose JSON key is missing is left
     * untouched.
     */
    private void parserResult(HttpResponse response, FileUploadResult mailResult) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-322353977")) {
            change.ipc$dispatch("-322353977", new Object[]{this, response, mailResult});
            return;
        }
        JsonParser jsonParser = new JsonParser();
        String body = null;
        try {
            // An IOException is only printed and leaves body null, so the result comes back with
            // no status code or file info set rather than as an error.
            body = EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null or empty body skips parsing. A non-empty body that is not a JSON object makes
        // getAsJsonObject throw, and that exception is not caught here.
        if (!TextUtils.isEmpty(body)) {
            JsonObject getObject = jsonParser.parse(body).getAsJsonObject();
            if (getObject.has("resultCode")) {
                // resultCode is read as a string and converted; this converted code is stored, not
                // the HTTP status.
                int statusCode = parseResultCodeCompact(getObject.get("resultCode").getAsString());
                mailResult.setStatusCode(statusCode);
                // fileInfo is copied only when the converted code is exactly 200; with a code of
                // 201, for example, the data block is ignored even if it is present.
                if (200 == statusCode && getObject.has("data")) {
                    JsonObject data = getObject.get("data").getAsJsonObject();
                    if (data.has("fileInfo")) {
                        // getAsString needs a JSON primitive here; a nested object under fileInfo
                        // throws.
                        mailResult.setFileInfo(data.get("fileInfo").getAsString());
                    }
                }
            }
        }
    }

    public SpaceUploadResponseParser() {
        // Unlike the download parser, this constructor does not call
        // ennableHandleResponseIncludeStatus.
        super(true);
    }

    @Override
    public FileUploadResult handleHttpResponseAsText(String result, Object requestResultReference, TypeInfo resultType) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        // The check is inverted: with no dispatcher for this key the text path always throws.
        if (!AndroidInstantRuntime.support(change, "-924643452")) {
            throw new UnsupportedOperationException(getClass().getSimpleName() + " do not support method handleHttpResponseAsText");
        }
        return (FileUploadResult) change.ipc$dispatch("-924643452", new Object[]{this, result, requestResultReference, resultType});
    }

    @Override
    public FileUploadResult handleHttpResponseIncludeStatus(HttpResponse response, Object requestResultReference, TypeInfo resultType) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1185187950")) {
            return (FileUploadResult) change.ipc$dispatch("1185187950", new Object[]{this, response, requestResultReference, resultType});
        }
        StatusLine status = response.getStatusLine();
        int statusCode = status.getStatusCode();
        FileUploadResult astResult = new FileUploadResult();
        // 200 and 206 take the same path, and the HTTP status itself is not stored in the result.
        if (statusCode == 200) {
            parserResult(response, astResult);
        } else if (statusCode == 206) {
            parserResult(response, astResult);
        } else {
            throw new ServiceException(statusCode, status.getReasonPhrase(), true);
        }
        // Returned even when the body had no resultCode, so a returned object does not by itself
        // mean the server reported success.
        return astResult;
    }

    @Override
    public FileUploadResult handleHttpResponseIncludeStatus(Response response, Object requestResultReference, TypeInfo resultType) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2019508181")) {
            return (FileUploadResult) change.ipc$dispatch("2019508181", new Object[]{this, response, requestResultReference, resultType});
        }
        // Same branching as the HttpResponse overload, with the status code and message read from
        // the OkHttp response.
        int statusCode = response.code();
        FileUploadResult astResult = new FileUploadResult();
        if (statusCode == 200) {
            parserResult(response, astResult);
        } else if (statusCode == 206) {
            parserResult(response, astResult);
        } else {
            throw new ServiceException(statusCode, response.message(), true);
        }
        return astResult;
    }

    /**
     * OkHttp counterpart of the HttpResponse overload above; only the step that reads the body
     * differs.
     */
    private void parserResult(Response response, FileUploadResult mailResult) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1564413440")) {
            change.ipc$dispatch("-1564413440", new Object[]{this, response, mailResult});
            return;
        }
        JsonParser jsonParser = new JsonParser();
        String body = null;
        try {
            // bytes() loads the whole body into memory and consumes it, and the bytes are decoded
            // as UTF-8 whatever charset the response declares.
            body = new String(response.body().bytes(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(body)) {
            JsonObject getObject = jsonParser.parse(body).getAsJsonObject();
            if (getObject.has("resultCode")) {
                int statusCode = parseResultCodeCompact(getObject.get("resultCode").getAsString());
                mailResult.setStatusCode(statusCode);
                if (200 == statusCode && getObject.has("data")) {
                    JsonObject data = getObject.get("data").getAsJsonObject();
                    if (data.has("fileInfo")) {
                        mailResult.setFileInfo(data.get("fileInfo").getAsString());
                    }
                }
            }
        }
    }

}

/*
 * Turns a file download response into an AttachmentDownloadResult that holds the body stream and
 * its length, without reading the bytes. It handles both OkHttp and Apache HttpClient responses,
 * and the text handler throws. Status 200 and 206 succeed. With OkHttp, status 435 while the
 * forbid-download toast gray switch is on produces a ServiceException carrying the server's
 * resultMsg. Any other status raises a ServiceException with the HTTP reason phrase.
 */
package com.alibaba.alimei.restfulapi.parser;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.AttachmentDownloadResult;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.alibaba.alimei.restfulapi.utils.MailRestfulGrayUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class AttachmentDownloadResponseParser extends HttpResponseParser<AttachmentDownloadResult> {

    private static transient IpChange $ipChange;

    public AttachmentDownloadResponseParser() {
        super(true);
        // Turns on the status-including path, the only one this parser implements.
        ennableHandleResponseIncludeStatus(true);
    }

    @Override
    public AttachmentDownloadResult handleHttpResponseAsText(String str, Object obj, TypeInfo typeInfo) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2062987646")) {
            return (AttachmentDownloadResult) change.ipc$dispatch("2062987646", new Object[]{this, str, obj, typeInfo});
        }
        throw new UnsupportedOperationException(getClass().getSimpleName() + " do not support method handleHttpResponseAsText");
    }

    @Override
    public AttachmentDownloadResult handleHttpResponseIncludeStatus(Response response, Object obj, TypeInfo typeInfo) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-724319745")) {
            return (AttachmentDownloadResult) change.ipc$dispatch("-724319745", new Object[]{this, response, obj, typeInfo});
        } else if (response == null) {
            // A null OkHttp response yields null rather than an exception, so callers must check
            // for it.
            return null;
        } else {
            int code = response.code();
            // 206 Partial Content is accepted the same way as 200, so ranged downloads go through
            // the same path.
            if (code == 200 || code == 206) {
                AttachmentDownloadResult attachmentDownloadResult = new AttachmentDownloadResult();
                ResponseBody body = response.body();
                try {
                    // The stream is handed over unread, so whoever receives the result must read
                    // and close it. With no body, the content is null and the length is -1.
                    attachmentDownloadResult.setContent(body == null ? null : body.byteStream());
                    attachmentDownloadResult.setContentLength(body == null ? -1 : body.contentLength());
                    return attachmentDownloadResult;
                } catch (IllegalStateException e) {
                    throw new NetworkException(e);
                }
            } else if (code != 435 || !MailRestfulGrayUtils.isToastForbidDownloadAttachmentEnabled()) {
                throw new ServiceException(code, response.message(), true);
            } else {
                // Download forbidden: pass the server's message on to the user
                String str = "";
                ResponseBody body = response.body();
                if (body != null) {
                    try {
                        // body.string() reads the whole body. A malformed body or a read failure
                        // becomes a NetworkException, and a missing resultMsg sets str to null.
                        JSONObject parseObject = JSON.parseObject(body.string());
                        if (parseObject != null) {
                            str = parseObject.getString("resultMsg");
                        }
                    } catch (Exception e) {
                        throw new NetworkException(e);
                    }
                }
                throw new ServiceException(code, str, false);
            }
        }
    }

    @Override
    public AttachmentDownloadResult handleHttpResponseIncludeStatus(HttpResponse httpResponse, Object obj, TypeInfo typeInfo) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-432079464")) {
            return (AttachmentDownloadResult) change.ipc$dispatch("-432079464", new Object[]{this, httpResponse, obj, typeInfo});
        }
        // This overload has neither a null check nor 435 handling, so every status other than 200
        // or 206 ends in the ServiceException below.
        StatusLine statusLine = httpResponse.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        if (statusCode == 200 || statusCode == 206) {
            AttachmentDownloadResult attachmentDownloadResult = new AttachmentDownloadResult();
            HttpEntity entity = httpResponse.getEntity();
            try {
                // getContent may throw IOException or IllegalStateException; both are wrapped in
                // NetworkException.
                attachmentDownloadResult.setContent(entity.getContent());
                attachmentDownloadResult.setContentLength(entity.getContentLength());
                return attachmentDownloadResult;
            } catch (IllegalStateException e) {
                throw new NetworkException(e);
            } catch (IOException e2) {
                throw new NetworkException(e2);
            }
        } else {
            throw new ServiceException(statusCode, statusLine.getReasonPhrase(), true);
        }
    }
}

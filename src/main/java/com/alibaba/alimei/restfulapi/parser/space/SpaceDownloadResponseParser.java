/*
 * Turns a file-download HTTP response into a FileDownloadResult that holds the response body as an
 * InputStream, for both Apache HttpClient and OkHttp responses. The text entry point throws unless
 * a dispatcher serves it, so the two handleHttpResponseIncludeStatus overloads are the usable
 * paths. Status 200 and 206 succeed, and any other status becomes a ServiceException carrying the
 * reason phrase. The stream is neither read nor closed here, so the caller owns it.
 */
package com.alibaba.alimei.restfulapi.parser.space;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.FileDownloadResult;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class SpaceDownloadResponseParser extends HttpResponseParser<FileDownloadResult> {
    /**
     * Dispatcher checked at the start of each method; a method whose key it supports is forwarded
     * to it whole.
     */
    private static transient IpChange $ipChange;

    /**
     * Public and not final, so anything that reassigns this field changes the parser that every
     * later reader of it gets.
     */
    public static SpaceDownloadResponseParser parser = new SpaceDownloadResponseParser();

    public SpaceDownloadResponseParser() {
        super(true);
        // Set in the constructor so that every instance, the shared one included, starts with the
        // same setting.
        ennableHandleResponseIncludeStatus(true);
    }

    @Override
    public FileDownloadResult handleHttpResponseAsText(String result2, Object requestResultReference, TypeInfo resultType) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        // The check is inverted here: without a dispatcher for this key the method always fails,
        // because this parser only hands the body out as a stream.
        if (!AndroidInstantRuntime.support(change, "-1671649884")) {
            throw new UnsupportedOperationException(getClass().getSimpleName() + " do not support method handleHttpResponseAsText");
        }
        return (FileDownloadResult) change.ipc$dispatch("-1671649884", new Object[]{this, result2, requestResultReference, resultType});
    }

    @Override
    public FileDownloadResult handleHttpResponseIncludeStatus(HttpResponse response, Object requestResultReference, TypeInfo resultType) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "459171872")) {
            return (FileDownloadResult) change.ipc$dispatch("459171872", new Object[]{this, response, requestResultReference, resultType});
        }
        StatusLine status = response.getStatusLine();
        int statusCode = status.getStatusCode();
        // 206 Partial Content is accepted like 200, so a ranged download also yields a result; its
        // stream then holds only the requested range.
        if (statusCode == 200 || statusCode == 206) {
            FileDownloadResult result = new FileDownloadResult();
            HttpEntity entity = response.getEntity();
            try {
                // getContent can fail with IllegalStateException or IOException, and both reach
                // the caller as NetworkException.
                result.setContent(entity.getContent());
                return result;
            } catch (IllegalStateException e) {
                throw new NetworkException(e);
            } catch (IOException e2) {
                throw new NetworkException(e2);
            }
        } else {
            // Every other status throws. For example, a 404 answer gives ServiceException(404,
            // reason phrase, true).
            throw new ServiceException(statusCode, status.getReasonPhrase(), true);
        }
    }

    @Override
    public FileDownloadResult handleHttpResponseIncludeStatus(Response response, Object requestResultReference, TypeInfo resultType) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-873996473")) {
            return (FileDownloadResult) change.ipc$dispatch("-873996473", new Object[]{this, response, requestResultReference, resultType});
        }
        int statusCode = response.code();
        if (statusCode == 200 || statusCode == 206) {
            FileDownloadResult result = new FileDownloadResult();
            ResponseBody body = response.body();
            try {
                // byteStream is handed out unread, so the caller must read and close it.
                result.setContent(body.byteStream());
                return result;
            } catch (IllegalStateException e) {
                throw new NetworkException(e);
            }
        } else {
            throw new ServiceException(statusCode, response.message(), true);
        }
    }
}

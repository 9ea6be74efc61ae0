/*
 * Converts an avatar download response into an AvatarDownloadResult, for both OkHttp and Apache
 * HttpClient responses. Status 200 builds a result constructed with 1, holding the first ETag
 * header and the whole body as bytes. Status 304 builds one constructed with 4 and no bytes. Any
 * other status throws a ServiceException with the reason phrase, and the text handler is
 * unsupported.
 */
package com.alibaba.alimei.restfulapi.parser;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.AvatarDownloadResult;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

public final class AvatarDownloadResponseParser extends HttpResponseParser<AvatarDownloadResult> {

    private static transient IpChange $ipChange;

    public AvatarDownloadResponseParser() {
        super(true);
    }

    @Override
    public AvatarDownloadResult handleHttpResponseAsText(String str, Object obj, TypeInfo typeInfo) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1921266370")) {
            return (AvatarDownloadResult) change.ipc$dispatch("-1921266370", new Object[]{this, str, obj, typeInfo});
        }
        throw new UnsupportedOperationException(AvatarDownloadResponseParser.class.getSimpleName() + " do not support method handleHttpResponseAsText");
    }

    @Override
    public AvatarDownloadResult handleHttpResponseIncludeStatus(Response response, Object obj, TypeInfo typeInfo) throws ServiceException, NetworkException {
        AvatarDownloadResult avatarDownloadResult;
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1010674451")) {
            return (AvatarDownloadResult) change.ipc$dispatch("1010674451", new Object[]{this, response, obj, typeInfo});
        } else if (response == null) {
            return null;
        } else {
            int code = response.code();
            if (code != 200) {
                // 304: avatar not modified since the given ETag
                if (code != 304) {
                    throw new ServiceException(code, response.message(), true);
                }
                // A 304 result carries no bytes and no ETag; the constructor argument is the only
                // thing that tells it apart from a fresh download.
                avatarDownloadResult = new AvatarDownloadResult(4);
            } else {
                avatarDownloadResult = new AvatarDownloadResult(1);
                // Only the first ETag value is kept; with none, the ETag stays unset.
                List<String> eTags = response.headers("ETag");
                if (eTags != null && eTags.size() > 0) {
                    avatarDownloadResult.seteTag(eTags.get(0));
                }
                try {
                    // The whole body is read into memory. A null body on a 200 would throw
                    // NullPointerException, and a read failure becomes a NetworkException.
                    avatarDownloadResult.setBytes(response.body().bytes());
                } catch (IOException e) {
                    throw new NetworkException(e);
                }
            }
            return avatarDownloadResult;
        }
    }

    @Override
    public AvatarDownloadResult handleHttpResponseIncludeStatus(HttpResponse httpResponse, Object obj, TypeInfo typeInfo) throws ServiceException, NetworkException {
        AvatarDownloadResult avatarDownloadResult;
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1233003476")) {
            return (AvatarDownloadResult) change.ipc$dispatch("-1233003476", new Object[]{this, httpResponse, obj, typeInfo});
        }
        StatusLine statusLine = httpResponse.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        // The same status mapping as the OkHttp overload: 200 gives bytes, 304 gives a marker
        // result, and anything else throws.
        if (statusCode != 200) {
            if (statusCode != 304) {
                throw new ServiceException(statusCode, statusLine.getReasonPhrase(), true);
            }
            avatarDownloadResult = new AvatarDownloadResult(4);
        } else {
            avatarDownloadResult = new AvatarDownloadResult(1);
            Header[] headers = httpResponse.getHeaders("ETag");
            if (headers != null && headers.length > 0) {
                avatarDownloadResult.seteTag(headers[0].getValue());
            }
            try {
                // EntityUtils.toByteArray reads and consumes the entity; an IOException is wrapped
                // in NetworkException.
                avatarDownloadResult.setBytes(EntityUtils.toByteArray(httpResponse.getEntity()));
            } catch (IOException e) {
                throw new NetworkException(e);
            }
        }
        return avatarDownloadResult;
    }
}

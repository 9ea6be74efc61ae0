/*
 * Describes one HTTP request for RequestExecutor: host, path and URL, method, headers, parameters,
 * body entry, charset, connect and read timeouts, retry count and redirect setting. Headers can be
 * read both as a Header2 list and as a name-to-value map, and parameters as NameValuePair2 entries
 * or by key. The deprecated setRetryCount sits beside setRetryTimes.
 */
package app.network;

import anet.channel.request.BodyEntry;

import java.util.List;
import java.util.Map;

public interface Request2 {
    void addParam(String name, String value);

    void addHeader(String name, String value);

    BodyEntry getBodyEntry();

    String getCharset();

    int getConnectTimeout();

    String getHost();

    Map<String, String> getHeaderMap();

    List<Header2> getHeaders();

    String getMethod();

    String getParam(String key);

    List<NameValuePair2> getParams();

    String getPath();

    int getReadTimeout();

    int getRetryTimes();

    String getUrl();

    boolean isRedirectEnabled();

    void setBizId(String bizId);

    void setBodyEntry(BodyEntry entry);

    void setCharset(String charset);

    void setConnectTimeout(int timeout);

    void setContentType(String contentType);

    void setHeaders(List<Header2> list);

    void setMethod(String method);

    void setParams(List<NameValuePair2> list);

    void setReadTimeout(int timeout);

    @Deprecated
    void setRetryCount(int count);

    void setRetryTimes(int retryTimes);
}

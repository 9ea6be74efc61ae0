/*
 * Performs one blocking HTTP or HTTPS request described by an HttpRequest and returns the status,
 * headers and body in an HttpResult. connect drives the flow. getConnection opens the connection,
 * through the proxy reported by Utils if there is one, and sets timeouts, method, host headers and
 * HTTPS host checking. postData then writes the body for POST. After that, a 3xx reply rewrites
 * request.url for the next pass, or parseBody reads the body and gunzips it if needed. Because
 * redirects change the request object, one instance must not be used by concurrent calls.
 */
package anet.channel.util;

import android.os.Build;
import android.text.TextUtils;

import anet.channel.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpUtil {
    private static final String TAG = "HttpHelper";

    private static final String CONTENT_LENGTH = "Content-Length";
    private static final String CONTENT_ENCODING = "Content-Encoding";

    /**
     * Caps passes through connect's loop. Timeouts and redirects both use up a pass.
     */
    private static final int MAX_RETRY = 2;

    public static class HttpRequest {
        URL url;
        /**
         * Map<String, String> headers
         */
        Map<String, String> headers;
        Session.Method method = Session.Method.GET;
        /**
         * byte[] bodyData
         */
        byte[] body;
        /**
         * Milliseconds. This and readTimeOut are applied by getConnection.
         */
        int connectTimeOut = 10000;
        int readTimeOut = 10000;
        /**
         * When true, a 3xx reply other than 304 makes connect follow Location instead of
         * returning.
         */
        boolean isFollowRedirect = true;
        /**
         * When set, replaces the URL host in the Host and X-Online-Host headers. connect clears it
         * when a redirect moves to another host.
         */
        String host;

        /**
         * 初始化Http请求
         * <p>
         * <pre>
         * HttpRequest request = new HttpRequest(url, method, headers, body);
         * //设置超时时间等请配置HttpRequest
         * HttpResult result = HttpUtil.connect(request);
         * //result.header
         * //result.out
         * //result.httpCode
         * </pre>
         * @param url
         * @param method
         * @param headers
         * @param body
         */
        public HttpRequest(String url, Session.Method method, Map<String, String> headers, byte[] body) {
            try {
                this.url = new URL(url);
            } catch (MalformedURLException e) {
                // A malformed URL leaves url null, and connect then reports -2 instead of
                // throwing.
                ALog.e("URL invalid.", null, "url", url);
            }
            this.headers = headers;
            this.body = body;
            this.method = method;
        }

        public void setHost(String host) {
            this.host = host;
        }
    }

    public static class HttpResult {
        /**
         * Either the server status or a negative local code: -1 no network, -2 bad URL, -101 other
         * error, -103 socket timeout, -108 connect timeout.
         */
        public int httpCode;
        public Map<String, List<String>> header;
        /**
         * Stays null when no body was read, for example after a failure or a final redirect.
         */
        public byte[] out;
    }

    /**
     * 网络请求，支持Http、Https请求，自动根据HttpRequet的内容判断。
     * 非线程安全接口，请勿在多线程中重复调用
     *
     * @param request
     * @return HttpResult
     */

    public static HttpResult connect(HttpRequest request) {
        byte[] body = null;
        int responseCode = 0;
        int attempts = 0;
        Map<String, List<String>> headers = null;
        if (request == null || request.url == null) {
            responseCode = -2;//HttpUrlInvalid
        } else if (!NetworkStatusHelper.isConnected()) {
            responseCode = -1;//NoNetwork
        } else {
            HttpURLConnection conn = null;
            // Each pass ends in one of three ways. A success breaks out. A timeout retries if
            // attempts remain. Any other exception breaks. Example: the first pass gets a 302 and
            // the second fetches the Location target; if that also redirects, the loop ends with
            // the 3xx code and a null body.
            do {
                try {
                    if (ALog.isPrintLog(2)) {
                        ALog.i(TAG, "http connect:" + request.url + " retry:" + attempts);
                    }
                    attempts++;
                    conn = getConnection(request);
                    if (conn != null) {
                        conn.connect();
                        postData(conn, request);
                        responseCode = conn.getResponseCode();
                        // parseBody edits the headers of gzip replies, so it gets a mutable copy
                        // of its own.
                        headers = cloneMap(conn.getHeaderFields());
                        ALog.i(TAG, "heads:" + headers.toString());

                        if (checkNeedRedirect(responseCode) && request.isFollowRedirect) {
                            String location = conn.getHeaderField("Location");
                            if (location != null) {
                                if (!location.startsWith("http")) {
                                    if (location.startsWith("//")) {
                                        location = request.url.getProtocol() + ":" + location;
                                    } else {
                                        location = new URL(request.url, location).toString();
                                    }
                                }
                                URL redirectUrl = new URL(location);
                                // Moving to another host drops the override, so the Host header
                                // follows the new URL.
                                if (!redirectUrl.getHost().equalsIgnoreCase(request.url.getHost())) {
                                    request.host = null;
                                }
                                request.url = redirectUrl;
                            }
                        } else {
                            body = parseBody(conn, headers);
                            break;
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // Leaves the loop running, so the request is retried while attempts <
                    // MAX_RETRY.
                    responseCode = -103;
                    ALog.e(TAG, "socket timeout", e);
                } catch (ConnectTimeoutException e) {
                    responseCode = -108;
                    ALog.e(TAG, "connect timeout", e);
                } catch (Exception e) {
                    responseCode = -101;
                    ALog.e(TAG, "http connect exception", e);
                    // Non-timeout failures are not retried.
                    break;
                } finally {
                    // Runs after every pass, success included; by then parseBody has read the
                    // whole body into memory.
                    if (conn != null) {
                        try {
                            conn.disconnect();
                        } catch (Exception e) {
                            ALog.e(TAG, "http disconnect", e);
                        }
                    }
                }
            } while (attempts < MAX_RETRY);
        }

        HttpResult result = new HttpResult();
        result.header = headers;
        result.httpCode = responseCode;
        result.out = body;
        return result;
    }

    /**
     * Copies each value list into a new ArrayList, so later edits don't touch the connection's
     * map. A null source gives null, and an empty one gives the shared immutable empty map.
     */
    private static Map<String, List<String>> cloneMap(Map<String, List<String>> source) {
        if (source == null) {
            return null;
        }
        if (source.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, List<String>> clone = new HashMap<String, List<String>>(source
                .size());
        for (Map.Entry<String, List<String>> entry : source.entrySet()) {
            clone.put(entry.getKey(), new ArrayList<String>(entry
                    .getValue()));
        }
        return clone;
    }

    /**
     * 获取HttpURLConnection
     *
     * @param request
     * @return HttpURLConnection
     * @throws IOException
     */
    private static HttpURLConnection getConnection(HttpRequest request) throws IOException {
        String proxyHost = Utils.getProxyIp();
        Proxy proxy = null;
        // An empty or null proxy host means a direct connection.
        if (!TextUtils.isEmpty(proxyHost)) {
            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Utils.getProxyPort()));
        }

        URL url = request.url;
        HttpURLConnection conn = null;
        if (proxy != null) {
            conn = (HttpURLConnection) url.openConnection(proxy);
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }
        conn.setConnectTimeout(request.connectTimeOut);
        conn.setReadTimeout(request.readTimeOut);
        conn.setAllowUserInteraction(false);
        conn.setRequestMethod(request.method.httpMethod);
        // parseBody decodes the gzip replies this header invites.
        conn.setRequestProperty("Accept-Encoding", "gzip");

        String host = request.host != null ? request.host : request.url.getHost();
        conn.setRequestProperty("Host", host);
        conn.setRequestProperty("X-Online-Host", host);
        if (request.headers != null) {
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                // addRequestProperty adds values. A caller header named like one set above is sent
                // alongside it, not in its place.
                conn.addRequestProperty(header.getKey(), header.getValue());
            }
        }

        if ("POST".equalsIgnoreCase(request.method.httpMethod)) {
            // getOutputStream in postData needs doOutput set.
            conn.setDoOutput(true);
            conn.setDoInput(true);
        }
        if (request.url.getProtocol().equalsIgnoreCase("https")) {
            // The https protocol check ensures openConnection returned an HttpsURLConnection for
            // the cast in supportHttps.
            supportHttps(conn, request);
        }
        return conn;
    }

    /**
     * 支持https
     *
     * @param conn
     * @param request
     */
    private static void supportHttps(HttpURLConnection conn, final HttpRequest request) {
        // Build.VERSION.SDK is a string. Below level 8 the default hostname verifier is kept.
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            ALog.e("supportHttps", "[supportHttps]Froyo 以下版本不支持https");
        } else {
            // --------- Start : Harden HTTPS/SSL connections ---------------------//
            ((HttpsURLConnection) conn)
                    .setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // The certificate is checked against request.url's host, not the
                            // passed hostname. The Host header override does not change which name
                            // must match.
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(request.url.getHost(), session);
                        }
                    });
            //--------- End : Harden HTTPS/SSL connections ---------------------//
        }
    }

    private static void postData(HttpURLConnection connection, HttpRequest request) {
        // Only POST sends the body. For other methods the body field is ignored.
        if ("POST".equalsIgnoreCase(request.method.httpMethod)) {
            OutputStream out = null;
            try {
                out = connection.getOutputStream();
                out.write(request.body);
            } catch (Exception e) {
                // Write failures are only logged. connect still reads the response code.
                ALog.e(TAG, "postData error", e);
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        ALog.e(TAG, "postData", e);
                    }
                }
            }
        }
    }

    /**
     * 判断网络Code是否属于重定向码，需要重新计算真实url
     *
     * @param responseCode
     * @return
     */
    private static boolean checkNeedRedirect(int responseCode) {
        // Examples: 301, 302 and 307 give true; 304 (Not Modified), 200 and 404 give false.
        return responseCode >= 300 && responseCode < 400 && responseCode != 304;
    }

    /**
     * 获取返回结果
     *
     * @param conn
     * @return result byte[]
     */
    private static byte[] parseBody(HttpURLConnection conn, Map<String, List<String>> headers) {
        byte[] result = null;

        InputStream in = null;
        // getInputStream throws on error statuses. The error stream then provides the body of 4xx
        // and 5xx replies.
        try {
            in = conn.getInputStream();
        } catch (Exception e) {
            try {
                in = conn.getErrorStream();
            } catch (Exception e1) {
                ALog.e(TAG, "get error stream " + conn.getURL().toString(), e1);
            }
            ALog.e(TAG, conn.getURL().toString(), e);
        }
        if (in != null) {
            boolean isGzip = false;
            GZIPInputStream gis = null;
            ByteArrayOutputStream baos = null;
            try {
                String contentEncoding = conn.getContentEncoding();
                // The header is compared ignoring case. Any other encoding is returned as-is.
                if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding)) {
                    isGzip = true;
                }
                if (isGzip) {
                    gis = new GZIPInputStream(in);
                    in = gis;
                }

                baos = new ByteArrayOutputStream();
                // Reads in 2048-byte chunks until read returns -1 at end of stream.
                byte[] buff = new byte[2048];
                int len = 0;
                while ((len = in.read(buff, 0, buff.length)) != -1) {
                    baos.write(buff, 0, len);
                }
                result = baos.toByteArray();
                if (result != null) {
                    ALog.d(TAG, null, "get body len:", result.length);
                }
                // Drops every case variant of Content-Encoding and Content-Length, then stores the
                // decoded size. Example: 500 gzip bytes that expand to 2000 leave Content-Length
                // as "2000".
                if (isGzip) {
                    // body is already decompressed, so headers describe the plain data
                    Iterator<String> it = headers.keySet().iterator();
                    while (it.hasNext()) {
                        String name = it.next();
                        if (CONTENT_ENCODING.equalsIgnoreCase(name) || CONTENT_LENGTH.equalsIgnoreCase(name)) {
                            it.remove();
                        }
                    }
                    List<String> clList = new ArrayList<String>();
                    clList.add(String.valueOf(result.length));
                    headers.put(CONTENT_LENGTH, clList);
                }
            } catch (Exception e) {
                // A read error leaves result null, so the caller gets no partial body.
                ALog.e(TAG + "get body error", null, e);
            } finally {
                // When wrapped, in is the GZIPInputStream, so closing it also closes the
                // connection stream.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        //ignore
                    }
                }
                if (gis != null) {
                    try {
                        gis.close();
                    } catch (IOException e) {
                        //ignore
                    }
                }
            }
        }

        return result;
    }

    /**
     * Header names are matched ignoring case, and the first matching entry's list is returned. A
     * null or empty map or an empty key gives null.
     */
    public static List<String> getHeaderFieldByKey(Map<String, List<String>> headers, String key) {
        if (headers != null && !headers.isEmpty() && !TextUtils.isEmpty(key)) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (key.equalsIgnoreCase(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    public static String getSingleHeaderFieldByKey(Map<String, List<String>> headers, String key) {
        List<String> values = getHeaderFieldByKey(headers, key);
        // Returns the first value only, or null when the header is missing or has no values.
        return values != null && !values.isEmpty() ? values.get(0) : null;
    }
}

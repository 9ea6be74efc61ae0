/*
 * Builds Apache HttpClient instances for the REST API layer through a lazily created singleton.
 * Each public factory method funnels into internalNewHttpClient, which sets pool, socket and
 * connection timeouts, connection limits, HTTP/1.1 and a fixed user agent, then picks the scheme
 * registry. The static SSL factory set through setUserSSLSocketFactory is shared state read on
 * every build, so it must be set before the clients that should use it are created.
 */
package com.alibaba.alimei.restfulapi;

import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.HttpClientFactory;

import java.security.KeyStore;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HttpClient factory
 *
 */
public class DefaultHttpClientFactory implements com.alibaba.alimei.restfulapi.spi.http.HttpClientFactory {

    //----------------------------------------------------单例模式---------------------------------------------------//
    private static volatile DefaultHttpClientFactory sInstance = null;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads that both saw null
     * from each creating one.
     */
    public static DefaultHttpClientFactory getInstance() {
        if (null == sInstance) {
            synchronized (DefaultHttpClientFactory.class) {
                if (null == sInstance) {
                    sInstance = new DefaultHttpClientFactory();
                }
            }
        }
        return sInstance;
    }

    /**
     * Protected rather than private, so subclasses can still be created while other callers go
     * through getInstance.
     */
    protected DefaultHttpClientFactory() {
        //do nothing...
    }

    //----------------------------------------------------辅助方法---------------------------------------------------//
    private final static int DEFAULT_MAX_CONNECTIONS = 10;

    public final static int SECONDS = 1000;// 一秒的毫秒数

    /**
     * Times are milliseconds built from SECONDS: 5 * 1000 = 5000 ms to wait for a pooled
     * connection, 120000 ms for socket reads and 30000 ms to connect.
     */
    public final static int POOL_CONNECTION_TIMEOUT = 5 * SECONDS;

    public final static int SO_CONNECTION_TIMEOUT = 120 * SECONDS;

    public final static int CONNECTION_TIMEOUT = 30 * SECONDS;

    //创建httpclient对象
    private static final HttpClient internalNewHttpClient(int poolTimeout, int socketTimeout, int connTimeout,
                                                          int maxConn) {
        // Shorthand that passes false for the hostname flag.
        return internalNewHttpClient(poolTimeout, socketTimeout, connTimeout, maxConn, false);
    }

    private static final HttpClient internalNewHttpClient(int poolTimeout, int socketTimeout, int connTimeout,
                                                          int maxConn, boolean forceAllowAllHostnameVerifier) {
        BasicHttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(httpParams, poolTimeout); // 连接池超时
        // maxConn limits connections per route while the total is always capped at
        // DEFAULT_MAX_CONNECTIONS, so with maxConn 20 one host still gets at most 10.
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(maxConn));
        ConnManagerParams.setMaxTotalConnections(httpParams, DEFAULT_MAX_CONNECTIONS);
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout); // 请求时间
        HttpConnectionParams.setConnectionTimeout(httpParams, connTimeout);// 连接超时时间
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_SOCKET_BUFFER_SIZE);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        // Produces a user agent that starts with android-async-http/1.4.1, taken from VERSION,
        // followed by the project link.
        HttpProtocolParams.setUserAgent(httpParams,
                String.format("android-async-http/%s (http://loopj.com/android-async-http)", VERSION));
        //https
        if (userSSLSocketFactory == null) {
            // With no user SSL factory set, the client uses the default scheme registry, with the
            // same thread-safe manager as below: a request redone from inside the handling of its
            // own answer (after a token refresh) needs a second connection of the pool.
            return new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams,
                    SchemeRegistryFactory.createDefault()), httpParams);
        } else {
            // With a user SSL factory the registry is built by hand: plain http on port 80 and
            // https on 443 through the user factory.
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);
                if (forceAllowAllHostnameVerifier) {
                    registry.register(new Scheme("https", userSSLSocketFactory, 443));
                } else {
                    registry.register(new Scheme("https", userSSLSocketFactory, 443));
                }

                // An extra scheme named httpts uses the library's default SSL socket factory on
                // port 443.
                registry.register(new Scheme("httpts",
                        org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), 443));
                ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParams, registry);
                return new DefaultHttpClient(manager, httpParams);
            } catch (Exception e) {
                // If anything in the try block throws, https falls back to the library's default
                // SSL socket factory instead of the user one, so a client is still returned.
                registry.register(new Scheme("https",
                        org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(),
                        443));
                registry.register(new Scheme("httpts",
                        org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), 443));
                ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParams, registry);
                return new DefaultHttpClient(manager, httpParams);
            }
        }
    }


    private static final String VERSION = "1.4.1";
    private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
    /**
     * Connection limit handed to the post, get and attachment builders; it starts at 10.
     */
    private static int maxConnections = DEFAULT_MAX_CONNECTIONS;
    private static SSLSocketFactory userSSLSocketFactory;

    /**
     * Only clients built after this call see the new factory; passing null sends later builds back
     * to the default scheme registry.
     */
    public static void setUserSSLSocketFactory(SSLSocketFactory userSSLSocketFactory) {
        com.alibaba.alimei.restfulapi.DefaultHttpClientFactory.userSSLSocketFactory = userSSLSocketFactory;
    }

    @Override
    public HttpClient newHttpClient(int poolTimeout, int socketTimeout, int connTimeout,
                                    int maxConn) {
        return internalNewHttpClient(poolTimeout, socketTimeout, connTimeout, maxConn);
    }

    @Override
    public HttpClient newHttpClientForPost(OpenApiMethods method) {
        // Post and get share the same timeouts and limits; the hostname flag is true only for
        // METHOD_SYSTEM_APPVER.
        return internalNewHttpClient(POOL_CONNECTION_TIMEOUT, SO_CONNECTION_TIMEOUT,
                CONNECTION_TIMEOUT,
                maxConnections, method == OpenApiMethods.METHOD_SYSTEM_APPVER);
    }

    @Override
    public HttpClient newHttpClientForGet(OpenApiMethods method) {
        return internalNewHttpClient(POOL_CONNECTION_TIMEOUT, SO_CONNECTION_TIMEOUT,
                CONNECTION_TIMEOUT,
                maxConnections, method == OpenApiMethods.METHOD_SYSTEM_APPVER);
    }

    @Override
    public HttpClient newHttpClientForAttachment(OpenApiMethods method) {
        // Attachments take the same timeouts but go through the four-argument overload, so the
        // flag is always false.
        return internalNewHttpClient(POOL_CONNECTION_TIMEOUT, SO_CONNECTION_TIMEOUT,
                CONNECTION_TIMEOUT, maxConnections);
    }

    @Override
    public boolean isAutoShutDownAfterConnectionExecute() {
        // Always reports true to callers of the HttpClientFactory contract.
        return true;
    }

    @Override
    public String getIpByHttpDns(String hostName, OpenApiMethods method) {
        // Returns null for every host and method, leaving host names unresolved by this factory.
        return null;
    }

    /** The default client keeps the plain method names (no long-link variants). */
    @Override
    public boolean isUserLWPMethodName(OpenApiMethods method) {
        return false;
    }
}

/*
 * Wraps the socket factory of a TLS SSLContext built around an optional trust manager, and narrows
 * the enabled protocols on each socket it returns. The allowed list is computed once at class load
 * from the platform default factory and is shared by all instances. Every createSocket overload
 * delegates to the wrapped factory and then applies that list before returning the socket.
 */
package com.alibaba.alimei.restfulapi.spi.okhttp.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSLSocketFactory that enables only the supported protocols not named SSL on every created socket.
 */
public class TLSSocketFactoryCompact extends SSLSocketFactory {

    /**
     * protocols
     */
    static String[] protocols = null;

    static {
        // A socket from the default factory is created only to read its supported protocols. An
        // IOException here aborts class initialization, and the class then cannot be loaded.
        try {
            SSLSocket socket = (SSLSocket)SSLSocketFactory.getDefault().createSocket();
            if (socket != null) {
                List<String> tmProtocols = new LinkedList<String>();
                for (String p : socket.getSupportedProtocols()) {
                    // The check is a case-insensitive substring match, so a name like SSLv3 is
                    // dropped while TLSv1.2 is kept.
                    if (! p.toUpperCase().contains("SSL")) {
                        tmProtocols.add(p);
                    }
                }
                protocols = tmProtocols.toArray(new String[tmProtocols.size()]);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static String[] cipherSuites = null;

    private SSLSocketFactory defaultFactory;

    public TLSSocketFactoryCompact(X509TrustManager trustManager) {
        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            //use X509TrustManager
            sslcontext.init(null, trustManager != null ? new X509TrustManager[]{trustManager} : null, null);
            defaultFactory = sslcontext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Any setup failure, such as an unavailable TLS algorithm, is rethrown as an
            // AssertionError that carries no cause.
            AssertionError assertionError = new AssertionError();
            throw assertionError;
        }
    }

    /**
     * The socket keeps its own defaults when the static scan produced no list. setEnabledProtocols
     * rejects names the socket does not support, so the list taken from the default factory must
     * also suit sockets from this context.
     */
    private void upgradeTLS(SSLSocket ssl) {
        if (protocols != null) {
            ssl.setEnabledProtocols(protocols);
        }
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; when autoClose is set, closing the TLS
        // socket also closes s.
        Socket ssl = defaultFactory.createSocket(s, host, port, autoClose);
        if (ssl instanceof SSLSocket) {
            upgradeTLS((SSLSocket) ssl);
        }
        return ssl;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Socket ssl = defaultFactory.createSocket(host, port);
        if (ssl instanceof SSLSocket) {
            upgradeTLS((SSLSocket) ssl);
        }
        return ssl;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        Socket ssl = defaultFactory.createSocket(host, port, localHost, localPort);
        if (ssl instanceof SSLSocket) {
            upgradeTLS((SSLSocket) ssl);
        }
        return ssl;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket ssl = defaultFactory.createSocket(host, port);
        if (ssl instanceof SSLSocket) {
            upgradeTLS((SSLSocket) ssl);
        }
        return ssl;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket ssl = defaultFactory.createSocket(address, port, localAddress, localPort);
        if (ssl instanceof SSLSocket) {
            upgradeTLS((SSLSocket) ssl);
        }
        return ssl;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return cipherSuites;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return cipherSuites;
    }


}

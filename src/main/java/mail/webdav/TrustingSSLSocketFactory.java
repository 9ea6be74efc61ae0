/*
 * Supplies TLS sockets to the Apache HTTP client by combining two factories. Sockets are created
 * by a JSSE factory whose single trust manager comes from CertificateTrustManager for the service
 * URL and the verify flag. Connecting and the isSecure check are passed to Apache's default SSL
 * factory, which is set to the strict host name verifier. Layered sockets are checked against the
 * requested host before they are returned.
 */
package mail.webdav;

import com.alibaba.alimei.emailcommon.mail.store.CertificateTrustManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpParams;

/**
 * Creates sockets with a TLS context built on the given trust manager, and connects through the
 * Apache factory with strict host name checks.
 */
public class TrustingSSLSocketFactory implements LayeredSocketFactory {

    /**
     * Built from the custom TLS context; makes both the unconnected sockets and the sockets
     * layered over an existing one.
     */
    private SSLSocketFactory sslFactory;
    /**
     * Apache's default factory, used here for its host name verifier and for connectSocket and
     * isSecure.
     */
    private org.apache.http.conn.ssl.SSLSocketFactory apacheFactory;

    public TrustingSSLSocketFactory(String serviceUrl, boolean verifyCertificate) throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // With null key managers no client certificate is offered, so only server trust is
        // customised.
        sslContext.init(null, new TrustManager[] {
            CertificateTrustManager.create(serviceUrl, verifyCertificate)
        }, new SecureRandom());
        sslFactory = sslContext.getSocketFactory();
        apacheFactory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
        apacheFactory.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslFactory.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String string, int i, boolean flag) throws IOException, UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) sslFactory.createSocket(socket, string, i, flag);
        // The strict verifier throws an SSLException when the host name does not match the
        // certificate, so the caller gets that exception and not the socket.
        apacheFactory.getHostnameVerifier().verify(string, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket connectSocket(Socket socket, String string, int i, InetAddress iaddr, int i2, HttpParams httpparams) throws IOException, UnknownHostException, ConnectTimeoutException {
        // Connecting uses Apache's factory, not sslFactory, so this path does not use the custom
        // trust manager.
        return apacheFactory.connectSocket(socket, string, i, iaddr, i2, httpparams);
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        return apacheFactory.isSecure(socket);
    }
}

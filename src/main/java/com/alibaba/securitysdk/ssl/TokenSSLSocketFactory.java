/*
 * Connects the shared SSLContext from SDKSSLContextHandler to the Apache HttpClient scheme layer
 * as a layered socket factory. Both createSocket methods call getSSLContext() at the moment they
 * run, so a recreateSSLContext call affects only sockets created afterwards.
 */
package com.alibaba.securitysdk.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TokenSSLSocketFactory implements LayeredSocketFactory {

	@Override
	public Socket connectSocket(Socket sock, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
					throws IOException, UnknownHostException, ConnectTimeoutException {
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// The cast requires that a socket passed in is already an SSLSocket; otherwise a fresh one
		// comes from the shared context.
		SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());

		// Binds only when a local address or a positive port is given. A negative port becomes 0,
		// which lets the system choose one.
		if ((localAddress != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0)
				localPort = 0; // indicates "any"

			InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
			sslsock.bind(isa);
		}

		// A connect timeout of 0 waits without limit. The read timeout is applied once the
		// connection is up.
		sslsock.connect(remoteAddress, connTimeout);
		sslsock.setSoTimeout(soTimeout);

		return sslsock;
	}

	@Override
	public Socket createSocket() throws IOException {
		return SDKSSLContextHandler.getSSLContext().getSocketFactory().createSocket();
	}

	@Override
	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		// Reports every socket as secure, without inspecting it.
		return true;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		return SDKSSLContextHandler.getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public boolean equals(Object obj) {
		// All instances compare equal, and hashCode below returns a class-wide value that stays
		// consistent with this.
		return ((obj != null) && obj.getClass().equals(TokenSSLSocketFactory.class));
	}

	@Override
	public int hashCode() {
		return TokenSSLSocketFactory.class.hashCode();
	}

}

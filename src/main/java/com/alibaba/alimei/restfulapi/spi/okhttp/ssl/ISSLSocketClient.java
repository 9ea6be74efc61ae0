/*
 * Supplies the SSL socket factory and hostname verifier that a client uses for secure connections.
 */
package com.alibaba.alimei.restfulapi.spi.okhttp.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public interface ISSLSocketClient {

    SSLSocketFactory getSSLSocketFactory();

    HostnameVerifier getHostnameVerifier();

}

/*
 * Wraps the platform's standard X509 trust manager built for the given key store, and passes each
 * trust check straight to it.
 */
package com.alibaba.securitysdk.ssl;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the servers whose certificates chain to the given key store (null: the system's trusted
 * certificates).
 */
public class SDKX509TrustManager implements X509TrustManager {
    private X509TrustManager standardTrustManager;

    public SDKX509TrustManager(KeyStore keystore) throws Exception {
        // Uses the platform's default trust algorithm.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Passing a null key store makes the factory use the system's trusted certificates.
        factory.init(keystore);
        // The first X509 manager offered is kept, and any later ones are ignored.
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                standardTrustManager = (X509TrustManager) tm;
                break;
            }
        }
        // Failing here stops construction instead of leaving a manager that would fail on every
        // check.
        if (standardTrustManager == null) {
            throw new IllegalStateException("no X509 trust manager");
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        standardTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Any CertificateException from the wrapped manager reaches the caller unchanged, which
        // rejects the connection.
        standardTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return standardTrustManager.getAcceptedIssuers();
    }
}

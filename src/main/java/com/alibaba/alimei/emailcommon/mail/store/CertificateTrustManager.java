/*
 * An X509TrustManager whose checkServerTrusted works in a fixed order. With verification off it
 * accepts; a chain whose leaf is in the static user-trusted list is accepted; otherwise the
 * platform's default X509 manager decides. A refusal stores the chain in sLastChain before
 * rethrowing. Once that chain is passed to trust, a later handshake with the same leaf passes.
 */
package com.alibaba.alimei.emailcommon.mail.store;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts what the platform trusts and the certificates the user chose to trust; without
 * verification, every certificate. A refused chain is kept for getLastCertificateChain, so that the
 * user can be asked to trust it.
 */
public class CertificateTrustManager implements X509TrustManager {

    /**
     * Static, so trust given through any instance covers every host and connection in the process;
     * copy-on-write lets handshake threads read the list while trust adds to it.
     */
    private static final CopyOnWriteArrayList<X509Certificate> sTrusted = new CopyOnWriteArrayList<X509Certificate>();
    /**
     * Also shared: it holds the most recent refused chain from any host, so a later failure can
     * replace it before it is read.
     */
    private static volatile X509Certificate[] sLastChain;

    private final String mHost;
    private final boolean mVerify;
    private final X509TrustManager mDefault;

    public static TrustManager create(String host, boolean verifyCertificate) {
        return new CertificateTrustManager(host, verifyCertificate);
    }

    public static X509Certificate[] getLastCertificateChain() {
        return sLastChain;
    }

    public static void trust(X509Certificate[] chain) {
        // Only the leaf certificate is kept, and checkServerTrusted matches it with equals; a leaf
        // already in the list is not added again.
        if (chain != null && chain.length > 0 && !sTrusted.contains(chain[0])) {
            sTrusted.add(chain[0]);
        }
    }

    private CertificateTrustManager(String host, boolean verify) {
        this.mHost = host;
        this.mVerify = verify;
        X509TrustManager found = null;
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store; the first
            // X509 manager it offers is kept.
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                    break;
                }
            }
        } catch (GeneralSecurityException ignored) {
            // no platform trust: only user-trusted certificates pass
        }
        this.mDefault = found;
    }

    public String getHost() {
        return mHost;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (mDefault != null) {
            mDefault.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (!mVerify || (chain != null && chain.length > 0 && sTrusted.contains(chain[0]))) {
            return;
        }
        try {
            if (mDefault == null) {
                throw new CertificateException("no trust manager");
            }
            mDefault.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            sLastChain = chain;
            throw e;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return mDefault != null ? mDefault.getAcceptedIssuers() : new X509Certificate[0];
    }
}

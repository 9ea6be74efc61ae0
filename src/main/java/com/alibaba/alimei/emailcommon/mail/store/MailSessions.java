/*
 * Builds javax.mail sessions from account settings and maps javax.mail failures to the engine's
 * MessagingException with an SDKError. create writes the settings as mail.<protocol>.* properties;
 * for TLS it installs a MailSSLSocketFactory whose trust manager comes from
 * CertificateTrustManager. getLastCertificateChain and trust pass straight to that same class, so
 * a refused certificate chain can be shown and then accepted. protocol and password are helpers
 * used by the stores when they choose the protocol and log in.
 */
package com.alibaba.alimei.emailcommon.mail.store;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.framework.SDKError;
import com.sun.mail.util.MailSSLSocketFactory;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Session;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

/**
 * javax.mail sessions of the engine (com.sun.mail:android-mail does the IMAP and SMTP protocol
 * work), with the certificates the user chose to trust and the last chain that was refused.
 */
public final class MailSessions {

    /**
     * Used for the connect, read and write timeouts alike: 30 seconds each.
     */
    private static final int TIMEOUT_MS = 30000;

    private MailSessions() {
    }

    public static X509Certificate[] getLastCertificateChain() {
        return CertificateTrustManager.getLastCertificateChain();
    }

    public static void trust(X509Certificate[] chain) {
        CertificateTrustManager.trust(chain);
    }

    /** A session for "imap"/"imaps" or "smtp"/"smtps" with the account's host, port and TLS. */
    public static Session create(String protocol, String host, int port, boolean ssl, boolean starttls,
                                 boolean allowCertify, boolean oauth) throws MessagingException {
        Properties props = new Properties();
        // With protocol "imaps" this prefix gives keys such as "mail.imaps.host" and
        // "mail.imaps.timeout".
        String p = "mail." + protocol + ".";
        // An empty string replaces a null host because Properties, being a Hashtable, rejects null
        // values.
        props.put(p + "host", host == null ? "" : host);
        props.put(p + "port", String.valueOf(port));
        props.put(p + "connectiontimeout", String.valueOf(TIMEOUT_MS));
        props.put(p + "timeout", String.valueOf(TIMEOUT_MS));
        props.put(p + "writetimeout", String.valueOf(TIMEOUT_MS));
        // SMTP logs in only when auth is true; for IMAP, peek makes body fetches leave the \Seen
        // flag as it is.
        if (protocol.startsWith("smtp")) {
            props.put(p + "auth", "true");
        } else {
            props.put(p + "peek", "true");
        }
        if (starttls) {
            props.put(p + "starttls.enable", "true");
        }
        // Both keys are set so XOAUTH2 is chosen for SMTP (auth.mechanisms) and for IMAP
        // (sasl.mechanisms); password then supplies the token.
        if (oauth) {
            props.put(p + "auth.mechanisms", "XOAUTH2");
            props.put(p + "sasl.mechanisms", "XOAUTH2");
        }
        // Plain connections keep the default sockets; both implicit TLS and STARTTLS get the
        // custom factory.
        if (ssl || starttls) {
            try {
                MailSSLSocketFactory factory = new MailSSLSocketFactory();
                // allowCertify flips both the flag given to CertificateTrustManager.create and
                // checkserveridentity, so when it is true the server name is not checked against
                // the certificate.
                factory.setTrustManagers(new TrustManager[]{CertificateTrustManager.create(host, !allowCertify)});
                props.put(p + "ssl.socketFactory", factory);
                props.put(p + "ssl.checkserveridentity", String.valueOf(!allowCertify));
            } catch (GeneralSecurityException e) {
                throw new MessagingException(SDKError.IOError, e.getMessage(), e);
            }
        }
        // getInstance gives a new session each call, not the shared default one, so settings of
        // different accounts do not mix.
        return Session.getInstance(props);
    }

    /** Maps a javax.mail failure to the engine's exception with the SDK error the login shows. */
    public static MessagingException convert(Exception e, boolean incoming) {
        // Already converted exceptions pass unchanged, so callers may convert in any catch without
        // wrapping twice.
        if (e instanceof MessagingException) {
            return (MessagingException) e;
        }
        if (e instanceof AuthenticationFailedException) {
            return new MessagingException(incoming ? SDKError.CommonAccountIncomingAuthError
                    : SDKError.CommonAccountOutgoingAuthError, e.getMessage(), e);
        }
        // Walks the cause chain starting with e itself, and the first match wins. A failure
        // wrapping a SocketTimeoutException becomes a connection error with the message key
        // "error_unable_to_connect", while certificate failures keep the original message; with no
        // match the result is IOError.
        Throwable cause = e;
        while (cause != null) {
            if (cause instanceof SSLHandshakeException || cause instanceof java.security.cert.CertificateException) {
                return new MessagingException(SDKError.CommonAccountConnectionError, e.getMessage(), e);
            }
            if (cause instanceof java.net.UnknownHostException || cause instanceof java.net.ConnectException
                    || cause instanceof java.net.SocketTimeoutException) {
                return new MessagingException(SDKError.CommonAccountConnectionError, "error_unable_to_connect", e);
            }
            cause = cause.getCause();
        }
        return new MessagingException(SDKError.IOError, e.getMessage(), e);
    }

    /**
     * For example, protocol(true, "smtp") returns "smtps".
     */
    static String protocol(boolean ssl, String plain) {
        return ssl ? plain + "s" : plain;
    }

    static String password(Account account) {
        return account.isEnableSasl() && account.getOauthToken() != null ? account.getOauthToken() : account.getPassword();
    }
}

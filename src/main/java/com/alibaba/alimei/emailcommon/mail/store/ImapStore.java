/*
 * Keeps one login to the account's IMAP server and builds folders and provider naming on top of
 * it. Every method that needs the server calls connect, which reuses mStore while it is still
 * connected and otherwise builds a session through MailSessions, logs in and records the host plus
 * the server's ID answer in mServerInfo. getFolderNames reads mServerInfo only after calling
 * connect. javax.mail failures are turned into the engine's exception by MailSessions.convert with
 * incoming set, so a rejected login maps to the incoming-auth error. close drops the store so the
 * next call reconnects.
 */
package com.alibaba.alimei.emailcommon.mail.store;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.mail.MailStore;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.mail.Session;

import mail.folder.MailFolderNames;

/**
 * The IMAP store of an account: one javax.mail IMAPStore connection, opened on first use and
 * reopened when the server dropped it.
 */
public class ImapStore extends MailStore {

    private final Account mAccount;
    private IMAPStore mStore;
    private String mServerInfo;

    public ImapStore(Account account) {
        this.mAccount = account;
    }

    public Account getAccount() {
        return mAccount;
    }

    /**
     * Synchronized with close so two threads cannot log in at once or swap mStore under each
     * other; a stored store that reports itself disconnected is replaced by a fresh login.
     */
    synchronized IMAPStore connect() throws MessagingException {
        if (mStore != null && mStore.isConnected()) {
            return mStore;
        }
        // Same test as MailSessions.password, so the token is sent as the password exactly when
        // the session asks for XOAUTH2.
        boolean oauth = mAccount.isEnableSasl() && mAccount.getOauthToken() != null;
        // With SSL on this gives "imaps", else "imap"; the same string keys the session properties
        // and picks the store.
        String protocol = MailSessions.protocol(mAccount.isSsl(), "imap");
        Session session = MailSessions.create(protocol, mAccount.getHost(), mAccount.getPort(), mAccount.isSsl(),
                false, mAccount.isAllowCertify(), oauth);
        try {
            IMAPStore store = (IMAPStore) session.getStore(protocol);
            store.connect(mAccount.getHost(), mAccount.getPort(), mAccount.getLoginUserName(), MailSessions.password(mAccount));
            // Stored only after the login succeeded; when connect or login throws, mStore keeps
            // its old value and the next call tries again.
            mStore = store;
            // The host, or an empty string when it is null, followed by a space and the ID values
            // in list form, such as "[name, version]".
            StringBuilder info = new StringBuilder(mAccount.getHost() == null ? "" : mAccount.getHost());
            try {
                if (store.hasCapability("ID")) {
                    // Passing null sends the ID command without identifying the client.
                    Map<String, String> id = store.id(null);
                    if (id != null) {
                        info.append(' ').append(id.values());
                    }
                }
            } catch (javax.mail.MessagingException ignored) {
                // ID is optional; the host alone names the provider then
            }
            // Refreshed on every new login, so it follows the server of the current connection.
            mServerInfo = info.toString();
            return store;
        } catch (javax.mail.MessagingException e) {
            throw MailSessions.convert(e, true);
        }
    }

    @Override
    public void checkSettings() throws MessagingException {
        // Settings count as valid when connect logs in without throwing.
        connect();
    }

    @Override
    public ImapFolder getFolder(String name) throws MessagingException {
        try {
            // The folder is only looked up here, not opened.
            return new ImapFolder(this, mAccount, (IMAPFolder) connect().getFolder(name));
        } catch (javax.mail.MessagingException e) {
            throw MailSessions.convert(e, true);
        }
    }

    /** Every folder of the account, at any depth. */
    @Override
    public List<ImapFolder> getPersonalNamespaces() throws MessagingException {
        try {
            // The IMAP wildcard "*" matches names at every level of the hierarchy, which is why
            // nested folders are included.
            javax.mail.Folder[] folders = connect().getDefaultFolder().list("*");
            List<ImapFolder> result = new ArrayList<ImapFolder>();
            for (javax.mail.Folder folder : folders) {
                result.add(new ImapFolder(this, mAccount, (IMAPFolder) folder));
            }
            return result;
        } catch (javax.mail.MessagingException e) {
            throw MailSessions.convert(e, true);
        }
    }

    /** The provider's folder naming, from the mail domain or else the server's identification. */
    public MailFolderNames getFolderNames() throws MessagingException {
        // The domain lookup needs no network, so a login is made only when the domain names no
        // known provider.
        MailFolderNames names = MailProviderFactory.findProviderByDomain(mAccount.getEmail());
        if (names != null) {
            return names;
        }
        connect();
        return MailProviderFactory.findProviderByKeyword(mServerInfo);
    }

    @Override
    public synchronized void close() {
        if (mStore != null) {
            try {
                mStore.close();
            } catch (javax.mail.MessagingException ignored) {
            }
            // Errors from close are ignored, and mStore is cleared in any case so connect starts
            // over; mServerInfo keeps its last value.
            mStore = null;
        }
    }
}

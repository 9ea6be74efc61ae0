/*
 * Runs IMAP and SMTP operations for mail accounts and reports each result to a
 * MailOperationCallback instead of returning it. Accounts are kept by identity through
 * checkAccount(Context, Account) and dropped by logout. Every operation on a folder takes the
 * account's shared ImapStore, gets an ImapFolder from it, and closes that folder in a finally
 * block whatever happened. Most operations call a started callback, do the work, then call
 * finished or failed; javax.mail exceptions become the engine's MessagingException through
 * MailSessions.convert. Sending and the SMTP check open their own Transport through connectSmtp
 * and close it after use.
 */
package com.alibaba.alimei.emailcommon.api;

import android.content.Context;

import accountconfig.ImapCheckModel;
import accountconfig.SmtpCheckModel;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.CommonAccount;
import com.alibaba.alimei.emailcommon.internet.DownloadedMessage;
import com.alibaba.alimei.emailcommon.internet.MimeMessage;
import com.alibaba.alimei.emailcommon.internet.TempFileBody;
import com.alibaba.alimei.emailcommon.mail.Flag;
import com.alibaba.alimei.emailcommon.mail.Folder;
import com.alibaba.alimei.emailcommon.mail.Message;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.emailcommon.mail.store.ImapFolder;
import com.alibaba.alimei.emailcommon.mail.store.ImapMessage;
import com.alibaba.alimei.emailcommon.mail.store.ImapStore;
import com.alibaba.alimei.emailcommon.mail.store.MailSessions;
import com.alibaba.alimei.framework.SDKError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.Session;
import javax.mail.Transport;

import app.mail.callback.MailOperationCallback;

/**
 * The operations of the mail engine. Each reports through the MailOperationCallback it is given;
 * the IMAP and SMTP protocol work is done by javax.mail (com.sun.mail:android-mail). Calls block:
 * the app's controllers run them on their worker threads.
 */
public class CommonEmailAPI {

    /** Newest messages a first sync loads. */
    static final int PAGE_SIZE = 50;

    /**
     * Keyed by Account.getIdentity(). The map is concurrent, but checkAccount still locks it so
     * its read, compare and replace act as one step.
     */
    private final Map<String, Account> mAccounts = new ConcurrentHashMap<String, Account>();

    /**
     * Package-private, so instances are made only within this package.
     */
    CommonEmailAPI() {
    }

    // ---------------------------------------------------------------- accounts

    /**
     * Keeps the account for later calls and returns the kept one: an account already kept with the
     * same server settings is returned instead (its connection stays in use by running tasks);
     * one with other settings is replaced.
     */
    public Account checkAccount(Context context, Account account) {
        if (account == null) {
            // Nothing is kept for a null account.
            return null;
        }
        synchronized (mAccounts) {
            // Under the lock, two callers with the same identity cannot both replace the kept
            // account and close each other's store.
            Account old = mAccounts.get(account.getIdentity());
            // The settings strings are equal only when login, password, servers, ports, security,
            // SASL, token and certificate choice all match. A changed password therefore replaces
            // the kept account.
            if (old != null && settingsOf(old).equals(settingsOf(account))) {
                return old;
            }
            // The new account is put in before the old store is closed, so a lookup never finds an
            // account whose store is being shut.
            mAccounts.put(account.getIdentity(), account);
            if (old != null) {
                closeStore(old);
            }
            return account;
        }
    }

    private static String settingsOf(Account a) {
        // Values are joined with a bar. A null value becomes the text null, so two accounts that
        // both lack a token still compare equal.
        return a.getLoginUserName() + '|' + a.getPassword() + '|' + a.getHost() + '|' + a.getPort() + '|' + a.isSsl()
                + '|' + a.getSmtpServer() + '|' + a.getSmtpPort() + '|' + a.getSmtpSecurityType() + '|'
                + a.getSmtpPassword() + '|' + a.isEnableSasl() + '|' + a.getOauthToken() + '|' + a.isAllowCertify();
    }

    /** Logs in to the IMAP server with these settings. */
    public void checkAccount(Context context, ImapCheckModel model, MailOperationCallback callback) {
        // A throwaway account that is checked only and never kept in mAccounts.
        CommonAccount account = new CommonAccount(model.accountName, model.loginUserName, model.password,
                model.server, model.port, model.ssl);
        account.setAllowCertify(model.allowCertify);
        checkIncoming(account, callback);
    }

    /** Logs in to the IMAP server with an OAuth access token (SASL XOAUTH2). */
    public void checkOAuthAcocunt(Context context, String email, String accessToken, String server, String port,
                                  boolean ssl, MailOperationCallback callback) {
        // The email serves as identity and login name, and the access token fills both the
        // password and the OAuth token.
        CommonAccount account = new CommonAccount(email, email, accessToken, server, port, ssl);
        account.setEnableSasl(true);
        account.setOauthToken(accessToken);
        checkIncoming(account, callback);
    }

    private void checkIncoming(CommonAccount account, MailOperationCallback callback) {
        // A fresh store, not the account's kept one, so the check never touches running tasks; it
        // is closed in finally so no connection stays open.
        ImapStore store = new ImapStore(account);
        try {
            store.checkSettings();
            callback.checkAccount(account);
        } catch (MessagingException e) {
            callback.checkAccountFailed(e);
        } finally {
            store.close();
        }
    }

    /**
     * Logs in to the SMTP server; reports the security type that worked: 1 SSL/TLS, 2 STARTTLS,
     * 0 plain.
     */
    public void checkSmtp(Context context, SmtpCheckModel model, MailOperationCallback callback) {
        CommonAccount account = new CommonAccount(model.accountName, model.loginUserName, model.password,
                model.server, model.port, model.ssl);
        account.setAllowCertify(model.allowCertify);
        // With SSL only type 1 is tried. Otherwise STARTTLS (2) is tried first and plain (0)
        // second.
        int[] tries = model.ssl ? new int[]{1} : new int[]{2, 0};
        MessagingException failure = null;
        for (int type : tries) {
            // setSmtp recomputes the fallback port for each type. For example, an empty port text
            // gives 465 for type 1 and 25 for types 2 and 0.
            account.setSmtp(model.password, model.server, model.port, type);
            try {
                Transport transport = connectSmtp(account);
                // The connection only proves that login works and is closed at once. The type that
                // succeeded is the one reported.
                transport.close();
                callback.checkSmtp(account, type);
                return;
            } catch (javax.mail.MessagingException e) {
                failure = MailSessions.convert(e, false);
                // Bad credentials will not pass with another security type, so the loop stops at
                // an authentication error.
                if (failure.getError() == SDKError.CommonAccountOutgoingAuthError) {
                    break;
                }
            } catch (MessagingException e) {
                // An engine error from connectSmtp is kept as the failure and the next type is
                // tried.
                failure = e;
            }
        }
        // Reached only after every try failed. failure cannot be null here, because each pass
        // either returns or sets it.
        callback.checkSmtpFailed(failure);
    }

    public X509Certificate[] getLastCertificateChain() {
        return MailSessions.getLastCertificateChain();
    }

    public void trustCertificateChain(X509Certificate[] chain, MailOperationCallback callback) {
        // A null or empty chain is refused through the callback before anything is handed to
        // MailSessions.
        if (chain == null || chain.length == 0) {
            callback.addCertificateFail(new MessagingException(SDKError.ILLEGAL_ARGUMENT_ERROR, "no certificate"));
            return;
        }
        MailSessions.trust(chain);
        callback.addCertificateSuccess();
    }

    public void logout(Account account) {
        if (account == null) {
            return;
        }
        // Both the store of the passed account and, when a different object was kept under the
        // same identity, the kept account's store are closed.
        Account kept = mAccounts.remove(account.getIdentity());
        closeStore(account);
        if (kept != null && kept != account) {
            closeStore(kept);
        }
    }

    private static void closeStore(Account account) {
        // Close errors are ignored so that logout and account replacement always finish.
        try {
            account.getMailStore(false).close();
        } catch (MessagingException ignored) {
        }
    }

    private static ImapStore store(Account account) throws MessagingException {
        // Account.getMailStore makes an ImapStore, so the cast matches what it creates.
        return (ImapStore) account.getMailStore(false);
    }

    // ---------------------------------------------------------------- folders and sync

    public void listFolders(Account account, MailOperationCallback callback) {
        try {
            ImapStore store = store(account);
            List<ImapFolder> folders = store.getPersonalNamespaces();
            // The callback gets the personal-namespace folders together with the store's folder
            // names.
            callback.listRemoteFolders(account, folders, store.getFolderNames());
        } catch (MessagingException e) {
            // The exception is dropped; the callback learns only which account failed.
            callback.listFoldersFailed(account);
        }
    }

    /**
     * Loads new message headers of a folder. With pageIndex 0 the newest PAGE_SIZE messages are
     * loaded; otherwise those with a uid above sinceUid.
     */
    public void synchronizeMailbox(Account account, String folderName, int pageIndex, long sinceUid,
                                   MailOperationCallback callback) {
        callback.synchronizeMailboxStarted(account, folderName);
        ImapFolder folder = null;
        try {
            folder = store(account).getFolder(folderName);
            // Opened read-write, so the same open folder could also change flags.
            folder.open(Folder.OpenMode.READ_WRITE);
            // The folder's message count, reported as the total in the finished callbacks.
            int total = folder.getMessageCount();
            callback.synchronizeMailboxHeadersStarted(account, folderName);
            Message[] messages;
            // A first page or a missing uid loads the newest page. For example, pageIndex 2 with
            // sinceUid 500 loads uids above 500, while pageIndex 2 with sinceUid 0 still loads the
            // newest page.
            if (pageIndex == 0 || sinceUid <= 0) {
                messages = folder.getMessages(1, total, PAGE_SIZE, null);
            } else {
                messages = folder.getMessagesSinceUid(sinceUid);
            }
            List<Message> list = new ArrayList<Message>(Arrays.asList(messages));
            // newest first, as the list shows them
            Collections.reverse(list);
            // All headers are already fetched, so progress is reported once, as done out of done.
            callback.synchronizeMailboxHeadersProgress(account, folderName, list.size(), list.size());
            callback.synchronizeMailboxHeadersProgress(account, folderName, list);
            // Total and loaded count differ when the folder is larger than the batch, for example
            // 1200 and 50.
            callback.synchronizeMailboxHeadersFinished(account, folderName, total, list.size());
            callback.synchronizeMailboxFinished(account, folderName, total, list.size());
        } catch (MessagingException e) {
            callback.synchronizeMailboxFailed(account, folderName, e);
        } catch (RuntimeException e) {
            // Runtime errors are reported too, so the caller always gets either finished or
            // failed.
            callback.synchronizeMailboxFailed(account, folderName, e);
        } finally {
            if (folder != null) {
                folder.close();
            }
        }
    }

    /**
     * Reads the flags of the messages with uids startUid..endUid; messages the callback names as
     * not yet stored locally are handed back with their headers.
     */
    public void syncchronizeFlag(Account account, String folderName, long startUid, long endUid,
                                 MailOperationCallback callback) {
        callback.synchronizeMailFlagStarted(account, folderName, startUid, endUid);
        ImapFolder folder = null;
        try {
            folder = store(account).getFolder(folderName);
            folder.open(Folder.OpenMode.READ_WRITE);
            // If the store returns uids above its argument, as the synchronizeMailbox comment
            // states, startUid - 1 makes startUid inclusive: startUid 10 asks for uids above 9.
            // The max keeps the argument at 0 or more.
            Message[] all = folder.getMessagesSinceUid(Math.max(0, startUid - 1));
            List<Message> inRange = new ArrayList<Message>();
            for (Message message : all) {
                long uid = Long.parseLong(message.getUid());
                // An endUid of 0 or less means no upper bound. For example, start 10 and end 20
                // keep uids 10 to 20.
                if (endUid <= 0 || uid <= endUid) {
                    inRange.add(message);
                }
            }
            Message[] messages = inRange.toArray(new Message[0]);
            // The callback names the messages missing locally; those go through the same headers
            // path as a mailbox sync.
            List<Message> unsynced = callback.synchronizeMailFlagQueryUnSyncedMail(account, folderName, startUid, endUid, messages);
            if (unsynced != null && !unsynced.isEmpty()) {
                callback.synchronizeMailboxHeadersProgress(account, folderName, unsynced);
            }
            // The finished callback gets every in-range message, not only the unsynced ones.
            callback.synchronizeMailFlagFinished(account, folderName, startUid, endUid, messages);
        } catch (MessagingException e) {
            // Only the error text reaches the callback.
            callback.synchronizeMailFlagFailed(account, folderName, e.getMessage());
        } finally {
            if (folder != null) {
                folder.close();
            }
        }
    }

    // ---------------------------------------------------------------- flags, move, delete

    public void changeMailReadStatus(Account account, String folderName, long uid, boolean read,
                                     MailOperationCallback callback) {
        callback.changeReadStatusStarted(account, folderName, uid, read);
        try {
            // Read state maps to the IMAP SEEN flag.
            setFlag(account, folderName, uid, Flag.SEEN, read);
            callback.changeReadStatusFinished(account, folderName, uid, read);
        } catch (MessagingException e) {
            callback.changeReadStatusFailed(account, folderName, uid, read, e.getMessage());
        }
    }

    public void changeMailFlagStatus(Account account, String folderName, long uid, boolean flagged,
                                     MailOperationCallback callback) {
        callback.changeFlagStarted(account, folderName, uid, flagged);
        try {
            setFlag(account, folderName, uid, Flag.FLAGGED, flagged);
            callback.changeFlagFinished(account, folderName, uid, flagged);
        } catch (MessagingException e) {
            // Here the whole exception is passed on, while the read-status failure passes only its
            // message.
            callback.changeFlagFailed(account, folderName, uid, flagged, e);
        }
    }

    private void setFlag(Account account, String folderName, long uid, Flag flag, boolean value) throws MessagingException {
        ImapFolder folder = store(account).getFolder(folderName);
        try {
            // One uid is wrapped in a single-element list, with a single flag set or cleared.
            folder.setFlags(Collections.singletonList(uid), new Flag[]{flag}, value);
        } finally {
            folder.close();
        }
    }

    public void deleteMessage(Account account, String folderName, List<Long> uids, MailOperationCallback callback) {
        callback.deleteMailStarted(account, folderName, uids);
        ImapFolder folder = null;
        try {
            folder = store(account).getFolder(folderName);
            folder.deleteMessages(uids);
            // The callback name is spelled this way in MailOperationCallback.
            callback.deletMailFinished(account, folderName, uids);
        } catch (MessagingException e) {
            callback.deleteMailFailed(account, folderName, uids, e.getMessage());
        } finally {
            if (folder != null) {
                folder.close();
            }
        }
    }

    public void moveMessage(Account account, String srcFolderName, String destFolderName, List<Long> uids,
                            MailOperationCallback callback) {
        callback.moveMailStarted(account, srcFolderName, destFolderName, uids);
        ImapFolder folder = null;
        try {
            ImapStore store = store(account);
            folder = store.getFolder(srcFolderName);
            // The destination folder comes from the same store as the source.
            folder.moveMessages(uids, store.getFolder(destFolderName));
            callback.moveMailFinished(account, srcFolderName, destFolderName, uids);
        } catch (MessagingException e) {
            callback.moveMailFailed(account, srcFolderName, destFolderName, uids, e.getMessage());
        } finally {
            if (folder != null) {
                folder.close();
            }
        }
    }

    // ---------------------------------------------------------------- bodies and attachments

    /** Loads a whole message; it stays readable after the connection is closed. */
    public void fetchMailDetail(Account account, String folderName, long uid, String attachPart, String attachType,
                                String attachName, MailOperationCallback callback) {
        callback.fetchMailDetailStarted(account, folderName, uid, attachPart);
        ImapFolder folder = null;
        try {
            folder = store(account).getFolder(folderName);
            // A message that is not found fails with MailNotFoundInLocal through download.
            DownloadedMessage message = download(folder, uid);
            callback.fetchMailDetailFinished(account, folderName, uid, message);
        } catch (MessagingException e) {
            callback.fetchMailDetailFailed(account, folderName, uid, e);
        } finally {
            if (folder != null) {
                folder.close();
            }
        }
    }

    /** Loads one text part (the section partId) as a message of that part's type. */
    public void fetchMailSummary(Account account, String folderName, long uid, String partId, String encoding,
                                 String contentType, long maxDownloadSize, MailOperationCallback callback) {
        callback.fetchMailSummaryStarted(account, folderName, uid, partId);
        ImapFolder folder = null;
        try {
            folder = store(account).getFolder(folderName);
            javax.mail.Part part = findPart(folder, uid, partId);
            // A standalone message with no session that holds only the chosen part's content,
            // typed with the part's content type. saveChanges writes the headers that match that
            // content.
            javax.mail.internet.MimeMessage single = new javax.mail.internet.MimeMessage((Session) null);
            Object content = part.getContent();
            single.setContent(content, part.getContentType());
            single.saveChanges();
            // The uid is carried as text.
            callback.fetchMailSummaryFinished(account, folderName, uid, new DownloadedMessage(String.valueOf(uid), folder, single));
        } catch (MessagingException e) {
            callback.fetchMailSummaryFailed(account, folderName, uid, e);
        } catch (javax.mail.MessagingException | IOException e) {
            // javax.mail and IO errors are converted to the engine's exception before reporting.
            callback.fetchMailSummaryFailed(account, folderName, uid, MailSessions.convert(e, true));
        } finally {
            if (folder != null) {
                folder.close();
            }
        }
    }

    /** Downloads one part (an attachment) to a temporary file, the body of the message handed back. */
    public void fetchAttachment(Account account, String folderName, long uid, String partId, String encoding,
                                String contentType, long maxDownloadSize, MailOperationCallback callback) {
        callback.fetchAttachmentStarted(account, folderName, uid, partId);
        ImapFolder folder = null;
        File file = null;
        try {
            folder = store(account).getFolder(folderName);
            javax.mail.Part part = findPart(folder, uid, partId);
            // When tempDir returns null, File.createTempFile uses the system temp directory.
            file = File.createTempFile("imap_attach", ".tmp", tempDir());
            InputStream in = part.getInputStream();
            OutputStream out = new FileOutputStream(file);
            // getSize can be -1 when the size is unknown; total then becomes 1 and progress jumps
            // to 100. For 20000 bytes, the first 8192-byte chunk gives 8192 * 100 / 20000 = 40
            // percent.
            long total = Math.max(1, part.getSize());
            long done = 0;
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    callback.fetchAttachmentProgress(account, folderName, uid, (int) Math.min(100, done * 100 / total));
                }
            } finally {
                // Both streams close even when copying fails, before the file is deleted on the
                // failure path.
                in.close();
                out.close();
            }
            // The holder carries only the Content-Type header; the data is in the temp file set as
            // its body.
            javax.mail.internet.MimeMessage holder = new javax.mail.internet.MimeMessage((Session) null);
            holder.setHeader("Content-Type", part.getContentType());
            DownloadedMessage message = new DownloadedMessage(String.valueOf(uid), folder, holder);
            message.setFileBody(new TempFileBody(file));
            callback.fetchAttachmentFinished(account, folderName, uid, message);
        } catch (MessagingException e) {
            if (file != null) {
                // A partly written file is removed before the failure is reported.
                file.delete();
            }
            callback.fetchAttachmentFailed(account, folderName, uid, e.getMessage());
        } catch (javax.mail.MessagingException | IOException e) {
            if (file != null) {
                // A partly written file is removed before the failure is reported.
                file.delete();
            }
            callback.fetchAttachmentFailed(account, folderName, uid, e.getMessage());
        } finally {
            if (folder != null) {
                folder.close();
            }
        }
    }

    /** Loads the raw message (RFC 822) into a temporary .eml file; its path comes with the message. */
    public void fetchEml(Account account, String folderName, long uid, MailOperationCallback callback) {
        // Unlike the other fetches, no started callback is sent.
        ImapFolder folder = null;
        try {
            folder = store(account).getFolder(folderName);
            DownloadedMessage message = download(folder, uid);
            File file = File.createTempFile("imap_mail", ".eml", tempDir());
            OutputStream out = new FileOutputStream(file);
            try {
                // Writes the full raw message, headers and body, into the file.
                message.writeTo(out);
            } finally {
                out.close();
            }
            // The file is not deleted here; the receiver of the path owns it.
            callback.fetchEmlFinish(account, message, file.getAbsolutePath());
        } catch (MessagingException e) {
            callback.fetchEmlFailed(account, folderName, uid, e);
        } catch (IOException e) {
            callback.fetchEmlFailed(account, folderName, uid, MailSessions.convert(e, true));
        } finally {
            if (folder != null) {
                folder.close();
            }
        }
    }

    private static DownloadedMessage download(ImapFolder folder, long uid) throws MessagingException {
        // The uid is looked up as text. A result that is not an ImapMessage, null included, fails
        // with MailNotFoundInLocal.
        Message message = folder.getMessage(String.valueOf(uid));
        if (!(message instanceof ImapMessage)) {
            throw new MessagingException(SDKError.MailNotFoundInLocal, "no message with uid " + uid);
        }
        try {
            // The MimeMessage copy constructor builds an independent message from the server one.
            javax.mail.internet.MimeMessage copy = new javax.mail.internet.MimeMessage(((ImapMessage) message).getServerMessage());
            return new DownloadedMessage(String.valueOf(uid), folder, copy);
        } catch (javax.mail.MessagingException e) {
            throw MailSessions.convert(e, true);
        }
    }

    /** The part of a message at an IMAP section such as "1" or "2.1". */
    private static javax.mail.Part findPart(ImapFolder folder, long uid, String section) throws MessagingException {
        Message message = folder.getMessage(String.valueOf(uid));
        if (!(message instanceof ImapMessage)) {
            throw new MessagingException(SDKError.MailNotFoundInLocal, "no message with uid " + uid);
        }
        try {
            javax.mail.Part part = ((ImapMessage) message).getServerMessage();
            // An empty or null section means the whole message.
            if (section == null || section.length() == 0) {
                return part;
            }
            // For section 2.1, the top-level multipart yields body part 1 (the second), whose
            // multipart yields body part 0.
            for (String index : section.split("\\.")) {
                Object content = part.getContent();
                if (!(content instanceof javax.mail.Multipart)) {
                    // a single-part message holds its text at section 1
                    return part;
                }
                // IMAP sections count from 1, while getBodyPart counts from 0.
                part = ((javax.mail.Multipart) content).getBodyPart(Integer.parseInt(index) - 1);
            }
            return part;
        } catch (javax.mail.MessagingException | IOException | NumberFormatException e) {
            // A non-numeric index, an IO error and a javax.mail error all become PARSE_ERROR, with
            // the cause kept.
            throw new MessagingException(SDKError.PARSE_ERROR, "no part " + section + ": " + e.getMessage(), e);
        }
    }

    private static File tempDir() {
        Context context = CommonEmailSdk.app;
        // Null when CommonEmailSdk.app is not set, which makes the callers fall back to the system
        // temp directory.
        return context != null ? context.getCacheDir() : null;
    }

    // ---------------------------------------------------------------- sending

    /** Sends the message over SMTP to its To, Cc and Bcc recipients. */
    public void sendMail(Account account, Message message, MailOperationCallback callback) {
        callback.sendMailStarted(account, message);
        try {
            if (!(message instanceof MimeMessage)) {
                // Thrown inside the try, so it reaches the caller through sendMailFailed.
                throw new MessagingException(SDKError.ILLEGAL_ARGUMENT_ERROR, "not a MIME message");
            }
            javax.mail.internet.MimeMessage mime = ((MimeMessage) message).toMimeMessage();
            // saveChanges makes JavaMail update headers such as Message-ID before the message goes
            // out.
            mime.saveChanges();
            Transport transport = connectSmtp(account);
            try {
                transport.sendMessage(mime, mime.getAllRecipients());
            } finally {
                // The transport closes even when sendMessage throws.
                transport.close();
            }
            // Progress is reported only once, at 100, after the whole send succeeded.
            callback.sendMailProgress(account, message, 100);
            callback.sendMailFinish(account, message);
        } catch (MessagingException e) {
            callback.sendMailFailed(account, message, e);
        } catch (javax.mail.MessagingException e) {
            callback.sendMailFailed(account, message, MailSessions.convert(e, false));
        }
    }

    /** Stores the message in a folder of the account (a sent copy or a draft). */
    public void appendMail(Account account, String destination, Message message, MailOperationCallback callback) {
        callback.appendMailStarted(account, destination, message);
        ImapFolder folder = null;
        try {
            folder = store(account).getFolder(destination);
            if (!folder.exists()) {
                // A missing destination, for example a Sent folder the server lacks, is created
                // before appending.
                folder.create(Folder.FolderType.HOLDS_MESSAGES);
            }
            // Appends this one message.
            folder.appendMessages(new Message[]{message});
            callback.appendMailFinished(account, destination, message);
        } catch (MessagingException e) {
            callback.appendMailFailed(account, destination, message, e);
        } finally {
            if (folder != null) {
                folder.close();
            }
        }
    }

    private static Transport connectSmtp(Account account) throws MessagingException, javax.mail.MessagingException {
        int security = account.getSmtpSecurityType();
        // Type 1 uses implicit SSL through the smtps protocol; type 2 is passed to
        // MailSessions.create as a separate flag.
        boolean ssl = security == 1;
        // OAuth is used only when SASL is on and a token is set.
        boolean oauth = account.isEnableSasl() && account.getOauthToken() != null;
        String protocol = ssl ? "smtps" : "smtp";
        Session session = MailSessions.create(protocol, account.getSmtpServer(), account.getSmtpPort(), ssl,
                security == 2, account.isAllowCertify(), oauth);
        Transport transport = session.getTransport(protocol);
        // With OAuth the token is sent in place of the password.
        String password = oauth ? account.getOauthToken() : account.getSmtpPassword();
        transport.connect(account.getSmtpServer(), account.getSmtpPort(), account.getSmtpLoginUserName(), password);
        return transport;
    }
}

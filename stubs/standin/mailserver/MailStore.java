package standin.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN, not the product's server: the state of the stand-in mail REST server
 * ({@link MailStandInServer}). It holds accounts with passwords, their folders, mails (bodies,
 * attachments, tags), tag definitions, issued tokens and uploaded files, and a change log per
 * account from which sync keys and incremental syncs are computed. It is filled from a JSON data
 * file ({@link #load}) or by code ({@link #addAccount}, {@link #addMail}, ...). Callers lock on the
 * store while they read or change it.
 */
public final class MailStore {

    /** Server folder types, as the client's Constants.FolderType numbers them. */
    public static final int TYPE_INBOX = 2, TYPE_DRAFT = 3, TYPE_TRASH = 4, TYPE_SENT = 5, TYPE_SPAM = 6,
            TYPE_USER = 12;
    /** The system tag that marks a mail as starred (favourite). */
    public static final String STAR_TAG = "1";
    /** Change kinds of the change log; they are the item actions a sync answers with. */
    static final int ADDED = 1, CHANGED = 2, REMOVED = 3, READ = 5, FLAG = 6;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** App keys the signature may be made with; empty means: trust the key a login presents. */
    final Set<String> appKeys = new LinkedHashSet<>();
    final Map<String, Token> accessTokens = new HashMap<>();
    final Map<String, Token> refreshTokens = new HashMap<>();
    final Map<String, Attachment> uploads = new HashMap<>();
    /** Login QR codes a web client shows: code to the account that confirmed it (null: waiting). */
    final Map<String, String> qrCodes = new HashMap<>();
    /** Open login sessions (unlock, second verify) by session id. */
    final Map<String, LoginChecks.Session> loginSessions = new HashMap<>();
    /** The last code "sent" to each security phone. */
    final Map<String, String> smsOutbox = new HashMap<>();
    /** Temporary attachment URLs by their code. */
    final Map<String, TmpDownload> tmpDownloads = new HashMap<>();
    /** Web tokens handed out: token to account. */
    final Map<String, String> webTokens = new HashMap<>();
    /** Private key (PKCS#8) of the key pair the app may encrypt login passwords with; may be null. */
    java.security.PrivateKey passwordKey;
    long accessTokenLifetime = 2 * 3600_000L;
    long refreshTokenLifetime = 30 * 24 * 3600_000L;
    private final AtomicLong ids = new AtomicLong(1000);
    /** Contacts, directory and mail groups ({@link ContactBook}). */
    final ContactBook contacts = new ContactBook(this);
    /** Calendars ({@link CalendarBook}). */
    final CalendarBook calendar = new CalendarBook(this);
    /** IMAP/SMTP settings per mail domain ({@link ImapConfigBook}). */
    final ImapConfigBook imapConfigs = new ImapConfigBook();
    /**
     * Mail domains of a private deployment: the public location services (autodiscover, apilocation)
     * don't know them, the private location host (path prefix {@code /private}) does.
     */
    final Set<String> privateDomains = new HashSet<>();

    public static final class Account {
        public final String email;
        public String password;
        public String nickname;
        public final String uid;
        final Map<String, Folder> folders = new LinkedHashMap<>();
        final Map<String, Mail> mails = new LinkedHashMap<>();
        final Map<String, Tag> tags = new LinkedHashMap<>();
        final List<Change> changes = new ArrayList<>();
        /** Timed mails accepted and not sent yet, each with its send time as date (MailSync.deliverDue). */
        final List<Mail> outbox = new ArrayList<>();
        final Set<String> deviceTokens = new LinkedHashSet<>();
        Attachment avatar;
        long version;
        /** Login checks ({@link LoginChecks}): lock after this many wrong passwords (0: never). */
        int lockAfterFailures;
        int failures;
        boolean locked;
        /** null, "questions", "phone" or "sms": what a right password must be followed by. */
        String secondVerify;
        String securityPhone;
        final Map<String, String> securityQuestions = new LinkedHashMap<>();
        /** Senders the account reported as spam or phishing (lower case). */
        final Set<String> spamSenders = new LinkedHashSet<>();
        /** Push settings: the account's switch and each folder set (unset: only the inbox). */
        boolean pushAccountSwitch = true;
        final Map<String, Boolean> pushFolders = new HashMap<>();
        /** Revoke tasks by the revoked mail's id, as the status query answers them. */
        final Map<String, JsonObject> revokeTasks = new LinkedHashMap<>();
        /** Alias addresses the account may send as (data file's "aliases"). */
        public final List<String> aliases = new ArrayList<>();
        /** Each login asked of the server: time (epoch ms) and whether the password was right. */
        public final List<long[]> logins = java.util.Collections.synchronizedList(new ArrayList<>());

        Account(String email, String password, String nickname, String uid) {
            this.email = email;
            this.password = password;
            this.nickname = nickname;
            this.uid = uid;
        }

        long bump() {
            return ++version;
        }
    }

    public static final class Folder {
        public final String id;
        String parentId = "";
        String name;
        int type;
        int order;
        long addedAt, changedAt;
        boolean deleted;

        Folder(String id) {
            this.id = id;
        }
    }

    public static final class Addr {
        public final String address, alias;

        public Addr(String address, String alias) {
            this.address = address;
            this.alias = alias;
        }
    }

    public static final class Attachment {
        public final String id, name, contentType;
        final byte[] data;
        String contentId;

        Attachment(String id, String name, String contentType, byte[] data) {
            this.id = id;
            this.name = name;
            this.contentType = contentType == null ? "application/octet-stream" : contentType;
            this.data = data;
        }
    }

    public static final class Mail {
        public final String id;
        String folderId;
        String subject = "";
        Addr from;
        List<Addr> to = new ArrayList<>(), cc = new ArrayList<>(), bcc = new ArrayList<>(),
                replyTo = new ArrayList<>();
        long date;
        boolean read, replied, forwarded;
        int priority = 3;
        String bodyHtml = "";
        String messageId, sessionId, clientId;
        final List<Attachment> attachments = new ArrayList<>();
        final Set<String> tags = new LinkedHashSet<>();
        /** Marked as a to-do; the approval given ("agreed" / "rejected"), or null. */
        boolean todo;
        String approval;

        Mail(String id) {
            this.id = id;
        }
    }

    public static final class Tag {
        public final String id;
        String name, color;
        long addedAt, changedAt;
        boolean deleted;

        Tag(String id) {
            this.id = id;
        }
    }

    static final class Change {
        final long version;
        final String folderId, itemId;
        final int kind;

        Change(long version, String folderId, String itemId, int kind) {
            this.version = version;
            this.folderId = folderId;
            this.itemId = itemId;
            this.kind = kind;
        }
    }

    static final class TmpDownload {
        final Attachment attachment;
        final long expiresAt;

        TmpDownload(Attachment attachment, long expiresAt) {
            this.attachment = attachment;
            this.expiresAt = expiresAt;
        }
    }

    static final class Token {
        final String value, email, appKey;
        long expiresAt;

        Token(String value, String email, String appKey, long expiresAt) {
            this.value = value;
            this.email = email;
            this.appKey = appKey;
            this.expiresAt = expiresAt;
        }
    }

    public ContactBook contacts() {
        return contacts;
    }

    public CalendarBook calendar() {
        return calendar;
    }

    String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    // ---------------------------------------------------------------- filling by code

    /** Adds (or returns) an account, with the system folders inbox, drafts, sent, trash and spam. */
    public synchronized Account addAccount(String email, String password, String nickname) {
        String key = email.toLowerCase(Locale.ROOT);
        Account account = accounts.get(key);
        if (account != null) {
            account.password = password;
            return account;
        }
        account = new Account(email, password, nickname == null ? email.substring(0, email.indexOf('@')) : nickname,
                newId("u"));
        accounts.put(key, account);
        addFolder(email, "inbox", "Inbox", TYPE_INBOX);
        addFolder(email, "drafts", "Drafts", TYPE_DRAFT);
        addFolder(email, "sent", "Sent", TYPE_SENT);
        addFolder(email, "trash", "Trash", TYPE_TRASH);
        addFolder(email, "spam", "Spam", TYPE_SPAM);
        return account;
    }

    public synchronized Folder addFolder(String email, String folderId, String name, int type) {
        Account account = account(email);
        Folder folder = new Folder(folderId);
        folder.name = name;
        folder.type = type;
        folder.order = account.folders.size();
        folder.addedAt = folder.changedAt = account.bump();
        account.folders.put(folderId, folder);
        return folder;
    }

    public synchronized Tag addTag(String email, String tagId, String name, String color) {
        Account account = account(email);
        // short numeric ids, as the server's: the app reads a mail's tag ids of up to four characters
        Tag tag = new Tag(tagId == null ? String.valueOf(100 + account.tags.size()) : tagId);
        tag.name = name;
        tag.color = color;
        tag.addedAt = tag.changedAt = account.bump();
        account.tags.put(tag.id, tag);
        return tag;
    }

    /** Puts a new mail into a folder of the account and returns its item id. */
    public synchronized String addMail(String email, String folderId, Addr from, List<Addr> to, String subject,
                                       String bodyHtml, long date, boolean read) {
        Account account = account(email);
        if (!account.folders.containsKey(folderId)) {
            throw new IllegalArgumentException("no folder " + folderId + " for " + email);
        }
        Mail mail = new Mail(newId("m"));
        mail.folderId = folderId;
        mail.from = from;
        mail.to.addAll(to);
        mail.subject = subject == null ? "" : subject;
        mail.bodyHtml = bodyHtml == null ? "" : bodyHtml;
        mail.date = date;
        mail.read = read;
        mail.messageId = "<" + mail.id + "." + UUID.randomUUID() + "@standin>";
        mail.sessionId = mail.id;
        account.mails.put(mail.id, mail);
        changed(account, mail.folderId, mail.id, ADDED);
        return mail.id;
    }

    /** Attaches a file to a mail and returns the attachment id. */
    public synchronized String addAttachment(String email, String mailId, String name, String contentType, byte[] data) {
        Mail mail = account(email).mails.get(mailId);
        Attachment attachment = new Attachment(newId("a"), name, contentType, data);
        mail.attachments.add(attachment);
        changed(account(email), mail.folderId, mail.id, CHANGED);
        return attachment.id;
    }

    /** Sets the private key (PKCS#8 DER, base64) that decrypts RSA-encrypted login passwords. */
    public synchronized void setPasswordKey(String pkcs8Base64) {
        try {
            passwordKey = java.security.KeyFactory.getInstance("RSA").generatePrivate(
                    new java.security.spec.PKCS8EncodedKeySpec(Base64.getDecoder().decode(pkcs8Base64.trim())));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalArgumentException("not an RSA private key", e);
        }
    }

    /** The password as sent, or decrypted when it is base64 RSA ciphertext of the password key. */
    String plainPassword(String sent) {
        if (passwordKey == null || sent == null) {
            return sent;
        }
        for (String transformation : new String[]{"RSA/ECB/PKCS1Padding", "RSA/ECB/OAEPWithSHA-1AndMGF1Padding"}) {
            try {
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(transformation);
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, passwordKey);
                return new String(cipher.doFinal(Base64.getDecoder().decode(sent.trim())), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // not this padding, or not ciphertext at all
            }
        }
        return sent;
    }

    /** Serves the mail domain (e.g. "corp.example") as a private deployment. */
    public synchronized void addPrivateDomain(String domain) {
        privateDomains.add(domain.toLowerCase(Locale.ROOT));
    }

    /** A login QR code as the web client shows it; the app's scan confirms it. */
    public synchronized void addQrCode(String code) {
        qrCodes.put(code, null);
    }

    /** The account that confirmed the QR code, or null while it waits. */
    public synchronized String qrCodeAccount(String code) {
        return qrCodes.get(code);
    }

    /** Locks the account after that many wrong passwords in a row (0: never). */
    public synchronized void setLockAfterFailures(String email, int failures) {
        account(email).lockAfterFailures = failures;
    }

    /**
     * Makes a right password need a second step: "questions" (answers to the questions, given as
     * question, answer, ...), "phone" (the answers or a code by SMS) or "sms" (a code by SMS).
     */
    public synchronized void setSecondVerify(String email, String kind, String phone, String... questionsAndAnswers) {
        Account account = account(email);
        account.secondVerify = kind;
        account.securityPhone = phone;
        account.securityQuestions.clear();
        for (int i = 0; i + 1 < questionsAndAnswers.length; i += 2) {
            account.securityQuestions.put(questionsAndAnswers[i], questionsAndAnswers[i + 1]);
        }
    }

    /** The account's security phone (set by a login check or bound by the app), or null. */
    public synchronized String securityPhone(String email) {
        return account(email).securityPhone;
    }

    /** The last verification code sent to the phone by SMS, or null. */
    public synchronized String lastSms(String phone) {
        return smsOutbox.get(phone);
    }

    /** The image check code the session's last image shows, or null. */
    public synchronized String imageCheckCode(String sessionId) {
        LoginChecks.Session session = loginSessions.get(sessionId);
        return session == null ? null : session.captcha;
    }

    public synchronized boolean isLocked(String email) {
        return account(email).locked;
    }

    public synchronized void addAppKey(String appKey) {
        appKeys.add(appKey);
    }

    /** Makes every access token of the account expired (the next call gets HTTP 422). */
    public synchronized void expireAccessTokens(String email) {
        for (Token token : accessTokens.values()) {
            if (token.email.equalsIgnoreCase(email)) {
                token.expiresAt = 0;
            }
        }
    }

    /** Forgets every access token of the account (the next call gets HTTP 421). */
    public synchronized void revokeAccessTokens(String email) {
        accessTokens.values().removeIf(token -> token.email.equalsIgnoreCase(email));
    }

    /** Refresh tokens of sessions the server ended: a refresh with one answers that the account must log in again. */
    final Set<String> endedRefreshTokens = new HashSet<>();

    /** Ends every session of the account: its access tokens are forgotten, its refresh tokens ended. */
    public synchronized void endSessions(String email) {
        revokeAccessTokens(email);
        refreshTokens.values().removeIf(token -> token.email.equalsIgnoreCase(email) && endedRefreshTokens.add(token.value));
    }

    public synchronized Account account(String email) {
        Account account = email == null ? null : accounts.get(email.toLowerCase(Locale.ROOT));
        if (account == null) {
            throw new IllegalArgumentException("no account " + email);
        }
        return account;
    }

    Account findAccount(String email) {
        return email == null ? null : accounts.get(email.trim().toLowerCase(Locale.ROOT));
    }

    void changed(Account account, String folderId, String itemId, int kind) {
        account.changes.add(new Change(account.bump(), folderId, itemId, kind));
    }

    // ---------------------------------------------------------------- filling from a data file

    /** Reads a data file (see mailserver.json beside this class for its form). */
    public MailStore load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return load(reader);
        }
    }

    public synchronized MailStore load(Reader reader) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        for (JsonElement key : array(root, "appKeys")) {
            appKeys.add(key.getAsString());
        }
        if (str(root, "passwordKey") != null) {
            setPasswordKey(str(root, "passwordKey"));
        }
        for (JsonElement element : array(root, "accounts")) {
            JsonObject a = element.getAsJsonObject();
            String email = str(a, "email");
            LoginChecks.load(addAccount(email, str(a, "password"), str(a, "nickname")), a);
            for (JsonElement alias : array(a, "aliases")) {
                account(email).aliases.add(alias.getAsString());
            }
            for (JsonElement f : array(a, "folders")) {
                JsonObject folder = f.getAsJsonObject();
                Folder added = addFolder(email, str(folder, "id"), str(folder, "name"),
                        folder.has("type") ? folder.get("type").getAsInt() : TYPE_USER);
                if (folder.has("parentId")) {
                    added.parentId = str(folder, "parentId");
                }
            }
            for (JsonElement t : array(a, "tags")) {
                JsonObject tag = t.getAsJsonObject();
                addTag(email, str(tag, "id"), str(tag, "name"), str(tag, "color"));
            }
            for (JsonElement m : array(a, "mails")) {
                loadMail(email, m.getAsJsonObject());
            }
        }
        contacts.load(root);
        calendar.load(root);
        imapConfigs.load(root);
        return this;
    }

    private void loadMail(String email, JsonObject m) {
        String id = addMail(email, m.has("folder") ? str(m, "folder") : "inbox", addr(m.get("from")),
                addrs(m.get("to")), str(m, "subject"), str(m, "body"), time(m.get("date")),
                m.has("read") && m.get("read").getAsBoolean());
        Mail mail = account(email).mails.get(id);
        mail.cc = addrs(m.get("cc"));
        for (JsonElement tag : array(m, "tags")) {
            mail.tags.add(tag.getAsString());
        }
        for (JsonElement f : array(m, "attachments")) {
            JsonObject file = f.getAsJsonObject();
            byte[] data = file.has("base64") ? Base64.getDecoder().decode(str(file, "base64"))
                    : str(file, "text").getBytes(StandardCharsets.UTF_8);
            addAttachment(email, id, str(file, "name"), str(file, "contentType"), data);
        }
    }

    private static long time(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return System.currentTimeMillis();
        }
        String text = value.getAsString();
        return text.matches("\\d+") ? Long.parseLong(text) : Instant.parse(text).toEpochMilli();
    }

    static Addr addr(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (value.isJsonPrimitive()) {
            return new Addr(value.getAsString(), null);
        }
        JsonObject o = value.getAsJsonObject();
        return new Addr(str(o, "address"), str(o, "alias"));
    }

    static List<Addr> addrs(JsonElement value) {
        List<Addr> list = new ArrayList<>();
        if (value != null && value.isJsonArray()) {
            for (JsonElement e : value.getAsJsonArray()) {
                Addr a = addr(e);
                if (a != null && a.address != null) {
                    list.add(a);
                }
            }
        }
        return list;
    }

    static Iterable<JsonElement> array(JsonObject o, String name) {
        return o != null && o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    static String str(JsonObject o, String name) {
        if (o == null || !o.has(name) || o.get(name).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(name);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---------------------------------------------------------------- JSON forms the client reads

    static JsonObject addrJson(Addr a) {
        JsonObject o = new JsonObject();
        o.addProperty("address", a.address);
        o.addProperty("alias", a.alias == null ? "" : a.alias);
        return o;
    }

    static JsonArray addrsJson(Collection<Addr> list) {
        JsonArray array = new JsonArray();
        for (Addr a : list) {
            array.add(addrJson(a));
        }
        return array;
    }

    static JsonObject attachmentJson(Attachment a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("size", a.data.length);
        o.addProperty("contentType", a.contentType);
        if (a.contentId != null) {
            o.addProperty("contentId", a.contentId);
        }
        return o;
    }

    /** A mail as sync, search and detail answers give it; the body only when withBody. */
    static JsonObject mailJson(Mail m, boolean withBody, int summarySize) {
        JsonObject o = new JsonObject();
        o.addProperty("itemId", m.id);
        o.addProperty("folderId", m.folderId);
        o.addProperty("subject", m.subject);
        if (m.from != null) {
            o.add("from", addrJson(m.from));
        }
        o.add("to", addrsJson(m.to));
        o.add("cc", addrsJson(m.cc));
        o.add("bcc", addrsJson(m.bcc));
        o.add("replyTo", addrsJson(m.replyTo));
        o.addProperty("date", m.date);
        o.addProperty("read", m.read);
        o.addProperty("replied", m.replied);
        o.addProperty("forwarded", m.forwarded);
        o.addProperty("priority", m.priority);
        o.addProperty("summary", summary(m.bodyHtml, summarySize <= 0 ? 100 : summarySize));
        o.addProperty("messageId", m.messageId);
        o.addProperty("sessionId", m.sessionId);
        if (m.clientId != null) {
            o.addProperty("clientId", m.clientId);
        }
        JsonArray attachments = new JsonArray();
        for (Attachment a : m.attachments) {
            attachments.add(attachmentJson(a));
        }
        o.add("attachList", attachments);
        JsonArray tags = new JsonArray();
        m.tags.forEach(tags::add);
        o.add("tags", tags);
        JsonArray flags = new JsonArray();
        if (m.tags.contains(STAR_TAG)) {
            flags.add(1);
        }
        o.add("flagList", flags);
        if (withBody) {
            o.addProperty("bodyHTML", m.bodyHtml);
        }
        return o;
    }

    static String plainText(String html) {
        return html == null ? "" : html.replaceAll("(?s)<(style|script)[^>]*>.*?</\\1>", " ")
                .replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&").replaceAll("\\s+", " ").trim();
    }

    static String summary(String html, int size) {
        String text = plainText(html);
        return text.length() <= size ? text : text.substring(0, size);
    }

    /** Mails of a folder, newest first (the order the list shows and paging follows). */
    static List<Mail> mailsOf(Account account, String folderId) {
        List<Mail> list = new ArrayList<>();
        for (Mail m : account.mails.values()) {
            if (folderId.equals(m.folderId)) {
                list.add(m);
            }
        }
        list.sort(NEWEST_FIRST);
        return list;
    }

    static final Comparator<Mail> NEWEST_FIRST = Comparator.comparingLong((Mail m) -> m.date).reversed()
            .thenComparing((Mail m) -> m.id, Comparator.reverseOrder());
}

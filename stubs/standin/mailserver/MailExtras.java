package standin.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.mailserver.MailStandInServer.Failure;
import standin.mailserver.MailStore.Account;
import standin.mailserver.MailStore.Addr;
import standin.mailserver.MailStore.Attachment;
import standin.mailserver.MailStore.Folder;
import standin.mailserver.MailStore.Mail;
import standin.mailserver.MailStore.Tag;

import static standin.mailserver.MailStore.str;

/**
 * STAND-IN, not the product's server: the mail paths of the stand-in mail server
 * ({@link MailStandInServer}) beyond sync, update and search, each answered from the server's
 * state: spam reports and checks (a reported sender is remembered), phishing reports, mail
 * revoke (the copies this server delivered are taken back) and its status (finished at once: 3;
 * a sent mail not revoked: 0), to-do marks,
 * approvals, address info, marking a folder's or tag's mails read page by page, folder push
 * settings, the care order, attachment virus scans, temporary attachment URLs, the watermark
 * image, the gateway's address infos and reply drafts, and a sent mail's read list (each recipient
 * in the domain with its copy read or not, outside it, or a mailing list with its members).
 */
final class MailExtras {

    /** Revoke states as the client reads them: 0 none yet (can be revoked), 1/2 running, 3 finished. */
    static final int REVOKE_NONE = 0, REVOKE_DONE = 3;
    /** Virus scan results as the app shows them. */
    static final int SCAN_SAFE = 1, SCAN_DANGER = 2;
    /** The start of the EICAR test file that every virus scanner reports. */
    private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR";
    /** How long a temporary attachment URL works. */
    static final long TMP_URL_LIFETIME = 10 * 60_000L;
    /** The largest attachment that the preview answers with an address. */
    static final int PREVIEW_MAX_BYTES = 20 * 1024 * 1024;

    /** The REST paths answered here. */
    static final Set<String> PATHS = Set.of("/v3/mail/reportspam", "/v3/mail/reportfishing", "/v3/mail/spamcheck",
            "/v3/mail/revoke", "/v3/mail/revoke/status", "/v3/mail/revoke/statusall", "/v3/mail/todo",
            "/v3/mail/approve", "/v3/mail/addrinfo", "/v3/mail/tokenread", "/v3/tag/tokenread",
            "/v3/folder/pushsetting", "/v3/folder/setpushsetting", "/v3/mail/careorder", "/v3/attachment/virusscan",
            "/v1/attachment/tmpurl", "/v3/calendar/parseics", "/preview/doc", "/v3/mail/readlist");

    private MailExtras() {
    }

    static JsonElement answer(MailStandInServer server, MailStore store, MailStandInServer.Call call, long now) {
        Account a = call.account;
        JsonObject d = call.data;
        switch (call.path) {
            case "/v3/mail/reportspam":
                return reportSpam(store, a, d);
            case "/v3/mail/reportfishing":
                return reportFishing(store, a, d);
            case "/v3/mail/spamcheck":
                return spamCheck(store, a, d);
            case "/v3/mail/revoke":
                return revoke(store, a, d, now);
            case "/v3/mail/revoke/status": {
                JsonObject task = a.revokeTasks.get(String.valueOf(str(d, "itemId")));
                if (task == null) {
                    return notRevoked(a, mail(a, str(d, "itemId")));
                }
                return task;
            }
            case "/v3/mail/revoke/statusall": {
                JsonArray all = new JsonArray();
                a.revokeTasks.values().forEach(all::add);
                return all;
            }
            case "/v3/mail/todo": {
                Mail m = mail(a, str(d, "itemId"));
                m.todo = true;
                store.changed(a, m.folderId, m.id, MailStore.CHANGED);
                return new JsonObject();
            }
            case "/v3/mail/approve":
                return approve(store, a, d);
            case "/v3/mail/addrinfo":
                return addrInfo(store, d);
            case "/v3/mail/tokenread":
                return tokenRead(store, a, d, str(d, "folderId"), null);
            case "/v3/tag/tokenread":
                return tokenRead(store, a, d, null, str(d, "tagId"));
            case "/v3/folder/pushsetting":
                return pushSetting(a, d);
            case "/v3/folder/setpushsetting":
                return setPushSetting(a, d);
            case "/v3/mail/careorder":
                return careOrder(a);
            case "/v3/attachment/virusscan":
                return virusScan(a, d);
            case "/v1/attachment/tmpurl":
                return tmpUrl(server, store, a, d, now);
            case "/v3/calendar/parseics":
                return parseIcs(str(d, "ics"));
            case "/preview/doc":
                return previewDoc(server, store, a, d, now);
            case "/v3/mail/readlist":
                return readList(store, a, d);
            default:
                throw new Failure(404, MailStandInServer.CODE_NOT_FOUND, "no such path: " + call.path);
        }
    }

    private static Mail mail(Account a, String itemId) {
        Mail m = itemId == null ? null : a.mails.get(itemId);
        if (m == null) {
            throw new Failure(200, MailStandInServer.CODE_NOT_FOUND, "no mail " + itemId);
        }
        return m;
    }

    private static Folder folderOfType(Account a, int type) {
        for (Folder f : a.folders.values()) {
            if (f.type == type && !f.deleted) {
                return f;
            }
        }
        throw new Failure(200, MailStandInServer.CODE_NOT_FOUND, "no folder of type " + type);
    }

    private static void move(MailStore store, Account a, Mail m, Folder target) {
        if (!target.id.equals(m.folderId)) {
            store.changed(a, m.folderId, m.id, MailStore.REMOVED);
            m.folderId = target.id;
            store.changed(a, m.folderId, m.id, MailStore.ADDED);
        }
    }

    private static String sender(Mail m, JsonObject d) {
        String from = str(d, "from");
        if (from == null && m.from != null) {
            from = m.from.address;
        }
        return from == null ? null : from.toLowerCase(Locale.ROOT);
    }

    private static JsonObject done(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("resultCode", 200);
        result.addProperty("resultMsg", message);
        return result;
    }

    // ---------------------------------------------------------------- spam

    /** Spam (spam absent or true): to the spam folder, sender remembered; false trusts the sender. */
    private static JsonElement reportSpam(MailStore store, Account a, JsonObject d) {
        Mail m = mail(a, str(d, "itemId"));
        String from = sender(m, d);
        boolean spam = !d.has("spam") || d.get("spam").getAsBoolean();
        if (spam) {
            if (from != null) {
                a.spamSenders.add(from);
            }
            move(store, a, m, folderOfType(a, MailStore.TYPE_SPAM));
            return done("reported as spam");
        }
        if (from != null) {
            a.spamSenders.remove(from);
        }
        if (a.folders.get(m.folderId).type == MailStore.TYPE_SPAM) {
            move(store, a, m, folderOfType(a, MailStore.TYPE_INBOX));
        }
        return done("sender trusted");
    }

    private static JsonElement reportFishing(MailStore store, Account a, JsonObject d) {
        Mail m = mail(a, str(d, "itemId"));
        String from = sender(m, d);
        if (from != null) {
            a.spamSenders.add(from);
        }
        if (d.has("move") && d.get("move").getAsBoolean()) {
            move(store, a, m, folderOfType(a, MailStore.TYPE_SPAM));
        }
        return done("reported as phishing");
    }

    /** Spam when the sender was reported or the mail lies in spam; a reminder for outside senders. */
    private static JsonElement spamCheck(MailStore store, Account a, JsonObject d) {
        Mail m = mail(a, str(d, "itemId"));
        String from = sender(m, d);
        boolean spam = (from != null && a.spamSenders.contains(from))
                || a.folders.get(m.folderId).type == MailStore.TYPE_SPAM;
        boolean outside = from == null || !knownDomain(store, MailStandInServer.domainOf(from));
        JsonObject result = new JsonObject();
        result.addProperty("spam", spam);
        result.addProperty("securityReminder", outside);
        result.addProperty("suggest", spam ? "move to spam" : outside ? "check the sender" : "none");
        return result;
    }

    private static boolean knownDomain(MailStore store, String domain) {
        for (Account other : store.accounts.values()) {
            if (MailStandInServer.domainOf(other.email).equals(domain)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- revoke, approve, to-do

    /**
     * Takes back a sent mail: each recipient's copy that this server delivered (same message id)
     * is removed; recipients elsewhere are failed items (errCode 1: not reachable).
     */
    private static JsonElement revoke(MailStore store, Account a, JsonObject d, long now) {
        Mail m = mail(a, str(d, "itemId"));
        if (a.folders.get(m.folderId).type != MailStore.TYPE_SENT) {
            throw new Failure(200, MailStandInServer.CODE_BAD_REQUEST, "only a sent mail can be revoked");
        }
        Set<String> recipients = new LinkedHashSet<>();
        for (List<Addr> list : List.of(m.to, m.cc, m.bcc)) {
            for (Addr addr : list) {
                recipients.add(addr.address.toLowerCase(Locale.ROOT));
            }
        }
        JsonArray failed = new JsonArray();
        int processed = 0;
        for (String email : recipients) {
            Account target = store.findAccount(email);
            Mail copy = null;
            if (target != null) {
                for (Mail candidate : target.mails.values()) {
                    if (m.messageId != null && m.messageId.equals(candidate.messageId)) {
                        copy = candidate;
                        break;
                    }
                }
            }
            if (copy == null) {
                JsonObject item = new JsonObject();
                item.addProperty("errCode", 1);
                item.addProperty("email", email);
                failed.add(item);
            } else {
                target.mails.remove(copy.id);
                store.changed(target, copy.folderId, copy.id, MailStore.REMOVED);
                processed++;
            }
        }
        String taskId = "revoke-" + UUID.randomUUID();
        JsonObject task = new JsonObject();
        task.addProperty("mailId", m.id);
        // done at once; MailParticipantActivity reads 1 and 2 as running, 3 as finished
        task.addProperty("status", REVOKE_DONE);
        task.addProperty("totalItems", recipients.size());
        task.addProperty("processedItems", processed);
        task.addProperty("elapsedTime", 0);
        task.add("failedItemList", failed);
        a.revokeTasks.put(m.id, task);
        JsonObject result = new JsonObject();
        result.addProperty("taskId", taskId);
        return result;
    }

    /** The state of a sent mail not revoked yet (0: it can be revoked); other mails have none. */
    private static JsonElement notRevoked(Account a, Mail m) {
        if (a.folders.get(m.folderId).type != MailStore.TYPE_SENT) {
            throw new Failure(200, MailStandInServer.CODE_NOT_FOUND, "the mail was not revoked");
        }
        JsonObject state = new JsonObject();
        state.addProperty("mailId", m.id);
        state.addProperty("status", REVOKE_NONE);
        state.add("failedItemList", new JsonArray());
        return state;
    }

    /** Agrees to or rejects the approval a mail asks for; anything else fails for that mail. */
    private static JsonElement approve(MailStore store, Account a, JsonObject d) {
        String itemId = str(d, "itemId");
        String action = str(d, "action");
        JsonArray fails = new JsonArray();
        Mail m = itemId == null ? null : a.mails.get(itemId);
        int code = m == null ? 404 : !"agreed".equals(action) && !"rejected".equals(action) ? 400
                : m.approval != null ? 409 : 0;
        if (code == 0) {
            m.approval = action;
            store.changed(a, m.folderId, m.id, MailStore.CHANGED);
        } else {
            JsonObject fail = new JsonObject();
            fail.addProperty("key", String.valueOf(itemId));
            fail.addProperty("val", code);
            fails.add(fail);
        }
        JsonObject failList = new JsonObject();
        failList.add("keyValList", fails);
        JsonObject result = new JsonObject();
        result.add("failList", failList);
        return result;
    }

    /**
     * The read list of a sent mail: each recipient (or, with "email" a mailing list of it, each of
     * its members) as EMAIL (an account here: READ or UNREAD by its copy, SENT once the copy is
     * gone), OUTDOMAIN or MAILLIST.
     */
    private static JsonElement readList(MailStore store, Account a, JsonObject d) {
        Mail m = mail(a, str(d, "itemId"));
        String list = str(d, "email");
        Set<String> recipients = new LinkedHashSet<>();
        if (list != null) {
            ContactBook.MailGroup group = store.contacts.mailGroup(list);
            if (group != null) {
                group.members.forEach(e -> recipients.add(e.toLowerCase(Locale.ROOT)));
            }
        } else {
            for (List<Addr> addrs : List.of(m.to, m.cc, m.bcc)) {
                addrs.forEach(addr -> recipients.add(addr.address.toLowerCase(Locale.ROOT)));
            }
        }
        JsonArray statuses = new JsonArray();
        for (String email : recipients) {
            Account target = store.findAccount(email);
            String type = target != null ? "EMAIL" : store.contacts.mailGroup(email) != null ? "MAILLIST" : "OUTDOMAIN";
            String read = "SENT";
            if (target != null) {
                for (Mail copy : target.mails.values()) {
                    if (m.messageId != null && m.messageId.equals(copy.messageId)) {
                        read = copy.read ? "READ" : "UNREAD";
                    }
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("email", email);
            item.addProperty("emailType", type);
            item.addProperty("parentGroupEmail", list);
            item.addProperty("customName", target != null ? target.nickname : null);
            item.addProperty("deliveryStatus", "DELIVERIED");
            item.addProperty("readStatus", read);
            statuses.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("statuses", statuses);
        result.addProperty("nextCursor", "");
        result.addProperty("hasMore", false);
        return result;
    }

    /** Known addresses with their names (account type 1), mailing lists (2), others as outside ones (0). */
    private static JsonElement addrInfo(MailStore store, JsonObject d) {
        JsonArray items = new JsonArray();
        int count = 0;
        for (JsonElement e : MailStore.array(d, "emails")) {
            String email = e.getAsString();
            Account known = store.findAccount(email);
            JsonObject item = new JsonObject();
            item.addProperty("email", known == null ? email : known.email);
            item.addProperty("alias", known == null ? email.substring(0, Math.max(0, email.indexOf('@')))
                    : known.nickname);
            // as the app reads it: 1 an account of the domain, 2 a mailing list, 0 outside
            item.addProperty("accountType", known != null ? 1 : store.contacts.mailGroup(email) != null ? 2 : 0);
            items.add(item);
            count++;
        }
        JsonObject result = new JsonObject();
        result.addProperty("status", 2);
        result.addProperty("processedItems", count);
        result.addProperty("elapsedTime", 0);
        result.add("successItems", items);
        return result;
    }

    /**
     * Marks up to count mails of the folder (or with the tag) read or unread, newest first;
     * answers how many are left and the last one done, the token the next page goes on from.
     */
    private static JsonElement tokenRead(MailStore store, Account a, JsonObject d, String folderId, String tagId) {
        if (folderId == null && tagId == null) {
            throw new Failure(200, MailStandInServer.CODE_BAD_REQUEST, "no folder or tag");
        }
        if (folderId != null && !a.folders.containsKey(folderId)) {
            throw new Failure(200, MailStandInServer.CODE_NOT_FOUND, "no folder " + folderId);
        }
        boolean read = !d.has("read") || d.get("read").getAsBoolean();
        int count = d.has("count") && d.get("count").getAsInt() > 0 ? d.get("count").getAsInt() : Integer.MAX_VALUE;
        List<Mail> todo = new ArrayList<>();
        for (Mail m : a.mails.values()) {
            boolean inScope = folderId != null ? folderId.equals(m.folderId) : m.tags.contains(tagId);
            if (inScope && m.read != read) {
                todo.add(m);
            }
        }
        todo.sort(MailStore.NEWEST_FIRST);
        String last = str(d, "lastToken");
        int done = 0;
        for (Mail m : todo) {
            if (done == count) {
                break;
            }
            m.read = read;
            store.changed(a, m.folderId, m.id, MailStore.READ);
            last = m.id;
            done++;
        }
        JsonObject result = new JsonObject();
        result.addProperty("remaining", todo.size() - done);
        result.addProperty("last", last);
        return result;
    }

    // ---------------------------------------------------------------- settings

    /** A folder is pushed when set so, else when it is the inbox. */
    private static boolean pushed(Account a, Folder f) {
        Boolean set = a.pushFolders.get(f.id);
        return set != null ? set : f.type == MailStore.TYPE_INBOX;
    }

    private static JsonElement pushSetting(Account a, JsonObject d) {
        Set<String> asked = new LinkedHashSet<>();
        for (JsonElement e : MailStore.array(d, "folderIds")) {
            asked.add(e.getAsString());
        }
        JsonArray list = new JsonArray();
        for (Folder f : a.folders.values()) {
            if (f.deleted || (d.has("folderIds") && !asked.contains(f.id))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("folderId", f.id);
            item.addProperty("isSubscribe", pushed(a, f));
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.addProperty("accountSwitch", a.pushAccountSwitch);
        result.add("subscribeList", list);
        return result;
    }

    private static JsonElement setPushSetting(Account a, JsonObject d) {
        JsonArray results = new JsonArray();
        for (JsonElement e : MailStore.array(d, "subscribeList")) {
            JsonObject item = e.getAsJsonObject();
            String folderId = str(item, "folderId");
            Folder f = folderId == null ? null : a.folders.get(folderId);
            JsonObject r = new JsonObject();
            r.addProperty("folderId", folderId);
            if (f == null || f.deleted) {
                r.addProperty("errorCode", 404);
                r.addProperty("errorMsg", "no folder " + folderId);
            } else {
                a.pushFolders.put(f.id, item.has("isSubscribe") && item.get("isSubscribe").getAsBoolean());
                r.addProperty("errorCode", 0);
            }
            results.add(r);
        }
        if (d.has("accountSwitch")) {
            a.pushAccountSwitch = d.get("accountSwitch").getAsBoolean();
        }
        JsonObject accountSwitch = new JsonObject();
        accountSwitch.addProperty("errorCode", 0);
        JsonObject result = new JsonObject();
        result.add("accountSwitch", accountSwitch);
        result.add("subcribeResultList", results);
        return result;
    }

    /** The unread list first, then the account's own folders and its tags, in their order. */
    private static JsonElement careOrder(Account a) {
        JsonArray list = new JsonArray();
        list.add(careItem("unread", "unread"));
        for (Folder f : a.folders.values()) {
            if (!f.deleted && f.type == MailStore.TYPE_USER) {
                list.add(careItem(f.id, "folder"));
            }
        }
        for (Tag t : a.tags.values()) {
            if (!t.deleted) {
                list.add(careItem(t.id, "tag"));
            }
        }
        JsonObject result = new JsonObject();
        result.add("careOrderList", list);
        return result;
    }

    private static JsonObject careItem(String id, String type) {
        JsonObject item = new JsonObject();
        item.addProperty("objectId", id);
        item.addProperty("type", type);
        return item;
    }

    // ---------------------------------------------------------------- attachments

    private static JsonElement virusScan(Account a, JsonObject d) {
        Mail m = mail(a, str(d, "itemId"));
        JsonArray list = new JsonArray();
        for (Attachment at : m.attachments) {
            JsonObject item = new JsonObject();
            item.addProperty("id", at.id);
            item.addProperty("result", infected(at.data) ? SCAN_DANGER : SCAN_SAFE);
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("attachList", list);
        return result;
    }

    static boolean infected(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1).contains(EICAR);
    }

    /** A URL of this server that hands out the attachment without a token for a while. */
    private static JsonElement tmpUrl(MailStandInServer server, MailStore store, Account a, JsonObject d, long now) {
        Attachment at = MailSync.attachment(a, str(d, "mailId"), str(d, "attachId"));
        if (at == null) {
            throw new Failure(200, MailStandInServer.CODE_NOT_FOUND, "no such attachment");
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        store.tmpDownloads.put(code, new MailStore.TmpDownload(at, now + TMP_URL_LIFETIME));
        return new com.google.gson.JsonPrimitive(server.baseUrl() + "/v1/attachment/tmp?code=" + code);
    }

    /**
     * The preview of a mail attachment ({"status","content":{"src"}}): this server renders no
     * documents, so the preview address is a temporary download URL of the file itself; a file
     * over {@link #PREVIEW_MAX_BYTES} gets the status "200001" (too large to preview).
     */
    private static JsonElement previewDoc(MailStandInServer server, MailStore store, Account a, JsonObject d, long now) {
        Attachment at = "mail".equals(str(d, "bizType"))
                ? MailSync.attachment(a, str(d, "itemId"), str(d, "attachmentId")) : null;
        if (at == null) {
            throw new Failure(200, MailStandInServer.CODE_NOT_FOUND, "no such attachment");
        }
        JsonObject answer = new JsonObject();
        if (at.data.length > PREVIEW_MAX_BYTES) {
            answer.addProperty("status", "200001");
            return answer;
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        store.tmpDownloads.put(code, new MailStore.TmpDownload(at, now + TMP_URL_LIFETIME));
        JsonObject content = new JsonObject();
        content.addProperty("src", server.baseUrl() + "/v1/attachment/tmp?code=" + code);
        answer.addProperty("status", "000000");
        answer.add("content", content);
        return answer;
    }

    /** The attachment a temporary URL's code stands for, or null when unknown or expired. */
    static Attachment tmpDownload(MailStore store, String code, long now) {
        MailStore.TmpDownload tmp = code == null ? null : store.tmpDownloads.get(code);
        return tmp == null || tmp.expiresAt <= now ? null : tmp.attachment;
    }

    /** The attachment a download URL of ServiceUrlHelper names: by attachid among the token's account's mails. */
    static Attachment urlDownload(MailStore store, Map<String, String> params, long now) {
        MailStore.Token token = params.get("token") == null ? null : store.accessTokens.get(params.get("token"));
        if (token == null || token.expiresAt <= now) {
            return null;
        }
        Account a = store.findAccount(token.email);
        String attachId = params.get("attachid");
        if (a == null || attachId == null) {
            return null;
        }
        for (Mail m : a.mails.values()) {
            for (Attachment at : m.attachments) {
                if (attachId.equals(at.id) || attachId.equals(at.contentId)) {
                    return at;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- gateway

    /** /api/email/infos {emails}: a user, a mail group, not found (own domain) or unknown. */
    static JsonElement emailInfos(MailStore store, JsonObject d) {
        JsonArray infos = new JsonArray();
        for (JsonElement e : MailStore.array(d, "emails")) {
            String email = e.getAsString();
            JsonObject info = new JsonObject();
            info.addProperty("email", email);
            Account user = store.findAccount(email);
            JsonObject group = store.contacts.mailGroupInfo(email);
            if (user != null) {
                info.addProperty("type", "USER");
                JsonObject u = new JsonObject();
                u.addProperty("id", user.uid);
                u.addProperty("email", user.email);
                u.addProperty("name", user.nickname);
                u.addProperty("nickname", user.nickname);
                u.addProperty("type", "USER");
                u.addProperty("status", "ACTIVE");
                info.add("user", u);
            } else if (group != null) {
                info.addProperty("type", "GROUP");
                info.add("group", group);
            } else {
                info.addProperty("type", knownDomain(store, MailStandInServer.domainOf(email)) ? "NOT_FOUND"
                        : "UNKNOWN");
            }
            infos.add(info);
        }
        JsonObject result = new JsonObject();
        result.add("infos", infos);
        return result;
    }

    /** /api/mails/{id}/createreply[all]: the reply draft to the sender (and all recipients). */
    static JsonElement createReply(Account a, String mailId, boolean all) {
        Mail m = mail(a, mailId);
        Set<String> seen = new LinkedHashSet<>();
        seen.add(a.email.toLowerCase(Locale.ROOT));
        JsonArray to = new JsonArray();
        List<Addr> replyTo = m.replyTo.isEmpty() && m.from != null ? List.of(m.from) : m.replyTo;
        for (Addr addr : replyTo) {
            addRecipient(to, addr, seen);
        }
        JsonArray cc = new JsonArray();
        if (all) {
            for (Addr addr : m.to) {
                addRecipient(to, addr, seen);
            }
            for (Addr addr : m.cc) {
                addRecipient(cc, addr, seen);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("id", m.id);
        reply.addProperty("folderId", folderOfType(a, MailStore.TYPE_DRAFT).id);
        reply.addProperty("conversationId", m.sessionId);
        reply.addProperty("internetMessageId", m.messageId);
        reply.addProperty("subject", m.subject.regionMatches(true, 0, "Re:", 0, 3) ? m.subject : "Re: " + m.subject);
        reply.addProperty("priority", String.valueOf(m.priority));
        reply.addProperty("hasAttachments", false);
        JsonObject from = new JsonObject();
        from.addProperty("email", a.email);
        from.addProperty("name", a.nickname);
        reply.add("from", from);
        reply.add("toRecipients", to);
        reply.add("ccRecipients", cc);
        String quoteHead = "On " + java.time.Instant.ofEpochMilli(m.date) + ", "
                + (m.from == null ? "" : m.from.address) + " wrote:";
        JsonObject body = new JsonObject();
        body.addProperty("bodyHtml", "<p></p><p>" + quoteHead + "</p><blockquote>" + m.bodyHtml + "</blockquote>");
        body.addProperty("bodyText", "\n\n" + quoteHead + "\n> " + MailStore.plainText(m.bodyHtml));
        reply.add("body", body);
        reply.addProperty("summary", MailStore.summary(m.bodyHtml, 100));
        JsonObject headers = new JsonObject();
        if (m.messageId != null) {
            headers.addProperty("In-Reply-To", m.messageId);
            headers.addProperty("References", m.messageId);
        }
        reply.add("internetMessageHeaders", headers);
        JsonObject result = new JsonObject();
        result.add("message", reply);
        return result;
    }

    private static void addRecipient(JsonArray list, Addr addr, Set<String> seen) {
        if (addr == null || addr.address == null || !seen.add(addr.address.toLowerCase(Locale.ROOT))) {
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("email", addr.address);
        o.addProperty("name", addr.alias == null ? "" : addr.alias);
        list.add(o);
    }

    // ---------------------------------------------------------------- calendar

    /**
     * Reads an iCalendar text (RFC 5545: unfolded lines, NAME;PARAMS:VALUE) into the calendar
     * item the client reads: the method and, per VEVENT, subject, place, text, organizer,
     * attendees with their answers, and the start and end (UTC, local or all-day dates).
     */
    static JsonElement parseIcs(String ics) {
        if (ics == null || !ics.contains("BEGIN:VCALENDAR")) {
            throw new Failure(200, MailStandInServer.CODE_BAD_REQUEST, "not an iCalendar text");
        }
        JsonObject calendar = new JsonObject();
        JsonArray events = new JsonArray();
        JsonObject event = null;
        JsonArray attendees = null;
        for (String line : ics.replace("\r\n", "\n").replaceAll("\n[ \t]", "").split("\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String[] head = line.substring(0, colon).split(";");
            String name = head[0].toUpperCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            // Only a lowercase \n becomes a line break here, whereas RFC 5545 also allows TEXT
            // values to write it as \N, which this stub leaves as it is.
            String text = value.replace("\\n", "\n").replace("\\,", ",").replace("\\;", ";").replace("\\\\", "\\");
            if (name.equals("METHOD")) {
                calendar.addProperty("method", value);
            } else if (name.equals("BEGIN") && value.equals("VEVENT")) {
                event = new JsonObject();
                attendees = new JsonArray();
                event.add("attendeeList", attendees);
            } else if (name.equals("END") && value.equals("VEVENT") && event != null) {
                events.add(event);
                event = null;
            } else if (event != null) {
                switch (name) {
                    case "SUMMARY": event.addProperty("subject", text); break;
                    case "LOCATION": event.addProperty("location", text); break;
                    case "DESCRIPTION": event.addProperty("body", text); break;
                    case "UID": calendar.addProperty("itemId", value); break;
                    // The parameters of DTSTART and DTEND are never read, so a TZID parameter
                    // names no zone and its local time is taken as UTC, unlike RFC 5545, which
                    // reads such a time in the named zone.
                    case "DTSTART":
                        event.addProperty("startTime", icsTime(value));
                        event.addProperty("allDayEvent", value.length() == 8);
                        break;
                    case "DTEND": event.addProperty("endTime", icsTime(value)); break;
                    case "ORGANIZER":
                        event.addProperty("organizerEmail", mailto(value));
                        event.addProperty("organizerName", param(head, "CN"));
                        break;
                    case "ATTENDEE": {
                        JsonObject attendee = new JsonObject();
                        attendee.addProperty("address", mailto(value));
                        attendee.addProperty("alias", param(head, "CN"));
                        attendee.addProperty("role", param(head, "ROLE"));
                        attendee.addProperty("status", param(head, "PARTSTAT"));
                        attendee.addProperty("rsvp", "TRUE".equalsIgnoreCase(param(head, "RSVP")));
                        attendees.add(attendee);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        if (events.size() == 0) {
            throw new Failure(200, MailStandInServer.CODE_BAD_REQUEST, "no event in the iCalendar text");
        }
        calendar.add("event", events);
        JsonObject result = new JsonObject();
        result.add("calendar", calendar);
        return result;
    }

    private static String mailto(String value) {
        return value.regionMatches(true, 0, "mailto:", 0, 7) ? value.substring(7) : value;
    }

    private static String param(String[] head, String name) {
        for (int i = 1; i < head.length; i++) {
            if (head[i].regionMatches(true, 0, name + "=", 0, name.length() + 1)) {
                return head[i].substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    /** 20261201T090000Z (UTC), 20261201T090000 (taken as UTC) or 20261201 (all day) to ms. */
    private static long icsTime(String value) {
        java.time.format.DateTimeFormatter day = java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd");
        if (value.length() == 8) {
            return java.time.LocalDate.parse(value, day).atStartOfDay(java.time.ZoneOffset.UTC).toInstant()
                    .toEpochMilli();
        }
        String plain = value.endsWith("Z") ? value.substring(0, value.length() - 1) : value;
        return java.time.LocalDateTime.parse(plain, java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss"))
                .toInstant(java.time.ZoneOffset.UTC).toEpochMilli();
    }
}

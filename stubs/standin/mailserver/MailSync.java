package standin.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.mailserver.MailStore.Account;
import standin.mailserver.MailStore.Addr;
import standin.mailserver.MailStore.Attachment;
import standin.mailserver.MailStore.Change;
import standin.mailserver.MailStore.Folder;
import standin.mailserver.MailStore.Mail;
import standin.mailserver.MailStore.Tag;

import static standin.mailserver.MailStore.str;

/**
 * STAND-IN part of the stand-in mail server ({@link MailStandInServer}): the mail calls computed
 * from the {@link MailStore}. Sync keys are versions of the account's change log: key "0" (or a
 * key this server never gave, then with forceFullSync) gives the newest window of a folder, a
 * given key the changes after it, a window at a time (more=true and the key of the last change
 * sent when more are waiting); oldestItemId pages to older mails. Updates apply the client's item
 * actions (1 send or new draft, 2 draft change, 3 delete, 4 move, 5 read, 6 flag, 11/12 tags)
 * and log each change, so the next sync of every folder concerned reports it. A send with a
 * future timingSend waits in the account's outbox until the server's clock reaches it.
 */
final class MailSync {

    static final String TAGS_FOLDER = "tags";
    private static final int DEFAULT_WINDOW = 20;

    private MailSync() {
    }

    /** An item of an update that cannot be applied. */
    private static final class ItemError extends RuntimeException {
        final int code;

        ItemError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static long key(String syncKey) {
        try {
            return syncKey == null ? 0 : Long.parseLong(syncKey.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The change-log action of an entry in a window that starts after {@code key} (or a full window). */
    private static int action(boolean deleted, long addedAt, boolean full, long key) {
        return deleted ? MailStore.REMOVED : full || addedAt > key ? MailStore.ADDED : MailStore.CHANGED;
    }

    // ---------------------------------------------------------------- folders

    static JsonObject folders(MailStore store, Account a, String syncKey) {
        long key = key(syncKey);
        boolean full = key <= 0 || key > a.version;
        JsonArray folders = new JsonArray();
        for (Folder f : a.folders.values()) {
            if (full ? f.deleted : f.changedAt <= key) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("action", action(f.deleted, f.addedAt, full, key));
            o.addProperty("folderId", f.id);
            o.addProperty("parentId", f.parentId);
            o.addProperty("name", f.name);
            o.addProperty("type", f.type);
            o.addProperty("order", f.order);
            int unread = 0;
            for (Mail m : a.mails.values()) {
                if (f.id.equals(m.folderId) && !m.read) {
                    unread++;
                }
            }
            o.addProperty("unread", unread);
            folders.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("syncKey", String.valueOf(a.version));
        data.addProperty("syncType", full ? 0 : 1);
        data.add("folders", folders);
        return data;
    }

    // ---------------------------------------------------------------- items

    static JsonObject items(MailStore store, Account a, JsonObject request) {
        JsonArray folders = new JsonArray();
        for (JsonElement e : MailStore.array(request, "folders")) {
            JsonObject r = e.getAsJsonObject();
            folders.add(TAGS_FOLDER.equals(str(r, "folderId")) ? syncTags(a, r)
                    : ContactBook.FOLDERS.contains(str(r, "folderId")) ? store.contacts.sync(a, r)
                    : CalendarBook.FOLDER.equals(str(r, "folderId")) ? store.calendar.sync(a, r) : syncFolder(a, r));
        }
        JsonObject data = new JsonObject();
        data.add("folders", folders);
        return data;
    }

    private static int window(JsonObject r) {
        int window = r.has("windowSize") ? r.get("windowSize").getAsInt() : 0;
        return window <= 0 ? DEFAULT_WINDOW : window;
    }

    private static JsonObject syncFolder(Account a, JsonObject r) {
        String folderId = str(r, "folderId");
        String syncKey = str(r, "syncKey");
        String oldest = str(r, "oldestItemId");
        int window = window(r);
        int summarySize = r.has("summarySize") ? r.get("summarySize").getAsInt() : 0;
        JsonObject out = new JsonObject();
        out.addProperty("folderId", folderId);
        out.addProperty("folderType", r.has("folderType") ? r.get("folderType").getAsInt() : 0);
        JsonArray items = new JsonArray();
        out.add("items", items);
        Folder folder = folderId == null ? null : a.folders.get(folderId);
        if (folder == null || folder.deleted) {
            out.addProperty("syncKey", String.valueOf(a.version));
            out.addProperty("more", false);
            return out;
        }
        List<Mail> mails = MailStore.mailsOf(a, folderId);
        long key = key(syncKey);
        if (oldest != null && !oldest.isEmpty()) {
            // older mails than the oldest one the client holds
            int start = 0;
            for (int i = 0; i < mails.size(); i++) {
                if (mails.get(i).id.equals(oldest)) {
                    start = i + 1;
                }
            }
            List<Mail> page = mails.subList(Math.min(start, mails.size()), Math.min(start + window, mails.size()));
            for (Mail m : page) {
                items.add(item(m, MailStore.ADDED, summarySize));
            }
            out.addProperty("syncKey", syncKey == null ? "0" : syncKey);
            out.addProperty("more", start + window < mails.size());
            out.addProperty("oldestItemId", page.isEmpty() ? oldest : page.get(page.size() - 1).id);
        } else if (key <= 0 || key > a.version) {
            List<Mail> page = mails.subList(0, Math.min(window, mails.size()));
            for (Mail m : page) {
                items.add(item(m, MailStore.ADDED, summarySize));
            }
            out.addProperty("syncKey", String.valueOf(a.version));
            out.addProperty("more", mails.size() > window);
            out.addProperty("forceFullSync", key < 0 || key > a.version);
            if (!page.isEmpty()) {
                out.addProperty("oldestItemId", page.get(page.size() - 1).id);
            }
        } else {
            // changes after the key, each item once (in the order of its latest change)
            Map<String, Long> latest = new HashMap<>();
            Map<String, Set<Integer>> kinds = new HashMap<>();
            for (Change c : a.changes) {
                if (c.version > key && folderId.equals(c.folderId)) {
                    latest.put(c.itemId, c.version);
                    kinds.computeIfAbsent(c.itemId, k -> new LinkedHashSet<>()).add(c.kind);
                }
            }
            List<String> changed = new ArrayList<>(latest.keySet());
            changed.sort((x, y) -> Long.compare(latest.get(x), latest.get(y)));
            boolean more = changed.size() > window;
            List<String> page = changed.subList(0, Math.min(window, changed.size()));
            for (String id : page) {
                Mail m = a.mails.get(id);
                if (m == null || !folderId.equals(m.folderId)) {
                    JsonObject gone = new JsonObject();
                    gone.addProperty("action", MailStore.REMOVED);
                    gone.addProperty("itemId", id);
                    items.add(gone);
                    continue;
                }
                Set<Integer> k = kinds.get(id);
                int action = k.contains(MailStore.ADDED) ? MailStore.ADDED
                        : k.size() == 1 && k.contains(MailStore.READ) ? MailStore.READ
                        : k.size() == 1 && k.contains(MailStore.FLAG) ? MailStore.FLAG : MailStore.CHANGED;
                items.add(item(m, action, summarySize));
            }
            out.addProperty("syncKey", String.valueOf(more ? latest.get(page.get(page.size() - 1)) : a.version));
            out.addProperty("more", more);
        }
        return out;
    }

    private static JsonObject item(Mail m, int action, int summarySize) {
        JsonObject o = MailStore.mailJson(m, false, summarySize);
        o.addProperty("action", action);
        return o;
    }

    private static JsonObject syncTags(Account a, JsonObject r) {
        long key = key(str(r, "syncKey"));
        boolean full = key <= 0 || key > a.version;
        JsonArray items = new JsonArray();
        for (Tag t : a.tags.values()) {
            if (full ? t.deleted : t.changedAt <= key) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("action", action(t.deleted, t.addedAt, full, key));
            o.addProperty("itemId", t.id);
            o.addProperty("id", t.id);
            o.addProperty("name", t.name);
            o.addProperty("color", t.color);
            int total = 0, unread = 0;
            for (Mail m : a.mails.values()) {
                if (m.tags.contains(t.id)) {
                    total++;
                    unread += m.read ? 0 : 1;
                }
            }
            o.addProperty("mailTotal", total);
            o.addProperty("mailUnread", unread);
            items.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("folderId", TAGS_FOLDER);
        out.addProperty("syncKey", String.valueOf(a.version));
        out.addProperty("more", false);
        out.addProperty("forceFullSync", key < 0 || key > a.version);
        out.add("items", items);
        return out;
    }

    // ---------------------------------------------------------------- update

    static JsonObject update(MailStore store, Account a, JsonObject request, long now) {
        JsonArray results = new JsonArray();
        for (JsonElement e : MailStore.array(request, "mails")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject result = new JsonObject();
            String itemId = str(m, "itemId");
            result.addProperty("itemId", itemId);
            if (m.has("clientId")) {
                result.addProperty("clientId", str(m, "clientId"));
            }
            try {
                int action = m.has("action") ? m.get("action").getAsInt() : 0;
                switch (action) {
                    case 1:
                        Mail made = str(m, "folderId") == null || str(m, "folderId").isEmpty()
                                ? send(store, a, m, now) : saveDraft(store, a, null, m, now);
                        describe(result, made);
                        break;
                    case 2:
                        describe(result, saveDraft(store, a, existing(a, itemId), m, now));
                        break;
                    case 3:
                        Mail gone = existing(a, itemId);
                        a.mails.remove(gone.id);
                        store.changed(a, gone.folderId, gone.id, MailStore.REMOVED);
                        break;
                    case 4:
                        move(store, a, existing(a, itemId), str(m, "folderId"));
                        break;
                    case 5:
                        Mail read = existing(a, itemId);
                        read.read = !m.has("read") || m.get("read").isJsonNull() || m.get("read").getAsBoolean();
                        store.changed(a, read.folderId, read.id, MailStore.READ);
                        break;
                    case 6:
                        Mail flagged = existing(a, itemId);
                        JsonArray flags = m.has("flagList") && m.get("flagList").isJsonArray()
                                ? m.getAsJsonArray("flagList") : new JsonArray();
                        boolean star = flags.size() > 0 && !flags.get(0).isJsonNull() && flags.get(0).getAsInt() == 1;
                        if (star) {
                            flagged.tags.add(MailStore.STAR_TAG);
                        } else {
                            flagged.tags.remove(MailStore.STAR_TAG);
                        }
                        store.changed(a, flagged.folderId, flagged.id, MailStore.FLAG);
                        break;
                    case 11:
                    case 12:
                        Mail tagged = existing(a, itemId);
                        for (JsonElement tag : MailStore.array(m, "tags")) {
                            String id = tag.getAsString();
                            if (action == 11 && !id.equals("0")) {
                                tagged.tags.add(id);
                            } else {
                                tagged.tags.remove(id);
                            }
                        }
                        store.changed(a, tagged.folderId, tagged.id,
                                onlyStar(m) ? MailStore.FLAG : MailStore.CHANGED);
                        break;
                    default:
                        throw new ItemError(400, "unknown action " + action);
                }
                result.addProperty("resultCode", 200);
            } catch (ItemError error) {
                result.addProperty("resultCode", MailStandInServer.ITEM_FAILED);
                result.addProperty("errorCode", error.code);
                result.addProperty("errorMsg", error.getMessage());
            }
            results.add(result);
        }
        JsonObject data = new JsonObject();
        data.add("mails", results);
        return data;
    }

    private static boolean onlyStar(JsonObject m) {
        for (JsonElement tag : MailStore.array(m, "tags")) {
            String id = tag.getAsString();
            if (!id.equals(MailStore.STAR_TAG) && !id.equals("0")) {
                return false;
            }
        }
        return true;
    }

    private static void describe(JsonObject result, Mail mail) {
        result.addProperty("itemId", mail.id);
        result.addProperty("messageId", mail.messageId);
        JsonArray attachments = new JsonArray();
        for (Attachment at : mail.attachments) {
            attachments.add(MailStore.attachmentJson(at));
        }
        result.add("attachList", attachments);
    }

    private static Mail existing(Account a, String itemId) {
        Mail m = itemId == null ? null : a.mails.get(itemId);
        if (m == null) {
            throw new ItemError(404, "no mail " + itemId);
        }
        return m;
    }

    private static Folder folderOfType(Account a, int type) {
        for (Folder f : a.folders.values()) {
            if (f.type == type && !f.deleted) {
                return f;
            }
        }
        throw new ItemError(404, "no folder of type " + type);
    }

    private static void move(MailStore store, Account a, Mail m, String folderId) {
        Folder target = folderId == null ? null : a.folders.get(folderId);
        if (target == null || target.deleted) {
            throw new ItemError(404, "no folder " + folderId);
        }
        if (!target.id.equals(m.folderId)) {
            store.changed(a, m.folderId, m.id, MailStore.REMOVED);
            m.folderId = target.id;
            store.changed(a, m.folderId, m.id, MailStore.ADDED);
        }
    }

    /** Fills a mail from the client's Mail JSON: recipients, subject, body, attachments. */
    private static void compose(MailStore store, Account a, Mail mail, JsonObject m, long now) {
        mail.subject = str(m, "subject") == null ? "" : str(m, "subject");
        mail.to = MailStore.addrs(m.get("to"));
        mail.cc = MailStore.addrs(m.get("cc"));
        mail.bcc = MailStore.addrs(m.get("bcc"));
        mail.replyTo = MailStore.addrs(m.get("replyTo"));
        Addr from = MailStore.addr(m.get("from"));
        mail.from = new Addr(from != null && a.aliases.contains(from.address) ? from.address : a.email, from != null && from.alias != null && !from.alias.isEmpty() ? from.alias
                : a.nickname);
        mail.date = now;
        mail.read = true;
        if (m.has("priority")) {
            mail.priority = m.get("priority").getAsInt();
        }
        mail.clientId = str(m, "clientId");
        Mail source = str(m, "referItemId") == null ? null : a.mails.get(str(m, "referItemId"));
        String body = str(m, "bodyHTML") == null ? "" : str(m, "bodyHTML");
        if (source != null && m.has("autoQuote") && !m.get("autoQuote").isJsonNull() && m.get("autoQuote").getAsBoolean()) {
            body = body + "<br><blockquote>" + source.bodyHtml + "</blockquote>";
        }
        mail.bodyHtml = body;
        List<Attachment> kept = new ArrayList<>();
        for (String list : new String[]{"attachList", "resourceList"}) {
            for (JsonElement e : MailStore.array(m, list)) {
                JsonObject at = e.getAsJsonObject();
                kept.add(attachmentOf(store, new Mail[]{mail, source, draftOf(a, m)}, at));
            }
        }
        mail.attachments.clear();
        mail.attachments.addAll(kept);
        if (str(m, "messageId") != null && !str(m, "messageId").isEmpty()) {
            // the client matches the server's copy to its own by this id
            mail.messageId = str(m, "messageId");
        } else if (mail.messageId == null) {
            mail.messageId = "<" + mail.id + "@standin>";
        }
        if (mail.sessionId == null) {
            mail.sessionId = source != null ? source.sessionId : mail.id;
        }
    }

    /** The draft an update names by itemId, if it is one. */
    private static Mail draftOf(Account a, JsonObject m) {
        Mail draft = str(m, "itemId") == null ? null : a.mails.get(str(m, "itemId"));
        Folder folder = draft == null ? null : a.folders.get(draft.folderId);
        return folder != null && folder.type == MailStore.TYPE_DRAFT ? draft : null;
    }

    /** An attachment of the new mail: an upload (tempLocation) or one of the given mails' own. */
    private static Attachment attachmentOf(MailStore store, Mail[] owners, JsonObject at) {
        String name = str(at, "name");
        String location = str(at, "tempLocation");
        if (location != null && store.uploads.containsKey(location)) {
            Attachment upload = store.uploads.get(location);
            Attachment made = new Attachment(store.newId("a"), name != null ? name : upload.name,
                    str(at, "contentType") != null ? str(at, "contentType") : upload.contentType, upload.data);
            made.contentId = str(at, "contentId");
            return made;
        }
        String id = str(at, "id");
        for (Mail from : owners) {
            if (from != null && id != null) {
                for (Attachment old : from.attachments) {
                    if (id.equals(old.id)) {
                        return old;
                    }
                }
            }
        }
        throw new ItemError(404, "attachment " + (name != null ? name : id) + " was not uploaded");
    }

    private static Mail saveDraft(MailStore store, Account a, Mail draft, JsonObject m, long now) {
        Folder folder = str(m, "folderId") != null && a.folders.containsKey(str(m, "folderId"))
                ? a.folders.get(str(m, "folderId")) : folderOfType(a, MailStore.TYPE_DRAFT);
        boolean added = draft == null;
        if (added) {
            draft = new Mail(store.newId("m"));
            a.mails.put(draft.id, draft);
        } else if (!draft.folderId.equals(folder.id)) {
            store.changed(a, draft.folderId, draft.id, MailStore.REMOVED);
            added = true;
        }
        draft.folderId = folder.id;
        compose(store, a, draft, m, now);
        store.changed(a, draft.folderId, draft.id, added ? MailStore.ADDED : MailStore.CHANGED);
        return draft;
    }

    private static Mail send(MailStore store, Account a, JsonObject m, long now) {
        Folder sentFolder = folderOfType(a, MailStore.TYPE_SENT);
        Mail sent = new Mail(store.newId("m"));
        compose(store, a, sent, m, now);
        if (sent.to.isEmpty() && sent.cc.isEmpty() && sent.bcc.isEmpty()) {
            throw new ItemError(400, "the mail has no recipient");
        }
        sent.folderId = sentFolder.id;
        // the draft it was written as is gone once it is sent
        Mail draft = draftOf(a, m);
        if (draft != null) {
            a.mails.remove(draft.id);
            store.changed(a, draft.folderId, draft.id, MailStore.REMOVED);
        }
        Mail source = str(m, "referItemId") == null ? null : a.mails.get(str(m, "referItemId"));
        int referType = m.has("referType") ? m.get("referType").getAsInt() : 0;
        if (source != null && (referType == 2 || referType == 3)) {
            if (referType == 2) {
                source.replied = true;
            } else {
                source.forwarded = true;
            }
            store.changed(a, source.folderId, source.id, MailStore.CHANGED);
        }
        // a timed mail ("yyyy/MM/dd HH:mm:ss Z") waits in the account's outbox until its time (deliverDue)
        java.util.Date at = str(m, "timingSend") == null ? null
                : new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z").parse(str(m, "timingSend"), new java.text.ParsePosition(0));
        if (at != null && at.getTime() > now) {
            sent.date = at.getTime();
            a.outbox.add(sent);
        } else {
            deliver(store, a, sent, now);
        }
        return sent;
    }

    /** Sends the outbox mails whose time the server's clock has reached. */
    static void deliverDue(MailStore store, long now) {
        for (Account a : store.accounts.values()) {
            for (java.util.Iterator<Mail> it = a.outbox.iterator(); it.hasNext(); ) {
                Mail due = it.next();
                if (due.date <= now) {
                    it.remove();
                    deliver(store, a, due, now);
                }
            }
        }
    }

    /** Files the sent mail in the sender's Sent folder and delivers it to the recipients this server holds. */
    private static void deliver(MailStore store, Account a, Mail sent, long now) {
        sent.date = now;
        a.mails.put(sent.id, sent);
        store.changed(a, sent.folderId, sent.id, MailStore.ADDED);
        Set<String> delivered = new LinkedHashSet<>();
        List<Addr> recipients = new ArrayList<>(sent.to);
        recipients.addAll(sent.cc);
        recipients.addAll(sent.bcc);
        for (Addr to : recipients) {
            Account target = store.findAccount(to.address);
            if (target == null || !delivered.add(target.email.toLowerCase(Locale.ROOT))) {
                continue;
            }
            Mail copy = new Mail(store.newId("m"));
            copy.folderId = folderOfType(target, MailStore.TYPE_INBOX).id;
            copy.subject = sent.subject;
            copy.from = sent.from;
            copy.to = sent.to;
            copy.cc = sent.cc;
            copy.replyTo = sent.replyTo;
            copy.date = now;
            copy.read = false;
            copy.priority = sent.priority;
            copy.bodyHtml = sent.bodyHtml;
            copy.messageId = sent.messageId;
            copy.sessionId = sent.sessionId;
            for (Attachment at : sent.attachments) {
                copy.attachments.add(new Attachment(store.newId("a"), at.name, at.contentType, at.data));
            }
            target.mails.put(copy.id, copy);
            store.changed(target, copy.folderId, copy.id, MailStore.ADDED);
        }
    }

    // ---------------------------------------------------------------- detail, search, files

    static JsonObject detail(Account a, JsonObject request) {
        String itemId = str(request, "itemId");
        String messageId = str(request, "messageId");
        Mail found = itemId == null ? null : a.mails.get(itemId);
        if (found == null && messageId != null) {
            for (Mail m : a.mails.values()) {
                if (messageId.equals(m.messageId)) {
                    found = m;
                }
            }
        }
        if (found == null) {
            throw new MailStandInServer.Failure(200, MailStandInServer.CODE_NOT_FOUND, "no mail " + itemId);
        }
        return MailStore.mailJson(found, true, 0);
    }

    static JsonObject search(Account a, JsonObject request) {
        String keyword = str(request, "keyword");
        String needle = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        JsonObject extend = request.has("extend") && request.get("extend").isJsonObject()
                ? request.getAsJsonObject("extend") : new JsonObject();
        String tag = str(request, "tag") != null ? str(request, "tag") : str(extend, "tag");
        // the filters of the filtered and the tag searches (extend): folder, read state,
        // attachments (mailFilterType 6: the keyword is looked for in attachment names), a contact
        // the mail went from or to, and a time window (ms)
        String folderId = str(extend, "folderId");
        Boolean read = extend.has("read") ? extend.get("read").getAsBoolean() : null;
        boolean attachments = (extend.has("hasAttach") && extend.get("hasAttach").getAsBoolean())
                || (extend.has("mailFilterType") && extend.get("mailFilterType").getAsInt() == 6);
        boolean inNames = extend.has("mailFilterType") && extend.get("mailFilterType").getAsInt() == 6;
        String contact = str(extend, "withContactEmail");
        long from = extend.has("startTime") ? extend.get("startTime").getAsLong() : 0;
        long to = extend.has("endTime") ? extend.get("endTime").getAsLong() : 0;
        List<Mail> hits = new ArrayList<>();
        for (Mail m : a.mails.values()) {
            if ((tag != null && !m.tags.contains(tag)) || (folderId != null && !folderId.equals(m.folderId))
                    || (read != null && m.read != read) || (attachments && m.attachments.isEmpty())
                    || (contact != null && !involves(m, contact)) || (from > 0 && m.date < from)
                    || (to > 0 && m.date > to)) {
                continue;
            }
            if (needle.isEmpty() || (inNames ? inAttachmentNames(m, needle) : matches(m, needle))) {
                hits.add(m);
            }
        }
        hits.sort(MailStore.NEWEST_FIRST);
        int offset = request.has("offset") ? Math.max(0, request.get("offset").getAsInt()) : 0;
        int length = request.has("length") && request.get("length").getAsInt() > 0
                ? request.get("length").getAsInt() : DEFAULT_WINDOW;
        JsonArray list = new JsonArray();
        for (Mail m : hits.subList(Math.min(offset, hits.size()), Math.min(offset + length, hits.size()))) {
            list.add(MailStore.mailJson(m, false, 0));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", hits.size());
        data.add("mailList", list);
        return data;
    }

    private static boolean involves(Mail m, String email) {
        List<Addr> people = new ArrayList<>(m.to);
        people.addAll(m.cc);
        if (m.from != null) {
            people.add(m.from);
        }
        for (Addr p : people) {
            if (email.equalsIgnoreCase(p.address)) {
                return true;
            }
        }
        return false;
    }

    private static boolean inAttachmentNames(Mail m, String needle) {
        for (Attachment at : m.attachments) {
            if (at.name.toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(Mail m, String needle) {
        StringBuilder text = new StringBuilder(m.subject).append(' ').append(MailStore.plainText(m.bodyHtml));
        List<Addr> people = new ArrayList<>(m.to);
        people.addAll(m.cc);
        if (m.from != null) {
            people.add(m.from);
        }
        for (Addr p : people) {
            text.append(' ').append(p.address).append(' ').append(p.alias == null ? "" : p.alias);
        }
        for (Attachment at : m.attachments) {
            text.append(' ').append(at.name);
        }
        return text.toString().toLowerCase(Locale.ROOT).contains(needle);
    }

    static Attachment attachment(Account a, String mailId, String fileId) {
        Mail m = mailId == null ? null : a.mails.get(mailId);
        if (m != null && fileId != null) {
            for (Attachment at : m.attachments) {
                if (fileId.equals(at.id) || fileId.equals(at.contentId)) {
                    return at;
                }
            }
        }
        return null;
    }

    /**
     * Read status of sent mails: how many recipients it went to, and how many have not read it
     * (a recipient this server does not hold counts as not read).
     */
    static JsonArray readStatus(MailStore store, Account a, JsonObject request) {
        JsonArray out = new JsonArray();
        for (JsonElement id : MailStore.array(request, "mailIds")) {
            Mail m = a.mails.get(id.getAsString());
            if (m == null) {
                continue;
            }
            Set<String> recipients = new LinkedHashSet<>();
            for (List<Addr> list : List.of(m.to, m.cc, m.bcc)) {
                for (Addr r : list) {
                    recipients.add(r.address.toLowerCase(Locale.ROOT));
                }
            }
            int unread = 0;
            for (String r : recipients) {
                Account target = store.findAccount(r);
                boolean read = false;
                if (target != null) {
                    for (Mail copy : target.mails.values()) {
                        read |= copy != m && m.messageId.equals(copy.messageId) && copy.read;
                    }
                }
                unread += read ? 0 : 1;
            }
            JsonObject o = new JsonObject();
            o.addProperty("itemId", m.id);
            o.addProperty("toCount", recipients.size());
            o.addProperty("unreadCount", unread);
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- tags

    static JsonObject addTag(MailStore store, Account a, JsonObject request) {
        String name = str(request, "name");
        if (name == null || name.isEmpty()) {
            throw new MailStandInServer.Failure(200, MailStandInServer.CODE_BAD_REQUEST, "a tag needs a name");
        }
        for (Tag t : a.tags.values()) {
            if (!t.deleted && t.name.equals(name)) {
                throw new MailStandInServer.Failure(200, "2003", "a tag named " + name + " exists");
            }
        }
        Tag tag = store.addTag(a.email, null, name, str(request, "color"));
        JsonObject data = new JsonObject();
        data.addProperty("id", tag.id);
        data.addProperty("color", tag.color);
        return data;
    }

    static JsonElement updateTag(MailStore store, Account a, JsonObject request) {
        Tag tag = tag(a, str(request, "id"));
        if (str(request, "name") != null) {
            tag.name = str(request, "name");
        }
        if (str(request, "color") != null) {
            tag.color = str(request, "color");
        }
        tag.changedAt = a.bump();
        return null;
    }

    static JsonElement removeTag(MailStore store, Account a, JsonObject request) {
        Tag tag = tag(a, str(request, "id"));
        tag.deleted = true;
        tag.changedAt = a.bump();
        for (Mail m : a.mails.values()) {
            if (m.tags.remove(tag.id)) {
                store.changed(a, m.folderId, m.id, MailStore.CHANGED);
            }
        }
        return null;
    }

    private static Tag tag(Account a, String id) {
        Tag tag = id == null ? null : a.tags.get(id);
        if (tag == null || tag.deleted) {
            throw new MailStandInServer.Failure(200, MailStandInServer.CODE_NOT_FOUND, "no tag " + id);
        }
        return tag;
    }
}

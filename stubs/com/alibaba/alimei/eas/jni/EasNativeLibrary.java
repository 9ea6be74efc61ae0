package com.alibaba.alimei.eas.jni;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.model2.EasAddress;
import app.model2.EasAttachment;

/**
 * Stand-in for the native EAS (Exchange ActiveSync) library behind AliEasSDK.CppProxy, which is
 * not in the tree and can't be had. It is not an Exchange client: it keeps one in-memory Exchange
 * mailbox per account (the five default folders: Inbox, Drafts, Deleted Items, Sent Items,
 * Outbox, with the folder types of the protocol) and answers the folder and mail services through
 * the callbacks the code hands in, on the caller's thread. A mail sent or put in the Outbox lands
 * in Sent Items and in the Inbox of each recipient (every address has a mailbox here). Sync keys
 * are change counters: "0" asks for everything, a returned key for the changes after it.
 */
public final class EasNativeLibrary {

    static final String INBOX = "1";
    static final String DRAFTS = "2";
    static final String DELETED = "3";
    static final String SENT = "4";
    static final String OUTBOX = "5";

    private static final Map<String, Account> ACCOUNTS = new HashMap<>();
    /** Attachment bytes by attachment id, kept when a mail with attachments is sent or saved. */
    private static final Map<String, byte[]> ATTACHMENTS = new HashMap<>();
    private static final Gson GSON = new Gson();
    private static long sNextId = 1;

    private EasNativeLibrary() {
    }

    public static synchronized EasRpcFolderService getFolderService(String account, boolean needSync) {
        return account(account).folderService;
    }

    public static synchronized EasRpcMailService getMailService(String account, boolean needSync) {
        return account(account).mailService;
    }

    private static Account account(String name) {
        String key = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        Account account = ACCOUNTS.get(key);
        if (account == null) {
            account = new Account();
            ACCOUNTS.put(key, account);
        }
        return account;
    }

    private static final class Item {
        String folder;
        EasMail mail;
        long version;
        boolean deleted;
    }

    private static final class Account {
        final Map<String, String> folders = new LinkedHashMap<>();
        final Map<String, Integer> folderTypes = new HashMap<>();
        final Map<String, Item> items = new LinkedHashMap<>();
        long version = 1;

        final EasRpcFolderService folderService = new EasRpcFolderService() {
            @Override
            public void syncFolder(String syncKey, EasRpcSyncFolderCallback callback) {
                String json;
                synchronized (EasNativeLibrary.class) {
                    JsonArray added = new JsonArray();
                    // The folders never change, so only the first sync ("0") lists them.
                    if (syncKey == null || "0".equals(syncKey)) {
                        for (Map.Entry<String, String> folder : folders.entrySet()) {
                            JsonObject o = new JsonObject();
                            o.addProperty("serverId", folder.getKey());
                            o.addProperty("parentId", "0");
                            o.addProperty("displayName", folder.getValue());
                            o.addProperty("type", folderTypes.get(folder.getKey()));
                            added.add(o);
                        }
                    }
                    JsonObject result = new JsonObject();
                    result.add("added", added);
                    json = result.toString();
                }
                if (callback != null) {
                    callback.onJsonResponse("1", json);
                    callback.onResult(Boolean.TRUE);
                }
            }
        };

        final EasRpcMailService mailService = new EasRpcMailService() {
            @Override
            public void deleteMail(String syncKey, String folder, String serverId, boolean deleteit, EasRpcDeleteMailCallback callback) {
                synchronized (EasNativeLibrary.class) {
                    Item item = find(folder, serverId);
                    if (item != null) {
                        if (deleteit || DELETED.equals(item.folder)) {
                            item.deleted = true;
                            touch(item);
                        } else {
                            move(item, DELETED);
                        }
                    }
                }
            }

            @Override
            public void fetchMailDetail(String syncKey, String folder, String serverId, EasRpcMailDetailCallback callback) {
                String json;
                synchronized (EasNativeLibrary.class) {
                    Item item = find(folder, serverId);
                    json = item == null ? null : GSON.toJson(item.mail);
                }
                if (callback == null) {
                    return;
                }
                if (json == null) {
                    callback.onTempFailed(0, 404, "no mail " + serverId + " in folder " + folder);
                } else {
                    callback.onSuccess(0, json);
                }
            }

            @Override
            public void fetchMailDetailV2(String syncKey, String folder, String serverId, long size, EasRpcMailDetailCallbackV2 callback) {
                boolean found;
                synchronized (EasNativeLibrary.class) {
                    found = find(folder, serverId) != null;
                }
                if (callback != null) {
                    callback.onResult(null, found, found ? 0 : 404, size, found ? size : 0, null,
                            found ? null : "no mail " + serverId + " in folder " + folder);
                }
            }

            @Override
            public void downloadAttachment(String attachmentId, String path, long size, EasRpcSyncBoolProgressCallback callback) {
                byte[] data;
                synchronized (EasNativeLibrary.class) {
                    data = attachmentId == null ? null : ATTACHMENTS.get(attachmentId);
                }
                boolean written = false;
                if (data != null && path != null) {
                    try {
                        File file = new File(path);
                        if (file.getParentFile() != null) {
                            file.getParentFile().mkdirs();
                        }
                        Files.write(file.toPath(), data);
                        written = true;
                    } catch (IOException e) {
                        written = false;
                    }
                }
                if (callback != null) {
                    long length = data == null ? 0 : data.length;
                    callback.onResult(null, written, written ? 0 : 404, length, written ? length : 0, "0");
                }
            }

            @Override
            public void downloadAttachmentV2(String attachmentId, String path, long size, EasRpcSyncBoolProgressCallback callback) {
                downloadAttachment(attachmentId, path, size, callback);
            }

            @Override
            public void moveMail(String serverId, String folder, String targetFolder, EasRpcMoveMailCallback callback) {
                synchronized (EasNativeLibrary.class) {
                    Item item = find(folder, serverId);
                    if (item != null && folders.containsKey(targetFolder)) {
                        move(item, targetFolder);
                    }
                }
            }

            @Override
            public void respondToMeeting(String folder, String serverId, String meetingUid, EasMailCalendar calendar,
                                         EasMeetingResponse response, EasRpcSyncStringCallback callback) {
                String answerId = null;
                synchronized (EasNativeLibrary.class) {
                    Item item = find(folder, serverId);
                    EasAddress organizer = calendar == null ? null : calendar.organizer;
                    if (item != null && organizer != null && organizer.address != null) {
                        EasMail answer = new EasMail();
                        answer.from = calendar.from;
                        answer.to = new ArrayList<>();
                        answer.to.add(organizer);
                        answer.subject = response + ": " + item.mail.subject;
                        answer.timeStamp = System.currentTimeMillis();
                        answerId = send(Account.this, answer);
                    }
                }
                if (callback != null) {
                    callback.onJsonResponse(answerId, response == null ? null : response.name());
                }
            }

            @Override
            public void saveMail(EasMail easMail, String folder, EasRpcSyncStringCallback callback) {
                String serverId;
                synchronized (EasNativeLibrary.class) {
                    if (OUTBOX.equals(folder)) {
                        serverId = send(Account.this, easMail);
                    } else {
                        keepAttachments(easMail);
                        Item item = easMail.serverId == null ? null : items.get(easMail.serverId);
                        if (item == null) {
                            item = add(folders.containsKey(folder) ? folder : DRAFTS, easMail);
                        } else {
                            item.mail = easMail;
                            touch(item);
                        }
                        serverId = item.mail.serverId;
                    }
                }
                done(callback, serverId);
            }

            @Override
            public void sendMail(EasMail easMail, EasSendMailOptions options, EasRpcSyncStringCallback callback) {
                String serverId;
                synchronized (EasNativeLibrary.class) {
                    serverId = send(Account.this, easMail);
                }
                done(callback, serverId);
            }

            @Override
            public void setReadStatus(String syncKey, String folder, String serverId, boolean read, EasRpcMailReadStatusCallback callback) {
                synchronized (EasNativeLibrary.class) {
                    Item item = find(folder, serverId);
                    if (item != null) {
                        item.mail.read = read;
                        touch(item);
                    }
                }
            }

            @Override
            public void syncMails(String syncKey, String folder, boolean needUpdate, String window, EasRpcSyncMailCallback callback) {
                String newKey;
                String json;
                synchronized (EasNativeLibrary.class) {
                    long after = parseKey(syncKey);
                    int max = window == null ? Integer.MAX_VALUE : Math.max(1, (int) parseKey(window));
                    List<Item> due = new ArrayList<>();
                    for (Item item : items.values()) {
                        if (item.version > after && item.folder.equals(folder)) {
                            due.add(item);
                        }
                    }
                    due.sort((x, y) -> Long.compare(x.version, y.version));
                    JsonArray changed = new JsonArray();
                    JsonArray removed = new JsonArray();
                    long last = after;
                    for (Item item : due.subList(0, Math.min(max, due.size()))) {
                        // A mail deleted or moved out of this folder is reported as removed.
                        if (item.deleted) {
                            if (after > 0) {
                                removed.add(item.mail.serverId);
                            }
                        } else {
                            changed.add(GSON.toJsonTree(item.mail));
                        }
                        last = item.version;
                    }
                    JsonObject result = new JsonObject();
                    result.add("changed", changed);
                    result.add("removed", removed);
                    newKey = String.valueOf(last);
                    json = result.toString();
                }
                if (callback != null) {
                    callback.onJsonResponse(newKey, json);
                }
            }

            @Override
            public void syncMailsBefore(String syncKey, String folder, long timestamp, EasRpcSyncBoolProgressCallback callback) {
                // The mails themselves come through syncMails; this only reports the step done.
                if (callback != null) {
                    callback.onResult(null, true, 0, 0, 0, "0");
                }
            }

            @Override
            public void syncMailsSince(String syncKey, String folder, long timestamp, EasRpcSyncBoolProgressCallback callback) {
                if (callback != null) {
                    callback.onResult(null, true, 0, 0, 0, "0");
                }
            }

            @Override
            public void updateMailFlag(String syncKey, String folder, String serverId, boolean favorite, EasRpcMailFlagCallback callback) {
                synchronized (EasNativeLibrary.class) {
                    Item item = find(folder, serverId);
                    if (item != null) {
                        item.mail.favorite = favorite;
                        touch(item);
                    }
                }
            }
        };

        Account() {
            addFolder(INBOX, "Inbox", 2);
            addFolder(DRAFTS, "Drafts", 3);
            addFolder(DELETED, "Deleted Items", 4);
            addFolder(SENT, "Sent Items", 5);
            addFolder(OUTBOX, "Outbox", 6);
        }

        private void addFolder(String serverId, String name, int type) {
            folders.put(serverId, name);
            folderTypes.put(serverId, type);
        }

        Item find(String folder, String serverId) {
            Item item = serverId == null ? null : items.get(serverId);
            return item == null || item.deleted || (folder != null && !item.folder.equals(folder)) ? null : item;
        }

        Item add(String folder, EasMail mail) {
            Item item = new Item();
            item.folder = folder;
            item.mail = mail;
            mail.serverId = folder + ":" + (sNextId++);
            items.put(mail.serverId, item);
            touch(item);
            return item;
        }

        void move(Item item, String folder) {
            // A moved mail gets a new server id in its new folder, as on the server; the old id
            // stays behind as removed.
            Item gone = new Item();
            gone.folder = item.folder;
            gone.mail = item.mail;
            gone.deleted = true;
            items.put(item.mail.serverId, gone);
            touch(gone);
            EasMail copy = GSON.fromJson(GSON.toJson(item.mail), EasMail.class);
            add(folder, copy);
        }

        void touch(Item item) {
            item.version = ++version;
        }
    }

    /** Files a copy in the sender's Sent Items and one in the Inbox of every recipient. */
    private static String send(Account sender, EasMail mail) {
        keepAttachments(mail);
        if (mail.timeStamp == 0) {
            mail.timeStamp = System.currentTimeMillis();
        }
        List<EasAddress> recipients = new ArrayList<>();
        addAll(recipients, mail.to);
        addAll(recipients, mail.cc);
        addAll(recipients, mail.bcc);
        for (EasAddress recipient : recipients) {
            if (recipient == null || recipient.address == null) {
                continue;
            }
            EasMail received = GSON.fromJson(GSON.toJson(mail), EasMail.class);
            received.bcc = null;
            received.read = false;
            account(recipient.address).add(INBOX, received);
        }
        EasMail sent = GSON.fromJson(GSON.toJson(mail), EasMail.class);
        sent.read = true;
        return sender.add(SENT, sent).mail.serverId;
    }

    /**
     * Reads each attachment's local file (contentUri holds its path) into the store under a new
     * attachment id, which downloadAttachment then serves.
     */
    private static void keepAttachments(EasMail mail) {
        List<EasAttachment> all = new ArrayList<>();
        if (mail.attachList != null) {
            all.addAll(mail.attachList);
        }
        if (mail.resourceList != null) {
            all.addAll(mail.resourceList);
        }
        for (EasAttachment attachment : all) {
            if (attachment == null || attachment.contentUri == null) {
                continue;
            }
            try {
                byte[] data = Files.readAllBytes(new File(attachment.contentUri).toPath());
                attachment.attachmentId = "att:" + (sNextId++);
                attachment.size = data.length;
                attachment.contentUri = null;
                ATTACHMENTS.put(attachment.attachmentId, data);
            } catch (IOException e) {
                // An unreadable file stays as it is and can't be downloaded.
            }
        }
    }

    private static void addAll(List<EasAddress> out, List<EasAddress> in) {
        if (in != null) {
            out.addAll(in);
        }
    }

    private static void done(EasRpcSyncStringCallback callback, String serverId) {
        if (callback != null) {
            callback.onJsonResponse(serverId, "");
            callback.finish(serverId, null, null, 200);
        }
    }

    private static long parseKey(String key) {
        try {
            return key == null ? 0 : Long.parseLong(key.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

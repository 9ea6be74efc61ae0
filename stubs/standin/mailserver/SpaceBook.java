package standin.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in server side of the cloud space's folder calls: /space/listdir and
 * /space/createdir, as the space SDK's RpcSpaceService sends them (form field dsId names the space,
 * none the personal one; data holds the JSON). Each account's space is a tree under the root item
 * "/#user/"; every entry has an item id, a path ("/#user/Reports/" for a folder) and a version.
 * A folder's version (its changedKey) changes whenever its children change. listdir answers a
 * page (offset, count) of a folder's children with the folder's changedKey; a client that sends
 * an older changedKey gets dirChanged and every child, so that it can drop what is gone.
 * createdir adds a folder under parentDirItemId and answers its item id. rename, copyormove and
 * delete change the tree (a folder's path carries its children's paths along). A file goes up as
 * the client sends it: /openfile/precreate hands out an upload id for a size, /openfile/upload
 * takes the chunks in order (a chunk's offset must be what has arrived so far, its length the
 * bytes of its "attachment" part), the last chunk answers the fileInfo that /space/createfile
 * turns into a file of the folder (autoRename: "a(1).txt" beside "a.txt"). /openfile/download
 * answers length bytes from offset of a file. Every file keeps its bytes.
 * Added with {@link #register(MailStandInServer)}; {@link #of(MailStandInServer)} finds it again.
 */
public final class SpaceBook {

    public static final String LIST_DIR = "/space/listdir";
    public static final String CREATE_DIR = "/space/createdir";
    public static final String RENAME = "/space/rename";
    public static final String COPY_OR_MOVE = "/space/copyormove";
    public static final String DELETE = "/space/delete";
    public static final String CREATE_FILE = "/space/createfile";
    public static final String PRECREATE = "/openfile/precreate";
    public static final String UPLOAD = "/openfile/upload";
    public static final String DOWNLOAD = "/openfile/download";
    public static final String ROOT = "/#user/";
    /** resultCode of a call on an item the space does not hold (the client drops its copy then). */
    static final String CODE_NO_ITEM = "251658250";

    private static final Map<MailStandInServer, SpaceBook> BOOKS = Collections.synchronizedMap(new WeakHashMap<>());

    private static final class Entry {
        final String itemId;
        String parentItemId;
        String name;
        String path;
        final boolean dir;
        final long created;
        final List<Entry> children = new ArrayList<>();
        String version;
        byte[] content = new byte[0];

        Entry(String itemId, String parentItemId, String name, String path, boolean dir, long created) {
            this.itemId = itemId;
            this.parentItemId = parentItemId;
            this.name = name;
            this.path = path;
            this.dir = dir;
            this.created = created;
        }
    }

    /** A file on its way up: its size, the bytes so far and each chunk's (offset, length). */
    private static final class Upload {
        final long size;
        final java.io.ByteArrayOutputStream received = new java.io.ByteArrayOutputStream();

        Upload(long size) {
            this.size = size;
        }
    }

    /** The entries of one space of one account by item id; the root is there from the start. */
    private static final class Space {
        final Map<String, Entry> entries = new HashMap<>();
        final Map<String, Upload> uploads = new HashMap<>();
        /** (offset, length) of every chunk taken, in the order they came. */
        final List<long[]> chunks = new ArrayList<>();
        long seq;

        Space() {
            Entry root = new Entry(ROOT, null, "", ROOT, true, 0);
            root.version = "v0";
            entries.put(ROOT, root);
        }
    }

    private final Map<String, Space> spaces = new HashMap<>();

    public static SpaceBook register(MailStandInServer server) {
        SpaceBook book = new SpaceBook();
        server.addRoute(LIST_DIR, call -> book.listDir(call.account, call.params.get("dsId"), call.data));
        server.addRoute(CREATE_DIR, call -> book.createDir(call.account, call.params.get("dsId"), call.data));
        server.addRoute(RENAME, call -> book.rename(call.account, call.params.get("dsId"), call.data));
        server.addRoute(COPY_OR_MOVE, call -> book.copyOrMove(call.account, call.params.get("dsId"), call.data));
        server.addRoute(DELETE, call -> book.delete(call.account, call.params.get("dsId"), call.data));
        server.addRoute(CREATE_FILE, call -> book.createFile(call.account, call.params.get("dsId"), call.data));
        server.addRoute(PRECREATE, call -> book.precreate(call.account, call.params));
        server.addRoute(UPLOAD, call -> book.upload(call.account, call.params, call.file("attachment")));
        server.addFileRoute(DOWNLOAD, call -> book.download(call.account, call.params));
        BOOKS.put(server, book);
        return book;
    }

    public static SpaceBook of(MailStandInServer server) {
        return BOOKS.get(server);
    }

    private Space space(String email, String dsId) {
        return spaces.computeIfAbsent(email + "\n" + (dsId == null ? "" : dsId), k -> new Space());
    }

    /** Adds a folder named name under the folder parentItemId of the account's space dsId (null: personal); answers its item id. */
    public synchronized String mkdir(String email, String dsId, String parentItemId, String name) {
        Space space = space(email, dsId);
        Entry parent = space.entries.get(parentItemId);
        if (parent == null || !parent.dir) {
            throw new MailStandInServer.Failure(200, "SpaceNotFound", "no such folder: " + parentItemId);
        }
        if (taken(parent, name)) {
            throw new MailStandInServer.Failure(200, "SpaceNameExists", name + " is there already");
        }
        return add(space, parent, name, true, null).itemId;
    }

    /** Adds a file named name with these bytes under the folder parentItemId; answers its item id. */
    public synchronized String putFile(String email, String dsId, String parentItemId, String name, byte[] content) {
        Space space = space(email, dsId);
        Entry parent = space.entries.get(parentItemId);
        if (parent == null || !parent.dir) {
            throw new MailStandInServer.Failure(200, "SpaceNotFound", "no such folder: " + parentItemId);
        }
        return add(space, parent, name, false, content).itemId;
    }

    /** The item id of the entry at this path ("/#user/Reports/plan.txt"), or null. */
    public synchronized String find(String email, String dsId, String path) {
        for (Entry entry : space(email, dsId).entries.values()) {
            if (entry.path.equals(path)) {
                return entry.itemId;
            }
        }
        return null;
    }

    /** The bytes of the file at this path, or null when there is none. */
    public synchronized byte[] content(String email, String dsId, String path) {
        String itemId = find(email, dsId, path);
        return itemId == null ? null : space(email, dsId).entries.get(itemId).content;
    }

    /** The (offset, length) of each chunk of the uploads so far, in the order they came. */
    public synchronized List<long[]> chunks(String email, String dsId) {
        return new ArrayList<>(space(email, dsId).chunks);
    }

    private static Entry add(Space space, Entry parent, String name, boolean dir, byte[] content) {
        long now = System.currentTimeMillis() / 1000;
        String itemId = (dir ? "dir" : "file") + (++space.seq);
        Entry entry = new Entry(itemId, parent.itemId, name, parent.path + name + (dir ? "/" : ""), dir, now);
        entry.version = "v" + space.seq;
        if (content != null) {
            entry.content = content;
        }
        space.entries.put(itemId, entry);
        parent.children.add(entry);
        parent.version = "v" + space.seq;
        return entry;
    }

    private static Entry item(Space space, String itemId) {
        Entry entry = itemId == null ? null : space.entries.get(itemId);
        if (entry == null || entry.parentItemId == null) {
            throw new MailStandInServer.Failure(200, CODE_NO_ITEM, "no such item: " + itemId);
        }
        return entry;
    }

    private static boolean taken(Entry dir, String name) {
        for (Entry child : dir.children) {
            if (child.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Sets the paths of an entry and everything under it from its parent's path. */
    private static void repath(Space space, Entry entry) {
        entry.path = space.entries.get(entry.parentItemId).path + entry.name + (entry.dir ? "/" : "");
        for (Entry child : entry.children) {
            repath(space, child);
        }
    }

    private static void changed(Space space, Entry dir) {
        dir.version = "v" + (++space.seq);
    }

    private synchronized JsonElement rename(MailStore.Account account, String dsId, JsonObject data) {
        Space space = space(account.email, dsId);
        Entry entry = item(space, MailStore.str(data, "itemId"));
        String name = MailStore.str(data, "newName");
        if (name == null || name.trim().isEmpty() || name.contains("/")) {
            throw new MailStandInServer.Failure(200, "SpaceBadName", "not a name: " + name);
        }
        Entry parent = space.entries.get(entry.parentItemId);
        if (!name.equals(entry.name) && taken(parent, name)) {
            throw new MailStandInServer.Failure(200, "SpaceNameExists", name + " is there already");
        }
        entry.name = name;
        repath(space, entry);
        changed(space, parent);
        JsonObject answer = new JsonObject();
        answer.addProperty("itemId", entry.itemId);
        return answer;
    }

    /** Moves (isMove) or copies the items into targetDirItemId; what cannot go there is listed with a code. */
    private synchronized JsonElement copyOrMove(MailStore.Account account, String dsId, JsonObject data) {
        Space space = space(account.email, dsId);
        Entry target = space.entries.get(MailStore.str(data, "targetDirItemId"));
        if (target == null || !target.dir) {
            throw new MailStandInServer.Failure(200, CODE_NO_ITEM, "no such folder");
        }
        boolean move = data.has("isMove") && data.get("isMove").getAsBoolean();
        JsonArray failedIds = new JsonArray();
        JsonArray failedCodes = new JsonArray();
        for (JsonElement id : data.has("itemIds") ? data.getAsJsonArray("itemIds") : new JsonArray()) {
            Entry entry = space.entries.get(id.getAsString());
            String code = null;
            if (entry == null || entry.parentItemId == null) {
                code = CODE_NO_ITEM;
            } else if (target.path.startsWith(entry.path) && entry.dir) {
                code = "251658251"; // a folder cannot go into itself
            } else if (taken(target, entry.name) && !(move && target.itemId.equals(entry.parentItemId))) {
                code = "251658252"; // the name is taken there
            }
            if (code != null) {
                failedIds.add(id.getAsString());
                JsonObject failed = new JsonObject();
                failed.addProperty("key", id.getAsString());
                failed.addProperty("val", code);
                failedCodes.add(failed);
            } else if (move) {
                Entry from = space.entries.get(entry.parentItemId);
                from.children.remove(entry);
                changed(space, from);
                entry.parentItemId = target.itemId;
                target.children.add(entry);
                repath(space, entry);
                changed(space, target);
            } else {
                copy(space, entry, target);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("failedItemIdList", failedIds);
        answer.add("failedItemId2ErrorCodeList", failedCodes);
        return answer;
    }

    private static void copy(Space space, Entry entry, Entry into) {
        Entry copied = add(space, into, entry.name, entry.dir, entry.content);
        for (Entry child : new ArrayList<>(entry.children)) {
            copy(space, child, copied);
        }
    }

    private synchronized JsonElement delete(MailStore.Account account, String dsId, JsonObject data) {
        Space space = space(account.email, dsId);
        Entry entry = item(space, MailStore.str(data, "itemId"));
        Entry parent = space.entries.get(entry.parentItemId);
        parent.children.remove(entry);
        forget(space, entry);
        changed(space, parent);
        return null;
    }

    private static void forget(Space space, Entry entry) {
        space.entries.remove(entry.itemId);
        for (Entry child : entry.children) {
            forget(space, child);
        }
    }

    private synchronized JsonElement precreate(MailStore.Account account, Map<String, String> params) {
        long size = Long.parseLong(params.getOrDefault("size", "-1"));
        if (size < 0) {
            throw new MailStandInServer.Failure(200, "SpaceBadSize", "no size");
        }
        Space space = space(account.email, params.get("dsId"));
        String uploadId = "up" + (++space.seq);
        space.uploads.put(uploadId, new Upload(size));
        JsonObject answer = new JsonObject();
        answer.addProperty("uploadid", uploadId);
        return answer;
    }

    /** Takes one chunk; it must start where the bytes so far end and hold what its length says. */
    private synchronized JsonElement upload(MailStore.Account account, Map<String, String> params, byte[] chunk) {
        Upload upload = space(account.email, params.get("dsId")).uploads.get(params.get("uploadid"));
        if (upload == null) {
            throw new MailStandInServer.Failure(200, "SpaceUploadNotFound", "no such upload");
        }
        long offset = Long.parseLong(params.getOrDefault("offset", "-1"));
        long length = Long.parseLong(params.getOrDefault("length", "-1"));
        if (chunk == null || offset != upload.received.size() || length != chunk.length
                || offset + length > upload.size) {
            throw new MailStandInServer.Failure(200, "SpaceBadChunk", "expected the chunk at " + upload.received.size()
                    + " of " + upload.size + ", got " + offset + "+" + length
                    + (chunk == null ? " without bytes" : " with " + chunk.length + " bytes"));
        }
        upload.received.write(chunk, 0, chunk.length);
        space(account.email, params.get("dsId")).chunks.add(new long[] {offset, length});
        JsonObject answer = new JsonObject();
        if (upload.received.size() == upload.size) {
            answer.addProperty("fileInfo", params.get("uploadid"));
        }
        return answer;
    }

    private synchronized JsonElement createFile(MailStore.Account account, String dsId, JsonObject data) {
        Space space = space(account.email, dsId);
        Upload upload = space.uploads.get(MailStore.str(data, "fileInfo"));
        if (upload == null || upload.received.size() != upload.size) {
            throw new MailStandInServer.Failure(200, "SpaceUploadNotFinished", "the file has not arrived");
        }
        Entry parent = space.entries.get(MailStore.str(data, "parentDirItemId"));
        if (parent == null || !parent.dir) {
            throw new MailStandInServer.Failure(200, CODE_NO_ITEM, "no such folder");
        }
        String name = MailStore.str(data, "fileName");
        if (name == null || name.trim().isEmpty()) {
            throw new MailStandInServer.Failure(200, "SpaceBadName", "a file needs a name");
        }
        boolean autoRename = !data.has("autoRename") || data.get("autoRename").getAsBoolean();
        if (taken(parent, name)) {
            if (!autoRename) {
                throw new MailStandInServer.Failure(200, "SpaceNameExists", name + " is there already");
            }
            int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
            String base = name.substring(0, dot);
            String ext = name.substring(dot);
            for (int i = 1; taken(parent, name); i++) {
                name = base + "(" + i + ")" + ext;
            }
        }
        space.uploads.remove(MailStore.str(data, "fileInfo"));
        JsonObject answer = new JsonObject();
        answer.addProperty("itemId", add(space, parent, name, false, upload.received.toByteArray()).itemId);
        return answer;
    }

    private synchronized byte[] download(MailStore.Account account, Map<String, String> params) {
        Space space = space(account.email, params.get("dsId"));
        Entry entry = item(space, params.get("objectid"));
        if (entry.dir) {
            throw new MailStandInServer.Failure(200, "SpaceIsDir", "a folder has no bytes");
        }
        int offset = (int) Math.max(0, Long.parseLong(params.getOrDefault("offset", "0")));
        int length = (int) Long.parseLong(params.getOrDefault("length", String.valueOf(entry.content.length)));
        int end = Math.min(entry.content.length, offset + Math.max(0, length));
        return java.util.Arrays.copyOfRange(entry.content, Math.min(offset, end), end);
    }

    private synchronized JsonElement listDir(MailStore.Account account, String dsId, JsonObject data) {
        Space space = space(account.email, dsId);
        Entry dir = space.entries.get(MailStore.str(data, "parentDirItemId"));
        if (dir == null || !dir.dir) {
            throw new MailStandInServer.Failure(200, "SpaceNotFound", "no such folder");
        }
        String changedKey = MailStore.str(data, "changedKey");
        boolean changed = changedKey != null && !changedKey.isEmpty() && !changedKey.equals(dir.version);
        int offset = changed ? 0 : Math.max(0, data.has("offset") ? data.get("offset").getAsInt() : 0);
        int count = changed ? dir.children.size() : Math.max(0, data.has("count") ? data.get("count").getAsInt() : 20);
        JsonArray infos = new JsonArray();
        for (int i = offset; i < dir.children.size() && i < offset + count; i++) {
            infos.add(info(account, dir.children.get(i)));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("totalItemCnt", dir.children.size());
        answer.addProperty("dirChanged", changed);
        answer.addProperty("changedKey", dir.version);
        answer.add("itemInfos", infos);
        return answer;
    }

    private JsonElement createDir(MailStore.Account account, String dsId, JsonObject data) {
        String name = MailStore.str(data, "dirName");
        if (name == null || name.trim().isEmpty()) {
            throw new MailStandInServer.Failure(200, "SpaceBadName", "a folder needs a name");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("itemId", mkdir(account.email, dsId, MailStore.str(data, "parentDirItemId"), name));
        return answer;
    }

    private static JsonObject info(MailStore.Account account, Entry entry) {
        JsonObject info = new JsonObject();
        info.addProperty("itemId", entry.itemId);
        info.addProperty("parentItemId", entry.parentItemId);
        info.addProperty("name", entry.name);
        info.addProperty("path", entry.path);
        info.addProperty("size", entry.content.length);
        info.addProperty("isDir", entry.dir);
        info.addProperty("creator", account.email);
        info.addProperty("owner", account.email);
        info.addProperty("version", entry.version);
        JsonObject time = new JsonObject();
        time.addProperty("second", entry.created);
        info.add("cTime", time);
        info.add("uTime", time);
        info.add("shareList", new JsonArray());
        return info;
    }
}

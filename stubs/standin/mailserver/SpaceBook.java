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
 * Stand-in server side of the cloud space's folder calls (part notes-space): /space/listdir and
 * /space/createdir, as the space SDK's RpcSpaceService sends them (form field dsId names the space,
 * none the personal one; data holds the JSON). Each account's space is a tree under the root item
 * "/#user/"; every entry has an item id, a path ("/#user/Reports/" for a folder) and a version.
 * A folder's version (its changedKey) changes whenever its children change. listdir answers a
 * page (offset, count) of a folder's children with the folder's changedKey; a client that sends
 * an older changedKey gets dirChanged and every child, so that it can drop what is gone.
 * createdir adds a folder under parentDirItemId and answers its item id.
 * Added with {@link #register(MailStandInServer)}; {@link #of(MailStandInServer)} finds it again.
 */
public final class SpaceBook {

    public static final String LIST_DIR = "/space/listdir";
    public static final String CREATE_DIR = "/space/createdir";
    public static final String ROOT = "/#user/";

    private static final Map<MailStandInServer, SpaceBook> BOOKS = Collections.synchronizedMap(new WeakHashMap<>());

    private static final class Entry {
        final String itemId;
        final String parentItemId;
        final String name;
        final String path;
        final boolean dir;
        final long created;
        final List<Entry> children = new ArrayList<>();
        String version;

        Entry(String itemId, String parentItemId, String name, String path, boolean dir, long created) {
            this.itemId = itemId;
            this.parentItemId = parentItemId;
            this.name = name;
            this.path = path;
            this.dir = dir;
            this.created = created;
        }
    }

    /** The entries of one space of one account by item id; the root is there from the start. */
    private static final class Space {
        final Map<String, Entry> entries = new HashMap<>();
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
        long now = System.currentTimeMillis() / 1000;
        Entry dir = new Entry("dir" + (++space.seq), parent.itemId, name, parent.path + name + "/", true, now);
        dir.version = "v" + space.seq;
        space.entries.put(dir.itemId, dir);
        parent.children.add(dir);
        parent.version = "v" + space.seq;
        return dir.itemId;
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
        info.addProperty("size", 0);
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

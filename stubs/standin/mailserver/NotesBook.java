package standin.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server side of the notes, cloud space, projects and to-dos: the v2
 * item calls /v3.1/items/sync and /v3.1/items/update that the big SDK's REST services send.
 * Each account has a user space per business type (NOTE, FILE, TODO, PROJECT), and a project gets
 * a space per type (NOTE, FILE, TODO) when it is added; a NOTE space starts with the folders
 * "#default" and "#recycle". Every change bumps the account's version; a sync key
 * is the version it was answered at, and a sync from a key returns the items changed after it
 * (action 1, or 3 once deleted; folders 50, or 52 once deleted). Sync requests name the data by dataScope: 0 the user spaces,
 * 1/-1 the spaces of the project named by scopeId, 11 a space's folders, 21/31 the items of one folder (scopeId) of a
 * space, 50 the projects of a PROJECT space; other scopes answer an empty page. Update items carry an action: 1 adds or changes an
 * item (the server gives new items an id and a link id, and note resources an id), 3 deletes
 * one by id or link id, 8 deletes and 9 moves (to folderId) the items whose link ids are listed;
 * 60 adds or changes a to-do category (like 1 for a to-do), 100 adds a project and 101 changes the
 * one named by projectId.
 * Added with {@link #register(MailStandInServer)}; {@link #of(MailStandInServer)} finds it again.
 */
public final class NotesBook {

    public static final String SYNC = "/v3.1/items/sync";
    public static final String UPDATE = "/v3.1/items/update";

    private static final String[] USER_SPACE_TYPES = {"NOTE", "FILE", "TODO", "PROJECT"};
    private static final String[] PROJECT_SPACE_TYPES = {"NOTE", "FILE", "TODO"};

    private static final class Item {
        final String id;
        final String spaceId;
        JsonObject fields;
        long version;
        boolean deleted;

        Item(String id, String spaceId) {
            this.id = id;
            this.spaceId = spaceId;
        }
    }

    private static final class Book {
        long version;
        long seq;
        final Map<String, String> userSpaces = new LinkedHashMap<>();
        /** Each project's spaces (space id to business type) by project id. */
        final Map<String, Map<String, String>> projectSpaces = new HashMap<>();
        final Map<String, Long> spaceVersions = new HashMap<>();
        final Map<String, List<Item>> folders = new HashMap<>();
        final Map<String, Item> items = new LinkedHashMap<>();

        String newId(String prefix) {
            return prefix + (++seq);
        }
    }

    private static final Map<MailStandInServer, NotesBook> BOOKS =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    private final Map<String, Book> books = new HashMap<>();

    private NotesBook() {
    }

    public static NotesBook register(MailStandInServer server) {
        NotesBook book = new NotesBook();
        server.addRoute(SYNC, call -> book.sync(call.account.email, call.data));
        server.addRoute(UPDATE, call -> book.update(call.account.email,
                call.data.size() > 0 ? call.data : parseLenient(call.body)));
        BOOKS.put(server, book);
        return book;
    }

    public static NotesBook of(MailStandInServer server) {
        return BOOKS.get(server);
    }

    /** Copies of the fields of the account's items that are not deleted (notes, with their resources). */
    public synchronized List<JsonObject> items(String account) {
        List<JsonObject> all = new ArrayList<>();
        for (Item item : book(account).items.values()) {
            if (!item.deleted && item.fields != null) {
                all.add(item.fields.deepCopy());
            }
        }
        return all;
    }

    private static JsonObject parseLenient(String body) {
        if (body == null || body.isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(body);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private Book book(String account) {
        Book book = books.get(account);
        if (book == null) {
            book = new Book();
            books.put(account, book);
            for (String type : USER_SPACE_TYPES) {
                addSpace(book, book.userSpaces, account + ":" + type, type);
            }
        }
        return book;
    }

    private static void addSpace(Book book, Map<String, String> spaces, String spaceId, String type) {
        spaces.put(spaceId, type);
        book.spaceVersions.put(spaceId, ++book.version);
        List<Item> folders = new ArrayList<>();
        if ("NOTE".equals(type)) {
            folders.add(folder(book, spaceId, "#default"));
            folders.add(folder(book, spaceId, "#recycle"));
        }
        book.folders.put(spaceId, folders);
    }

    private static Item folder(Book book, String spaceId, String name) {
        Item folder = new Item(book.newId("f"), spaceId);
        folder.fields = new JsonObject();
        folder.fields.addProperty("name", name);
        folder.fields.addProperty("system", true);
        folder.fields.addProperty("createTime", System.currentTimeMillis());
        folder.version = ++book.version;
        return folder;
    }

    private static long keyOf(JsonObject request) {
        String key = MailStore.str(request, "syncKey");
        if (key == null || key.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(key);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private synchronized JsonElement sync(String account, JsonObject data) {
        Book book = book(account);
        JsonArray pages = new JsonArray();
        JsonArray requests = data.has("sync") && data.get("sync").isJsonArray()
                ? data.getAsJsonArray("sync") : new JsonArray();
        for (JsonElement element : requests) {
            JsonObject request = element.getAsJsonObject();
            long from = keyOf(request);
            int scope = request.has("dataScope") ? request.get("dataScope").getAsInt() : 0;
            String spaceId = MailStore.str(request, "spaceId");
            String scopeId = MailStore.str(request, "scopeId");
            JsonArray items = new JsonArray();
            if (scope == 0 || scope == 1 || scope == -1) {
                Map<String, String> spaces = scope == 0 ? book.userSpaces
                        : book.projectSpaces.getOrDefault(scopeId, new HashMap<>());
                for (Map.Entry<String, String> space : spaces.entrySet()) {
                    if (book.spaceVersions.get(space.getKey()) > from) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", space.getKey());
                        item.addProperty("action", 1);
                        item.addProperty("bizType", space.getValue());
                        items.add(item);
                    }
                }
            } else if (scope == 11) {
                for (Item folder : book.folders.getOrDefault(spaceId, new ArrayList<>())) {
                    if (folder.version > from) {
                        // folders carry their own actions: 50 added or changed, 52 deleted
                        JsonObject json = itemJson(folder);
                        json.addProperty("action", folder.deleted ? 52 : 50);
                        items.add(json);
                    }
                }
            } else if (scope == 21 || scope == 31 || scope == 50) {
                for (Item item : book.items.values()) {
                    if (item.version > from && item.spaceId.equals(spaceId)
                            && (scopeId == null || scopeId.isEmpty()
                            || scopeId.equals(MailStore.str(item.fields, "folderId")))) {
                        items.add(itemJson(item));
                    }
                }
            }
            JsonObject page = new JsonObject();
            page.addProperty("syncKey", String.valueOf(book.version));
            page.addProperty("more", false);
            page.addProperty("success", true);
            page.add("items", items);
            pages.add(page);
        }
        JsonObject answer = new JsonObject();
        answer.add("sync", pages);
        return answer;
    }

    private static JsonObject itemJson(Item item) {
        JsonObject json = item.fields.deepCopy();
        json.addProperty("id", item.id);
        json.addProperty("action", item.deleted ? 3 : 1);
        return json;
    }

    private synchronized JsonElement update(String account, JsonObject data) {
        Book book = book(account);
        JsonArray entries = new JsonArray();
        JsonArray requests = data.has("update") && data.get("update").isJsonArray()
                ? data.getAsJsonArray("update") : new JsonArray();
        for (JsonElement element : requests) {
            JsonObject request = element.getAsJsonObject();
            String spaceId = MailStore.str(request, "spaceId");
            JsonArray results = new JsonArray();
            JsonArray items = request.has("items") && request.get("items").isJsonArray()
                    ? request.getAsJsonArray("items") : new JsonArray();
            for (JsonElement itemElement : items) {
                results.add(apply(book, account, spaceId, itemElement.getAsJsonObject()));
            }
            JsonObject entry = new JsonObject();
            entry.add("items", results);
            if (results.size() == 1 && items.get(0).getAsJsonObject().has("action")
                    && items.get(0).getAsJsonObject().get("action").getAsInt() >= 100) {
                // a project change is answered by its one result in the entry itself
                entry = results.get(0).getAsJsonObject();
            }
            entries.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.add("update", entries);
        return answer;
    }

    private JsonObject apply(Book book, String account, String spaceId, JsonObject change) {
        int action = change.has("action") ? change.get("action").getAsInt() : 1;
        JsonObject result = new JsonObject();
        if (action == 1 || action == 60 || action == 100 || action == 101) {
            String id = MailStore.str(change, action == 101 ? "projectId" : "id");
            Item item = id == null ? null : book.items.get(id);
            if (item == null) {
                item = new Item(book.newId("n"), spaceId);
                book.items.put(item.id, item);
            }
            JsonObject fields = change.deepCopy();
            fields.remove("id");
            fields.remove("action");
            if (action >= 100) {
                // projects: 100 adds one (its creator has joined it), 101 changes its name and description
                fields.remove("projectId");
                fields.addProperty("join", true);
                JsonObject creator = new JsonObject();
                creator.addProperty("aliasEmail", account);
                creator.addProperty("displayName", account);
                fields.add("creator", creator);
            }
            String linkId = MailStore.str(fields, "linkId");
            if (linkId == null || linkId.isEmpty()) {
                linkId = item.fields != null && item.fields.has("linkId")
                        ? MailStore.str(item.fields, "linkId") : book.newId("l");
                fields.addProperty("linkId", linkId);
            }
            if (fields.has("resources") && fields.get("resources").isJsonArray()) {
                for (JsonElement resource : fields.getAsJsonArray("resources")) {
                    JsonObject r = resource.getAsJsonObject();
                    if (!r.has("id")) {
                        r.addProperty("id", book.newId("r"));
                    }
                }
            }
            item.fields = fields;
            item.deleted = false;
            item.version = ++book.version;
            if (action == 100 && !book.projectSpaces.containsKey(item.id)) {
                Map<String, String> spaces = new LinkedHashMap<>();
                for (String type : PROJECT_SPACE_TYPES) {
                    addSpace(book, spaces, item.id + ":" + type, type);
                }
                book.projectSpaces.put(item.id, spaces);
            }
            result.addProperty("success", true);
            result.add("value", itemJson(item));
            return result;
        }
        List<Item> targets = new ArrayList<>();
        if (change.has("linkIds") && change.get("linkIds").isJsonArray()) {
            for (JsonElement linkId : change.getAsJsonArray("linkIds")) {
                Item item = byLinkId(book, linkId.getAsString());
                if (item != null) {
                    targets.add(item);
                }
            }
        } else {
            Item item = MailStore.str(change, "id") != null ? book.items.get(MailStore.str(change, "id"))
                    : byLinkId(book, MailStore.str(change, "linkId"));
            if (item != null) {
                targets.add(item);
            }
        }
        for (Item item : targets) {
            if (action == 9) {
                item.fields.addProperty("folderId", MailStore.str(change, "folderId"));
            } else if (action == 3 || action == 8) {
                item.deleted = true;
            }
            item.version = ++book.version;
        }
        result.addProperty("success", !targets.isEmpty());
        if (targets.size() == 1) {
            result.add("value", itemJson(targets.get(0)));
        }
        return result;
    }

    private static Item byLinkId(Book book, String linkId) {
        if (linkId == null) {
            return null;
        }
        for (Item item : book.items.values()) {
            if (linkId.equals(MailStore.str(item.fields, "linkId"))) {
                return item;
            }
        }
        return null;
    }
}

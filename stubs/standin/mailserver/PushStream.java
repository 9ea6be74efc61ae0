package standin.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in push server's /subscribe/v1: one endless answer per subscription.
 * The client posts accessToken and syncFolders ([{account, folders: [{folderId, folderType}]}]).
 * Each frame starts with one byte, the type in the high 4 bits and a code in the low 4: a connect
 * ack (1; code 0 ok, 2 token not valid or expired), then heartbeats (9) and business frames (10),
 * each followed by a varint length (7 bits a byte, low first) and UTF-8 text: a heartbeat's text is
 * the next beat's interval in seconds; a business frame's is the JSON
 * {"type":"800","email":..,"data":{"folders":[{folderId, folderType, dataType: 2}]}} naming the
 * subscribed folders that got new mail. After {@link #lifetimeMillis} the server sends a connection
 * timeout (2) and ends the answer, as the real server ends a long poll.
 */
public final class PushStream {

    public static final String PATH = "/subscribe/v1";

    static final int CONNECT_ACK = 1, CONNECTION_TIMEOUT = 2, HEART_BEAT = 9, BIZ_MSG_PUSH = 10;
    static final int ACK_OK = 0, ACK_INVALID_TOKEN = 2;
    static final String TYPE_CHANGED_FOLDERS = "800";
    /** dataType bit of a folder change with new mail. */
    static final int DATA_NEW_MAIL = 2;

    private final MailStandInServer server;
    private final MailStore store;
    /** Seconds between heartbeats, as told to the client. */
    volatile long heartbeatSeconds = 270;
    /** How long one answer stays open before a connection timeout frame. */
    volatile long lifetimeMillis = 20 * 60_000L;
    /** How often the change log is looked at. */
    volatile long pollMillis = 100;

    PushStream(MailStandInServer server) {
        this.server = server;
        this.store = server.store();
    }

    /**
     * Serves /subscribe/v1 on the server's port, as a stream of its own (the more specific path wins
     * over the server's "/").
     */
    public static PushStream register(MailStandInServer server) {
        PushStream stream = new PushStream(server);
        server.addStream(PATH, stream::handle);
        return stream;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            HttpForm form = new HttpForm();
            form.addUrlEncoded(exchange.getRequestURI().getRawQuery());
            form.addUrlEncoded(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, 0);
            serve(form.get("accessToken"), form.get("syncFolders"), exchange.getResponseBody());
        } catch (IOException e) {
            // the client closed the stream
        } finally {
            exchange.close();
        }
    }

    public void setHeartbeatSeconds(long seconds) {
        heartbeatSeconds = seconds;
    }

    public void setLifetimeMillis(long millis) {
        lifetimeMillis = millis;
    }

    void serve(String accessToken, String syncFolders, OutputStream body) throws IOException {
        MailStore.Account account;
        long seen;
        synchronized (store) {
            MailStore.Token token = store.accessTokens.get(accessToken);
            account = token == null || token.expiresAt <= server.now() ? null : store.findAccount(token.email);
            seen = account == null ? 0 : account.version;
        }
        if (account == null) {
            frame(body, CONNECT_ACK, ACK_INVALID_TOKEN);
            return;
        }
        Map<String, Integer> folders = subscribed(syncFolders, account.email);
        frame(body, CONNECT_ACK, ACK_OK);
        long start = System.currentTimeMillis();
        long nextBeat = start + heartbeatSeconds * 1000;
        while (true) {
            long now = System.currentTimeMillis();
            if (now - start >= lifetimeMillis) {
                frame(body, CONNECTION_TIMEOUT, 0);
                return;
            }
            if (now >= nextBeat) {
                frame(body, HEART_BEAT, 0, String.valueOf(heartbeatSeconds));
                nextBeat = now + heartbeatSeconds * 1000;
            }
            JsonArray changed = new JsonArray();
            synchronized (store) {
                Set<String> named = new HashSet<>();
                List<MailStore.Change> changes = account.changes;
                for (MailStore.Change change : changes) {
                    if (change.version > seen && change.kind == MailStore.ADDED
                            && folders.containsKey(change.folderId) && named.add(change.folderId)) {
                        JsonObject folder = new JsonObject();
                        folder.addProperty("folderId", change.folderId);
                        folder.addProperty("folderType", folders.get(change.folderId));
                        folder.addProperty("dataType", DATA_NEW_MAIL);
                        changed.add(folder);
                    }
                }
                seen = account.version;
            }
            if (changed.size() > 0) {
                JsonObject data = new JsonObject();
                data.add("folders", changed);
                JsonObject message = new JsonObject();
                message.addProperty("type", TYPE_CHANGED_FOLDERS);
                message.addProperty("email", account.email);
                message.add("data", data);
                frame(body, BIZ_MSG_PUSH, 0, message.toString());
            }
            try {
                Thread.sleep(pollMillis);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The folders the client subscribed for the account: folder id to its type. */
    private static Map<String, Integer> subscribed(String syncFolders, String email) {
        Map<String, Integer> folders = new HashMap<>();
        if (syncFolders == null) {
            return folders;
        }
        JsonElement parsed = JsonParser.parseString(syncFolders);
        if (!parsed.isJsonArray()) {
            return folders;
        }
        for (JsonElement entry : parsed.getAsJsonArray()) {
            JsonObject request = entry.getAsJsonObject();
            String owner = MailStore.str(request, "account");
            if ((owner != null && !email.equalsIgnoreCase(owner)) || !request.has("folders")) {
                continue;
            }
            for (JsonElement element : request.getAsJsonArray("folders")) {
                JsonObject folder = element.getAsJsonObject();
                String type = MailStore.str(folder, "folderType");
                folders.put(MailStore.str(folder, "folderId"), type == null ? 0 : Integer.parseInt(type));
            }
        }
        return folders;
    }

    private static void frame(OutputStream out, int type, int code) throws IOException {
        out.write((type << 4) | code);
        out.flush();
    }

    private static void frame(OutputStream out, int type, int code, String text) throws IOException {
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        out.write((type << 4) | code);
        int length = payload.length;
        do {
            int b = length & 0x7f;
            length >>>= 7;
            out.write(length > 0 ? b | 0x80 : b);
        } while (length > 0);
        out.write(payload);
        out.flush();
    }
}

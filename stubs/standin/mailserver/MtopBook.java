package standin.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * STAND-IN, not the product's gateway: the mtop gateway paths of the stand-in mail server
 * ({@link MailStandInServer}), as the mtop SDK stand-in (mtopsdk.mtop.intf.MtopBuilder) calls them:
 * /gw/&lt;api&gt;/&lt;version&gt;/ with the request's fields as JSON in "data" (query or form), answered
 * {"api", "v", "ret": ["CODE::message"], "data"}. It knows the update check mtop.client.mudp.update
 * 1.0: the book holds the latest release (version, release notes, package; none at the start, set
 * with {@link #release}); a client whose appVersion is lower gets hasUpdate and the release as
 * "main" (version, info, packageUrl here under /mtop/package/, md5 and size of the package,
 * remindStrategy 1: remind), any other gets hasUpdate false. A client whose appVersion is the base version of
 * the instant patch a run released ({@link #releasePatch}) also gets it as "instantpatch" (patchVersion,
 * baseVersion, patchUrl here under /mtop/patch/, the md5 it was released with, size); {@link #patchDownloads}
 * lists the patch downloads served. Other APIs answer
 * FAIL_SYS_API_NOT_FOUNDED. Added with {@link #register(MailStandInServer)}; {@link #of} finds it.
 */
public final class MtopBook {

    public static final String GATEWAY = "/gw/";
    public static final String PACKAGES = "/mtop/package/";
    public static final String PATCHES = "/mtop/patch/";
    /** The patch platform's page that a scanned patch test code names (HOST_URL_PATCH_TEST points it here). */
    public static final String PATCH_INFO = "/rpc/apatch/get_instant_patch_by.json";
    static final String UPDATE_API = "mtop.client.mudp.update";
    /** GetUpdateResponseData.RemindStrategy.REMIND */
    static final int REMIND = 1;

    private static final Map<MailStandInServer, MtopBook> BOOKS = Collections.synchronizedMap(new WeakHashMap<>());

    private final MailStandInServer server;
    private String latestVersion;
    private String notes;
    private byte[] apk;
    private final List<String> checkedVersions = new ArrayList<>();
    private String patchBase;
    private int patchVersion;
    private byte[] patch;
    private String patchMd5;
    private final List<String> patchDownloads = new ArrayList<>();

    private MtopBook(MailStandInServer server) {
        this.server = server;
    }

    public static MtopBook register(MailStandInServer server) {
        MtopBook book = new MtopBook(server);
        server.addStream(GATEWAY, book::gateway);
        server.addStream(PACKAGES, book::download);
        server.addStream(PATCHES, book::downloadPatch);
        server.addStream(PATCH_INFO, book::patchInfo);
        BOOKS.put(server, book);
        return book;
    }

    public static MtopBook of(MailStandInServer server) {
        return BOOKS.get(server);
    }

    /** Makes this the latest release that update checks offer. */
    public synchronized void release(String version, String releaseNotes, byte[] packageBytes) {
        latestVersion = version;
        notes = releaseNotes;
        apk = packageBytes;
    }

    /** Makes this the instant patch offered to clients of the base version; md5 is sent as given. */
    public synchronized void releasePatch(String baseVersion, int version, byte[] bytes, String md5) {
        patchBase = baseVersion;
        patchVersion = version;
        patch = bytes;
        patchMd5 = md5;
    }

    /** The paths of the patch downloads served so far. */
    public synchronized List<String> patchDownloads() {
        return new ArrayList<>(patchDownloads);
    }

    /** The md5 (hex) of the bytes. */
    public static String md5Of(byte[] bytes) {
        return md5(bytes);
    }

    /** The client versions of the update checks answered so far. */
    public synchronized List<String> checkedVersions() {
        return new ArrayList<>(checkedVersions);
    }

    private void gateway(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getPath().substring(GATEWAY.length()).split("/");
            String api = parts.length > 0 ? parts[0] : "";
            String version = parts.length > 1 ? parts[1] : "";
            HttpForm form = new HttpForm();
            form.addUrlEncoded(exchange.getRequestURI().getRawQuery());
            form.addUrlEncoded(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String text = form.get("data");
            JsonObject data = text == null || text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            JsonObject answer = new JsonObject();
            answer.addProperty("api", api);
            answer.addProperty("v", version);
            JsonArray ret = new JsonArray();
            if (UPDATE_API.equals(api) && "1.0".equals(version)) {
                ret.add("SUCCESS::call succeeded");
                answer.add("data", update(MailStore.str(data, "appVersion")));
            } else {
                ret.add("FAIL_SYS_API_NOT_FOUNDED::no such API " + api + " " + version);
            }
            answer.add("ret", ret);
            send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private synchronized JsonObject update(String clientVersion) {
        checkedVersions.add(clientVersion);
        JsonObject data = new JsonObject();
        boolean newer = latestVersion != null && clientVersion != null && compare(latestVersion, clientVersion) > 0;
        data.addProperty("hasUpdate", newer);
        if (newer) {
            JsonObject main = new JsonObject();
            String url = server.baseUrl() + PACKAGES + latestVersion + ".apk";
            main.addProperty("version", latestVersion);
            main.addProperty("info", notes);
            main.addProperty("packageUrl", url);
            main.addProperty("httpsUrl", url);
            main.addProperty("md5", md5(apk));
            main.addProperty("size", apk.length);
            main.addProperty("remindStrategy", REMIND);
            data.add("main", main);
        }
        if (patch != null && patchBase.equals(clientVersion)) {
            JsonObject instant = new JsonObject();
            instant.addProperty("patchVersion", patchVersion);
            instant.addProperty("baseVersion", patchBase);
            instant.addProperty("patchUrl", server.baseUrl() + PATCHES + patchVersion + ".patch");
            instant.addProperty("md5", patchMd5);
            instant.addProperty("size", patch.length);
            instant.addProperty("priority", 1);
            data.add("instantpatch", instant);
        }
        return data;
    }

    private void download(HttpExchange exchange) throws IOException {
        try {
            byte[] bytes;
            synchronized (this) {
                boolean latest = latestVersion != null
                        && exchange.getRequestURI().getPath().equals(PACKAGES + latestVersion + ".apk");
                bytes = latest ? apk : null;
            }
            if (bytes == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/vnd.android.package-archive", bytes);
            }
        } finally {
            exchange.close();
        }
    }

    /** Answers a scanned patch code's page with the released patch as "instantpatch". */
    private void patchInfo(HttpExchange exchange) throws IOException {
        try {
            JsonObject answer = new JsonObject();
            synchronized (this) {
                answer.add("data", update(patchBase));
            }
            send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void downloadPatch(HttpExchange exchange) throws IOException {
        try {
            byte[] bytes;
            synchronized (this) {
                String path = exchange.getRequestURI().getPath();
                bytes = patch != null && path.equals(PATCHES + patchVersion + ".patch") ? patch : null;
                patchDownloads.add(path);
            }
            send(exchange, bytes == null ? 404 : 200, "application/octet-stream", bytes == null ? new byte[0] : bytes);
        } finally {
            exchange.close();
        }
    }

    /** Dotted versions compared part by part as numbers; a missing part counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        try {
            return i < parts.length ? Long.parseLong(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

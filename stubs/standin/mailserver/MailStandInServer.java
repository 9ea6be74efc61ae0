package standin.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN, not the product's server: a small working mail REST server for the client in
 * com.alibaba.alimei.restfulapi, on 127.0.0.1 (JDK HttpServer, no extra library). One port serves
 * every host kind (LOCATION, AUTH, API, FILE, GATEWAY, ...); apiLocation and autoDiscover answer
 * with this server's own URL for each of them. It reads the client's requests as the client makes
 * them (form posts or GET queries of accesstoken + data=JSON, multipart uploads, signed with
 * HMAC-MD5 over the sorted pairs keyed by md5(appKey + timestamp); gateway calls with a bearer
 * token), checks the signature, the clock (resultCode 1190) and the access token (HTTP 421 unknown,
 * 422 expired), and computes every answer ({"resultCode","resultMsg","data"}) from its
 * {@link MailStore}: login and token refresh, folder and item sync with sync keys and paging, mail
 * detail, item update (send, draft, read, star, move, delete, tag), search, tags, attachment
 * upload and download. Other parts add paths with {@link #addRoute}.
 *
 * <pre>
 *   MailStandInServer server = MailStandInServer.start(0);          // free port
 *   server.store().addAccount("alice@example.com", "secret", "Alice");
 *   server.baseUrl();                                               // http://127.0.0.1:port
 *   server.stop();
 * </pre>
 * {@code main}: {@code [--port N] [--data file.json]} (default data: stubs/standin/mailserver/mailserver.json).
 */
public final class MailStandInServer {

    public static final String DEFAULT_DATA = "stubs/standin/mailserver/mailserver.json";
    /** Largest accepted difference between the request's timestamp and this server's clock. */
    static final long MAX_CLOCK_SKEW = 10 * 60_000L;
    static final String CODE_SIGN_FAIL = "RequestSignCheckFail";
    static final String CODE_CLOCK = "1190";
    /** resultCode of a login with an unknown account or a wrong password. */
    public static final String CODE_BAD_PASSWORD = "3001";
    static final String CODE_BAD_REFRESH_TOKEN = "1102";
    /** resultCode of a refresh with the token of a session the server ended: log in again. */
    static final String CODE_RELOGIN = "1106";
    static final String CODE_BAD_REQUEST = "400";
    /** authtype of a login with an Alilang token (RpcAccountServiceImpl's LOGIN_BY_ALILANGTOKEN). */
    static final String AUTH_ALILANG = "3";
    static final String CODE_NOT_FOUND = "404";
    /** Per-item resultCode of an update that failed; errorCode and errorMsg say why. */
    static final int ITEM_FAILED = 1202;

    /** Path prefix of the private deployments' location host (HOST_PRIVATE_URL_LOCATION = base URL + it). */
    public static final String PRIVATE_LOCATION = "/private";
    /** Paths answered without an access token. */
    private static final Set<String> OPEN_PATHS = Set.of("/v3/system/timeproofread", "/v3/system/apilocation",
            PRIVATE_LOCATION + "/v3/system/apilocation",
            "/v3/system/autodiscover", "/v3/system/login", "/v3/system/refreshtoken", "/v3/system/logout",
            "/v3/system/logoutdevice", "/v3/system/unbindtoken", "/v3/system/unbinddevicetoken",
            "/v3/system/webtoken", "/v3/system/smsdynamiccode", "/v3/edusystem/imagecheckcode", ImapConfigBook.PATH);

    /** A path added by another part; it gets the checked call and returns the answer's data. */
    public interface Route {
        JsonElement answer(Call call);
    }

    /** A path added by another part whose answer is the bytes of a file, not JSON. */
    public interface FileRoute {
        byte[] bytes(Call call);
    }

    /** One checked request: its path, parameters, data JSON, the token's account and its files. */
    public static final class Call {
        public final String path;
        public final Map<String, String> params;
        public final JsonObject data;
        public final MailStore.Account account;
        public final String body;
        final List<HttpForm.FilePart> files;

        Call(String path, HttpForm form, JsonObject data, MailStore.Account account, String body) {
            this.path = path;
            this.params = form.asMap();
            this.data = data;
            this.account = account;
            this.body = body;
            this.files = form.files;
        }

        /** The bytes of the uploaded file part named field, or null. */
        public byte[] file(String field) {
            for (HttpForm.FilePart part : files) {
                if (part.field.equals(field)) {
                    return part.data;
                }
            }
            return null;
        }
    }

    /** An answer other than success: an HTTP status and the body's resultCode and resultMsg. */
    public static final class Failure extends RuntimeException {
        final int httpStatus;
        final String code;
        /** What the client needs for the next step (login checks), or null. */
        final JsonObject errorInfo;

        public Failure(int httpStatus, String code, String message) {
            this(httpStatus, code, message, null);
        }

        public Failure(int httpStatus, String code, String message, JsonObject errorInfo) {
            super(message);
            this.httpStatus = httpStatus;
            this.code = code;
            this.errorInfo = errorInfo;
        }
    }

    private final MailStore store;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "mail-standin");
        t.setDaemon(true);
        return t;
    });
    /** Sends the timed mails whose time has come, as a server's scheduler does, each second. */
    private final java.util.concurrent.ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "mail-standin-timed");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, FileRoute> fileRoutes = new ConcurrentHashMap<>();
    private volatile long clockOffset;

    /** The server version the location services report (13.2.0: the login history is served). */
    public static final String VERSION = "13.2.0";

    private MailStandInServer(MailStore store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        store.contacts.register(this);
        store.calendar.register(this);
        PushStream.register(this);
        NotesBook.register(this);
        SpaceBook.register(this);
        FaceBook.register(this);
        TranslateBook.register(this);
        AccountBook.register(this);
        NpsBook.register(this);
        MtopBook.register(this);
        standin.alilang.AlilangServer.register(this);
        scheduler.scheduleWithFixedDelay(() -> {
            synchronized (store) {
                MailSync.deliverDue(store, now());
            }
        }, 1, 1, java.util.concurrent.TimeUnit.SECONDS);
        http.start();
    }

    /** Starts an empty server on the port (0: a free one). */
    public static MailStandInServer start(int port) throws IOException {
        return new MailStandInServer(new MailStore(), port);
    }

    public static MailStandInServer start(int port, MailStore store) throws IOException {
        return new MailStandInServer(store, port);
    }

    /** Starts on the port with the state of a data file. */
    public static MailStandInServer start(int port, Path dataFile) throws IOException {
        return new MailStandInServer(new MailStore().load(dataFile), port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public MailStore store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        scheduler.shutdownNow();
    }

    /** Moves this server's clock (ms) away from the machine's, as a server with another time. */
    public void setClockOffset(long millis) {
        clockOffset = millis;
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Answers a further path (e.g. "/v3/contact/search" or a gateway "/api/..." path). */
    public void addRoute(String path, Route route) {
        routes.put(path, route);
    }

    /** Answers a further path with the bytes of a file (e.g. the space's "/openfile/download"). */
    public void addFileRoute(String path, FileRoute route) {
        fileRoutes.put(path, route);
    }

    /** Serves a path with its own handler (an endless stream rather than one JSON answer). */
    public void addStream(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    public static void main(String[] args) throws Exception {
        int port = 0;
        Path data = Paths.get(DEFAULT_DATA);
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--data")) {
                data = Paths.get(args[i + 1]);
            }
        }
        MailStandInServer server = Files.exists(data) ? start(port, data) : start(port);
        System.out.println("mail stand-in server at " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- request handling

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = normalize(exchange.getRequestURI().getPath());
            HttpForm form = new HttpForm();
            form.addUrlEncoded(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String lowerType = type == null ? "" : type.toLowerCase(Locale.ROOT);
            String text = null;
            if (lowerType.startsWith("multipart/form-data")) {
                form.addMultipart(type, body);
            } else if (lowerType.startsWith("application/x-www-form-urlencoded")) {
                form.addUrlEncoded(new String(body, StandardCharsets.UTF_8));
            } else if (body.length > 0) {
                text = new String(body, StandardCharsets.UTF_8);
            }
            if (path.startsWith("/api/")) {
                handleGateway(exchange, path, form, text);
            } else {
                handleRest(exchange, path, form, text);
            }
        } catch (Failure f) {
            JsonObject answer = new JsonObject();
            answer.addProperty("resultCode", f.code);
            answer.addProperty("resultMsg", f.getMessage());
            if (f.errorInfo != null) {
                answer.add("errorInfo", f.errorInfo);
            }
            send(exchange, f.httpStatus, "application/json;charset=UTF-8",
                    answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            JsonObject answer = new JsonObject();
            answer.addProperty("resultCode", "500");
            answer.addProperty("resultMsg", String.valueOf(e));
            send(exchange, 500, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The lwp forms of the paths ("/core/v3/...", "/auth/v3/...") are the same calls. */
    private static String normalize(String path) {
        if (path.startsWith("/core/v3/") || path.startsWith("/auth/v3/")) {
            path = path.substring(5);
        }
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private void handleRest(HttpExchange exchange, String path, HttpForm form, String text) throws IOException {
        if (path.equals("/v3/system/timeproofread")) {
            JsonObject data = new JsonObject();
            data.addProperty("timestamp", now());
            sendOk(exchange, data);
            return;
        }
        if ((path.equals("/v1/attachment") && form.has("attachid") && !form.has("sign"))
                || path.equals("/v1/attachment/tmp")) {
            // the URLs the app hands to viewers: the token (or the temporary code) in the query,
            // no signature
            MailStore.Attachment file;
            synchronized (store) {
                file = path.equals("/v1/attachment/tmp") ? MailExtras.tmpDownload(store, form.get("code"), now())
                        : MailExtras.urlDownload(store, form.asMap(), now());
            }
            sendFile(exchange, file, exchange.getRequestHeaders().getFirst("Range"));
            return;
        }
        MailStore.Account account;
        JsonObject data;
        synchronized (store) {
            // the space file host's calls (/openfile/...) name the token "token"
            MailStore.Token token = OPEN_PATHS.contains(path) ? null
                    : token(form.has("accesstoken") ? form.get("accesstoken") : form.get("token"));
            checkSignature(form, token);
            checkClock(form);
            account = token == null ? null : store.findAccount(token.email);
            data = parseData(form.get("data"));
        }
        Call call = new Call(path, form, data, account, text);
        if (path.equals("/v1/attachment")) {
            download(exchange, call, exchange.getRequestHeaders().getFirst("Range"));
            return;
        }
        FileRoute fileRoute = fileRoutes.get(path);
        if (fileRoute != null) {
            byte[] bytes;
            synchronized (store) {
                bytes = fileRoute.bytes(call);
            }
            send(exchange, 200, "application/octet-stream", bytes);
            return;
        }
        if (path.equals("/v3/mail/watermark")) {
            // a light tile with the account's number, to lay under what the account shows
            byte[] png;
            synchronized (store) {
                png = LoginChecks.png(call.account.uid.replaceAll("\\D", ""), 160, 80, 0xFFFFFF, 0xE0E0E0);
            }
            send(exchange, 200, "image/png", png);
            return;
        }
        if (path.equals("/v1/avatar4other")) {
            MailStore.Attachment avatar;
            synchronized (store) {
                MailStore.Account owner = store.findAccount(MailStore.str(call.data, "email"));
                avatar = owner == null ? null : owner.avatar;
            }
            if (avatar == null) {
                // no photo: the client keeps its default picture
                send(exchange, 304, "application/json;charset=UTF-8", new byte[0]);
            } else {
                send(exchange, 200, avatar.contentType, avatar.data);
            }
            return;
        }
        JsonElement answer;
        synchronized (store) {
            answer = answer(call);
        }
        sendOk(exchange, answer);
    }

    private void handleGateway(HttpExchange exchange, String path, HttpForm form, String text) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String bearer = authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)
                ? authorization.substring(7).trim() : form.get("accesstoken");
        Route route = routes.get(path);
        MailStore.Account account;
        synchronized (store) {
            try {
                account = store.findAccount(token(bearer).email);
            } catch (Failure f) {
                // the gateway client refreshes its token on 401
                throw new Failure(401, String.valueOf(f.httpStatus), f.getMessage());
            }
        }
        java.util.regex.Matcher reply = java.util.regex.Pattern.compile("/api/mails/([^/]+)/(createreply|createreplyall)")
                .matcher(path);
        boolean builtIn = path.equals("/api/email/infos") || reply.matches();
        if (route == null && !builtIn) {
            throw new Failure(404, CODE_NOT_FOUND, "no such path: " + path);
        }
        JsonObject data = parseData(text != null ? text : form.get("data"));
        JsonElement answer;
        synchronized (store) {
            if (path.equals("/api/email/infos")) {
                answer = MailExtras.emailInfos(store, data);
            } else if (reply.matches()) {
                answer = MailExtras.createReply(account, java.net.URLDecoder.decode(reply.group(1),
                        StandardCharsets.UTF_8), reply.group(2).endsWith("all"));
            } else {
                answer = route.answer(new Call(path, form, data, account, text));
            }
        }
        send(exchange, 200, "application/json;charset=UTF-8",
                String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement answer(Call call) {
        switch (call.path) {
            case "/v3/system/apilocation":
                return apiLocation(call, knowsDomain(domainOf(MailStore.str(call.data, "email"))));
            case PRIVATE_LOCATION + "/v3/system/apilocation":
                return apiLocation(call, store.privateDomains.contains(domainOf(MailStore.str(call.data, "email"))));
            case "/v3/system/autodiscover":
                return autoDiscover(call);
            case "/v3/system/login":
                return login(call);
            case "/v3/system/refreshtoken":
                return refresh(call);
            case "/v3/system/smsdynamiccode":
                return LoginChecks.sendSmsCode(store, call.data, now());
            case "/v3/system/securityphonecode":
                return LoginChecks.sendBindPhoneCode(store, call.account, call.data);
            case "/v3/system/bindsecurityphone":
                return LoginChecks.bindSecurityPhone(store, call.account, call.data);
            case "/v3/system/shouldmodifypassword":
                // the stand-in keeps no rule that forces a new password
                return null;
            case "/v3/edusystem/imagecheckcode":
                // GET asks for an image, POST checks the code read from it
                return call.data.has("code") ? LoginChecks.verifyImageCheckCode(store, call.data, now())
                        : LoginChecks.imageCheckCode(store, call.data, now());
            case "/v3/system/logout":
            case "/v3/system/logoutdevice":
                // the token ends however the client names it
                store.accessTokens.remove(call.params.get("accesstoken"));
                store.accessTokens.remove(MailStore.str(call.data, "accessToken"));
                store.accessTokens.remove(MailStore.str(call.data, "accesstoken"));
                return null;
            case "/v3/system/bindtoken":
                call.account.deviceTokens.add(String.valueOf(MailStore.str(call.data, "deviceCode")));
                return null;
            case "/v3/system/unbindtoken":
            case "/v3/system/unbinddevicetoken":
                for (MailStore.Account a : store.accounts.values()) {
                    a.deviceTokens.remove(String.valueOf(MailStore.str(call.data, "deviceToken")));
                }
                return null;
            case "/v3/system/webtoken": {
                // the token travels in the data here, not as a parameter
                MailStore.Token owner = token(MailStore.str(call.data, "accesstoken"));
                int seconds = call.data.has("timeOut") ? call.data.get("timeOut").getAsInt() : 0;
                JsonObject data = new JsonObject();
                data.addProperty("webToken", store.newId("w") + UUID.randomUUID().toString().replace("-", ""));
                data.addProperty("expireTime", now() + (seconds > 0 ? seconds : 1800) * 1000L);
                store.webTokens.put(data.get("webToken").getAsString(), owner.email);
                return data;
            }
            case "/v3/system/loginqrcode": {
                // the web client's code is confirmed for the scanning account
                String code = MailStore.str(call.data, "qrcode");
                if (code == null || !store.qrCodes.containsKey(code) || store.qrCodes.get(code) != null) {
                    throw new Failure(200, CODE_NOT_FOUND, "the QR code is not valid or was used");
                }
                store.qrCodes.put(code, call.account.email);
                JsonObject data = new JsonObject();
                data.addProperty("resultCode", 200);
                data.addProperty("resultMsg", "confirmed");
                return data;
            }
            case "/v3/folders/sync":
                return MailSync.folders(store, call.account, MailStore.str(call.data, "syncKey"));
            case "/v3/items/sync":
                return MailSync.items(store, call.account, call.data);
            case "/v3/items/update":
                return call.data.has("contacts") ? store.contacts.update(call.account, call.data)
                        : call.data.has("calendars") ? store.calendar.update(call.account, call.data)
                        : MailSync.update(store, call.account, call.data, now());
            case "/v3/mail/detail":
                return MailSync.detail(call.account, call.data);
            case "/v3/mail/toreadstatus":
                return MailSync.readStatus(store, call.account, call.data);
            case "/v3/items/search":
                return MailSync.search(call.account, call.data);
            case "/v3/tag/add":
                return MailSync.addTag(store, call.account, call.data);
            case "/v3/tag/update":
                return MailSync.updateTag(store, call.account, call.data);
            case "/v3/tag/remove":
                return MailSync.removeTag(store, call.account, call.data);
            case "/v1/attachment/upload":
                return upload(call);
            case "/v1/avatar": {
                byte[] photo = call.file("avatar");
                if (photo == null) {
                    throw new Failure(200, CODE_BAD_REQUEST, "no photo in the request");
                }
                MailStore.Account owner = call.data.has("email") ? store.findAccount(MailStore.str(call.data, "email"))
                        : call.account;
                if (owner == null) {
                    throw new Failure(200, CODE_NOT_FOUND, "no account " + MailStore.str(call.data, "email"));
                }
                owner.avatar = new MailStore.Attachment(store.newId("p"), "avatar", "image/jpeg", photo);
                JsonObject data = new JsonObject();
                data.addProperty("fileId", owner.avatar.id);
                return data;
            }
            case ImapConfigBook.PATH:
                return store.imapConfigs.answer(call.data);
            case "/v1/attachment/uploadid": {
                JsonObject data = new JsonObject();
                data.addProperty("uploadId", store.newId("up"));
                return data;
            }
            default:
                if (MailExtras.PATHS.contains(call.path)) {
                    return MailExtras.answer(this, store, call, now());
                }
                Route route = routes.get(call.path);
                if (route == null) {
                    throw new Failure(404, CODE_NOT_FOUND, "no such path: " + call.path);
                }
                return route.answer(call);
        }
    }

    // ---------------------------------------------------------------- checks

    private MailStore.Token token(String value) {
        MailStore.Token token = value == null ? null : store.accessTokens.get(value);
        if (token == null) {
            throw new Failure(421, "421", "access token is not valid");
        }
        if (token.expiresAt <= now()) {
            throw new Failure(422, "422", "access token expired");
        }
        return token;
    }

    /**
     * The signature is checked with the app key the request names (login, apiLocation), else the
     * key the token was issued to, else every key this server knows.
     */
    private void checkSignature(HttpForm form, MailStore.Token token) {
        String sign = form.get("sign");
        String timestamp = form.get("timestamp");
        if (sign == null || timestamp == null || !form.has("timeKey")) {
            throw new Failure(200, CODE_SIGN_FAIL, "request is not signed");
        }
        Set<String> keys = new LinkedHashSet<>();
        String named = form.get("appkey");
        if (named != null && (store.appKeys.isEmpty() || store.appKeys.contains(named))) {
            keys.add(named);
        }
        if (token != null && token.appKey != null) {
            keys.add(token.appKey);
        }
        keys.addAll(store.appKeys);
        for (String key : keys) {
            String secret = md5Hex(key + timestamp);
            if (sign.equalsIgnoreCase(hmacMd5(secret, form.signText(false)))
                    || sign.equalsIgnoreCase(hmacMd5(secret, form.signText(true)))) {
                if (key.equals(named) && store.appKeys.isEmpty()) {
                    // trust on first use: with no key configured, the first key a signed request
                    // names (apiLocation, login) becomes the known key
                    store.appKeys.add(key);
                }
                return;
            }
        }
        throw new Failure(200, CODE_SIGN_FAIL, "signature does not match");
    }

    private void checkClock(HttpForm form) {
        long timestamp;
        try {
            timestamp = Long.parseLong(form.get("timestamp"));
        } catch (NumberFormatException e) {
            throw new Failure(200, CODE_SIGN_FAIL, "bad timestamp");
        }
        if (Math.abs(timestamp - now()) > MAX_CLOCK_SKEW) {
            throw new Failure(200, CODE_CLOCK, "local time differs from server time");
        }
    }

    static String md5Hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return hex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hmacMd5(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static JsonObject parseData(String data) {
        if (data == null || data.isEmpty() || data.equals("null")) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(data);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new Failure(200, CODE_BAD_REQUEST, "data is not JSON");
        }
    }

    // ---------------------------------------------------------------- account calls

    static String domainOf(String email) {
        return email == null ? "" : email.substring(email.indexOf('@') + 1).toLowerCase(Locale.ROOT);
    }

    /** Whether the public location services know the domain: one of an account, not a private deployment. */
    private boolean knowsDomain(String domain) {
        if (store.privateDomains.contains(domain)) {
            return false;
        }
        for (MailStore.Account a : store.accounts.values()) {
            if (domainOf(a.email).equals(domain)) {
                return true;
            }
        }
        return false;
    }

    private JsonElement apiLocation(Call call, boolean know) {
        JsonObject data = new JsonObject();
        data.addProperty("inside", false);
        data.addProperty("know", know);
        data.addProperty("oversea", false);
        data.addProperty("newOAuthLoginFlag", false);
        data.addProperty("serverPatchVersion", VERSION);
        // no "sso": the stand-in runs no single sign-on (OAuth) service, so logins take the password
        for (String kind : new String[]{"auth", "core", "stream", "push", "web", "gateway", "preview"}) {
            JsonObject url = new JsonObject();
            url.addProperty("originUrl", baseUrl());
            data.add(kind, url);
        }
        data.add("customFeatureConfig", new JsonObject());
        return data;
    }

    private JsonElement autoDiscover(Call call) {
        String email = call.params.get("email");
        String domain = call.params.containsKey("domain") ? call.params.get("domain") : domainOf(email);
        if (domain == null || !knowsDomain(domain.toLowerCase(Locale.ROOT))) {
            // the public cloud serves only the domains it has accounts for (not a private deployment's)
            throw new Failure(200, CODE_NOT_FOUND, "unknown domain");
        }
        JsonObject data = new JsonObject();
        JsonArray services = new JsonArray();
        for (String kind : new String[]{"CORE", "AUTH", "PREVIEW", "PUSH", "STREAM", "WEB", "GATEWAY"}) {
            JsonObject service = new JsonObject();
            service.addProperty("service", kind);
            service.addProperty("url", baseUrl());
            services.add(service);
        }
        data.add("services", services);
        data.addProperty("serviceVersion", VERSION);
        JsonObject extension = new JsonObject();
        extension.addProperty("isAlibabaDomain", "false");
        extension.addProperty("OAuthEnable", "false");
        extension.addProperty("known", String.valueOf(knowsDomain(domain == null ? "" : domain.toLowerCase(Locale.ROOT))));
        data.add("extension", extension);
        return data;
    }

    private JsonElement login(Call call) {
        String email = MailStore.str(call.data, "email");
        String password = MailStore.str(call.data, "password");
        String authType = call.params.get("authtype");
        boolean alilang = AUTH_ALILANG.equals(authType);
        if (alilang) {
            email = alilangMailAccount(MailStore.str(call.data, "alilangToken"));
        }
        MailStore.Account account = store.findAccount(email);
        if (account == null) {
            throw new Failure(200, CODE_BAD_PASSWORD, "The account or the password is wrong");
        }
        boolean passwordRight = alilang || password != null
                && (password.equals(account.password) || account.password.equals(store.plainPassword(password)));
        account.logins.add(new long[]{now(), passwordRight ? 1 : 0});
        if (LoginChecks.AUTH_SMS.equals(authType) || LoginChecks.AUTH_QUESTIONS.equals(authType)) {
            LoginChecks.checkFollowUp(store, account, passwordRight, authType, call.data, now());
        } else if (!alilang) {
            LoginChecks.checkPassword(store, account, passwordRight, now());
        }
        JsonObject data = issueTokens(account, call.params.get("appkey"), null);
        data.addProperty("email", account.email);
        data.addProperty("masterAccount", account.email);
        data.addProperty("userId", account.uid);
        data.addProperty("uid", account.uid);
        data.addProperty("nickname", account.nickname);
        data.addProperty("loginType", call.params.getOrDefault("authtype", "1"));
        data.addProperty("deviceId", UUID.nameUUIDFromBytes(account.email.getBytes(StandardCharsets.UTF_8)).toString());
        data.addProperty("accountType", 0);
        data.addProperty("isDefaultAccount", true);
        return data;
    }

    /**
     * The mail account of the user an Alilang token (the stand-in identity server's) was issued for: the
     * account whose name before the @ is that user's, or null.
     */
    private String alilangMailAccount(String token) {
        String user = standin.alilang.AlilangServer.getInstance().accountOf(token);
        for (MailStore.Account account : store.accounts.values()) {
            if (user != null && account.email.toLowerCase(Locale.ROOT).startsWith(user.toLowerCase(Locale.ROOT) + "@")) {
                return account.email;
            }
        }
        return null;
    }

    private JsonObject issueTokens(MailStore.Account account, String appKey, MailStore.Token refreshToken) {
        long now = now();
        MailStore.Token access = new MailStore.Token(UUID.randomUUID().toString().replace("-", ""), account.email,
                appKey, now + store.accessTokenLifetime);
        store.accessTokens.put(access.value, access);
        if (refreshToken == null) {
            refreshToken = new MailStore.Token("r" + UUID.randomUUID().toString().replace("-", ""), account.email,
                    appKey, now + store.refreshTokenLifetime);
            store.refreshTokens.put(refreshToken.value, refreshToken);
        }
        JsonObject data = new JsonObject();
        data.addProperty("accessToken", access.value);
        data.addProperty("expiredTime", access.expiresAt);
        data.addProperty("refreshToken", refreshToken.value);
        data.addProperty("rtExpiredTime", refreshToken.expiresAt);
        return data;
    }

    private JsonElement refresh(Call call) {
        MailStore.Token old = store.refreshTokens.get(String.valueOf(MailStore.str(call.data, "refreshToken")));
        if (store.endedRefreshTokens.contains(String.valueOf(MailStore.str(call.data, "refreshToken")))) {
            throw new Failure(200, CODE_RELOGIN, "the session was ended, log in again");
        }
        if (old == null || old.expiresAt <= now() || store.findAccount(old.email) == null) {
            throw new Failure(200, CODE_BAD_REFRESH_TOKEN, "refresh token is not valid");
        }
        MailStore.Token keep = old;
        if (call.data.has("updateRefreshToken") && call.data.get("updateRefreshToken").getAsBoolean()) {
            store.refreshTokens.remove(old.value);
            keep = null;
        }
        String appKey = call.params.containsKey("appkey") ? call.params.get("appkey") : old.appKey;
        return issueTokens(store.findAccount(old.email), appKey, keep);
    }

    // ---------------------------------------------------------------- files

    private JsonElement upload(Call call) {
        if (call.files.isEmpty()) {
            throw new Failure(200, CODE_BAD_REQUEST, "no file in the request");
        }
        HttpForm.FilePart file = call.files.get(0);
        String location = store.newId("tmp/");
        store.uploads.put(location, new MailStore.Attachment(store.newId("a"), file.fileName, file.contentType,
                file.data));
        JsonObject data = new JsonObject();
        data.addProperty("tempLocation", location);
        return data;
    }

    private void download(HttpExchange exchange, Call call, String range) throws IOException {
        MailStore.Attachment file;
        synchronized (store) {
            file = MailSync.attachment(call.account, MailStore.str(call.data, "mailId"),
                    MailStore.str(call.data, "fileId"));
        }
        sendFile(exchange, file, range);
    }

    private void sendFile(HttpExchange exchange, MailStore.Attachment file, String range) throws IOException {
        if (file == null) {
            throw new Failure(404, CODE_NOT_FOUND, "no such attachment");
        }
        byte[] bytes = file.data;
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", 2);
            int from = Integer.parseInt(parts[0].trim());
            int to = parts.length > 1 && !parts[1].trim().isEmpty() ? Integer.parseInt(parts[1].trim()) : bytes.length - 1;
            if (from < bytes.length) {
                byte[] slice = new byte[Math.min(to, bytes.length - 1) - from + 1];
                System.arraycopy(bytes, from, slice, 0, slice.length);
                exchange.getResponseHeaders().add("Content-Range",
                        "bytes " + from + "-" + (from + slice.length - 1) + "/" + bytes.length);
                bytes = slice;
                status = 206;
            }
        }
        exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + file.name + "\"");
        send(exchange, status, file.contentType, bytes);
    }

    // ---------------------------------------------------------------- answers

    private static void sendOk(HttpExchange exchange, JsonElement data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", "200");
        answer.addProperty("resultMsg", "success");
        if (data != null) {
            answer.add("data", data);
        }
        send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

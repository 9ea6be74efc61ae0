package standin.alilang;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the identity server of the older security SDK (com.alibaba.securitysdk; outside, not
 * to be had), on https://127.0.0.1 (JDK HttpsServer; its key and the device certificates it hands
 * out are made by the JDK's keytool at start). It answers the SDK's /auth/rpc routes with the SDK's
 * beans ({success, code, reason, data}) and keeps its own state: users (account, password, phone,
 * card code), the devices bound to them, pending second auths with the SMS codes it "sends" (an
 * outbox per phone) and the tokens it issued. The password arrives Blowfish-encrypted with the
 * app's shared key; a wrong one is refused. A login from a device not bound yet needs the second
 * auth (SMS code and card code); passing it binds the device and gives it a device id (umid), which
 * the device certificate carries in its subject ("CN=account|umid|empId") and a token renewal must name.
 */
public final class SecuritySdkServer {

    public static final int WRONG_PASSWORD = 1001;
    public static final int NO_SUCH_AUTH = 1002;
    public static final int WRONG_CODE = 1003;
    public static final int BAD_TOKEN = 102;
    private static final String STORE_PASSWORD = "standin";

    private static final class User {
        String account;
        String password;
        String phone;
        String card;
        String empId;
    }

    private final HttpsServer https;
    private final String blowfishKey;
    private final File dir;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> deviceOwners = new HashMap<>();
    private final Map<String, String> deviceUmids = new HashMap<>();
    private final Map<String, String[]> pendingAuths = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, List<String>> smsOutbox = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> refreshTokens = new HashMap<>();

    private SecuritySdkServer(String blowfishKey) throws Exception {
        this.blowfishKey = blowfishKey;
        dir = Files.createTempDirectory("security-sdk-standin").toFile();
        File serverStore = keytool("server", "CN=127.0.0.1", STORE_PASSWORD, "-ext", "SAN=ip:127.0.0.1");
        KeyStore keys = load(serverStore);
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin", keys.getCertificate("server"));
        try (OutputStream out = new FileOutputStream(trustStore())) {
            trust.store(out, STORE_PASSWORD.toCharArray());
        }
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/auth/rpc/", this::handle);
        https.start();
    }

    /** Starts on a free port; blowfishKey is the app's key the SDK encrypts passwords with. */
    public static SecuritySdkServer start(String blowfishKey) throws Exception {
        return new SecuritySdkServer(blowfishKey);
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    /** A PKCS12 store (password "standin") holding the server's certificate, for the client to trust. */
    public File trustStore() {
        return new File(dir, "trust.p12");
    }

    public void stop() {
        https.stop(0);
    }

    public synchronized void addUser(String account, String password, String phone, String card) {
        User user = new User();
        user.account = account;
        user.password = password;
        user.phone = phone;
        user.card = card;
        user.empId = String.valueOf(200000 + users.size() + 1);
        users.put(account, user);
    }

    /** SMS texts the server sent to this phone, oldest first. */
    public synchronized List<String> smsTo(String phone) {
        List<String> list = smsOutbox.get(phone);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    /** The account a device is bound to, or null. */
    public synchronized String ownerOf(String device) {
        String empId = deviceOwners.get(device);
        for (User user : users.values()) {
            if (user.empId.equals(empId)) {
                return user.account;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            Map<String, String> form = form(exchange.getRequestBody());
            answer = route(exchange.getRequestURI().getPath(), form).toJSONString();
        } catch (Exception e) {
            answer = error(500, String.valueOf(e)).toJSONString();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject route(String path, Map<String, String> form) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String device = form.get("device_id");
        JSONObject data = new JSONObject();
        switch (name) {
            case "getServerTime.json":
                data.put("server_time", String.valueOf(System.currentTimeMillis()));
                return ok(data);
            case "login.json": {
                User user = users.get(form.get("account"));
                if (user == null || form.get("pwd") == null || !user.password.equals(decrypt(form.get("pwd")))) {
                    return error(WRONG_PASSWORD, "Account or password is wrong");
                }
                String authCode = UUID.randomUUID().toString();
                pendingAuths.put(authCode, new String[] {user.account, device});
                data.put("accountType", "1");
                data.put("authCode", authCode);
                data.put("realAccount", user.account);
                data.put("empId", user.empId);
                data.put("lastName", user.account);
                data.put("mainland", "true");
                data.put("publicAccountAmount", "0");
                data.put("owner", deviceOwners.containsKey(device) ? deviceOwners.get(device) : "");
                return ok(data);
            }
            case "sendOauthCode.json": {
                String[] auth = pendingAuths.get(form.get("authCode"));
                if (auth == null) {
                    return error(NO_SUCH_AUTH, "The login has expired, please log in again");
                }
                User user = users.get(auth[0]);
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(form.get("authCode"), code);
                List<String> inbox = smsOutbox.get(user.phone);
                if (inbox == null) {
                    inbox = new ArrayList<>();
                    smsOutbox.put(user.phone, inbox);
                }
                inbox.add(code);
                data.put("cellphone", "****" + user.phone.substring(user.phone.length() - 4));
                return ok(data);
            }
            case "authValidate.json": {
                String authCode = form.get("authCode");
                String[] auth = pendingAuths.get(authCode);
                if (auth == null) {
                    return error(NO_SUCH_AUTH, "The login has expired, please log in again");
                }
                User user = users.get(auth[0]);
                String code = smsCodes.get(authCode);
                if (code == null || !code.equals(form.get("phoneCode")) || !user.card.equals(form.get("credId"))) {
                    return error(WRONG_CODE, "The verification code is wrong");
                }
                pendingAuths.remove(authCode);
                deviceOwners.put(auth[1], user.empId);
                deviceUmids.put(auth[1], "UM" + (100000000 + random.nextInt(900000000)));
                return tokens(user);
            }
            case "getAccessToken.json": {
                String[] auth = pendingAuths.remove(form.get("authCode"));
                if (auth == null || !users.get(auth[0]).empId.equals(deviceOwners.get(device))) {
                    return error(NO_SUCH_AUTH, "The login has expired, please log in again");
                }
                return tokens(users.get(auth[0]));
            }
            case "verify.json": {
                User user = tokens.get(form.get("accessToken"));
                if (user == null || !user.empId.equals(deviceOwners.get(device))) {
                    return error(BAD_TOKEN, "Please log in again");
                }
                return ok(data);
            }
            case "refreshToken.json": {
                User user = refreshTokens.get(form.get("refreshToken"));
                if (user == null) {
                    return error(BAD_TOKEN, "Please log in again");
                }
                if (!form.get("umid").equals(deviceUmids.get(device))) {
                    return error(BAD_TOKEN, "This device's certificate is not valid");
                }
                refreshTokens.remove(form.get("refreshToken"));
                tokens.remove(form.get("accessToken"));
                return tokens(user);
            }
            case "logout.json":
                tokens.remove(form.get("accessToken"));
                if ("Y".equals(form.get("isdel_device"))) {
                    deviceOwners.remove(device);
                }
                return ok(data);
            case "apply.json": {
                User user = tokens.get(form.get("accessToken"));
                if (user == null) {
                    return error(BAD_TOKEN, "Please log in again");
                }
                String password = UUID.randomUUID().toString();
                String dname = "CN=" + user.account + "|" + deviceUmids.get(device) + "|" + user.empId;
                File store = keytool("device" + random.nextInt(1000000), dname, password);
                data.put("name", user.account);
                data.put("p12_pwd", password);
                data.put("p12_file", Base64.getEncoder().encodeToString(Files.readAllBytes(store.toPath())));
                return ok(data);
            }
            default:
                return error(404, "No such service: " + name);
        }
    }

    private JSONObject tokens(User user) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens.put(access, user);
        refreshTokens.put(refresh, user);
        JSONObject data = new JSONObject();
        data.put("accessToken", access);
        data.put("refreshToken", refresh);
        return ok(data);
    }

    /** The SDK's password: Blowfish/CFB64 under the shared key (iv: its first 8 characters), as hex. */
    private String decrypt(String hex) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("Blowfish/CFB64/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(blowfishKey.getBytes(), "Blowfish"),
                new IvParameterSpec(blowfishKey.substring(0, 8).getBytes()));
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }

    /** A new key pair with a self-signed certificate in a PKCS12 store under the password. */
    private File keytool(String alias, String dname, String password, String... extra) throws Exception {
        File store = new File(dir, alias + ".p12");
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        for (String arg : new String[] {"-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", dname, "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", password}) {
            command.add(arg);
        }
        for (String arg : extra) {
            command.add(arg);
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool: " + output);
        }
        return store;
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        return store;
    }

    static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static JSONObject ok(JSONObject data) {
        JSONObject entity = new JSONObject();
        entity.put("success", true);
        entity.put("code", 200);
        entity.put("data", data);
        return entity;
    }

    private static JSONObject error(int code, String reason) {
        JSONObject entity = new JSONObject();
        entity.put("success", false);
        entity.put("code", code);
        entity.put("reason", reason);
        return entity;
    }
}

package standin.alilang;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.mailserver.MailStandInServer;

/**
 * Stand-in for the Alilang identity server (outside, not to be had) that the Alilang login screens'
 * presenters talk to. It answers over HTTP on the stand-in mail server's port ({@link #register}),
 * form posts to {@link #PATH}identify/... and userinfo/... .json (the paths of the identity service
 * that the older security SDK also names), which the app reaches through its setting
 * HOST_URL_ALILANG_LOGIN. It keeps its own state: the users (account, password,
 * phone, bound devices, public accounts they may act as), the pending second-auth codes, the SMS codes
 * it "sends" (kept in an outbox per phone, the way the phone would receive them) and the tokens it
 * issued. Each answer is the server's plain entity: {success, code, reason, data (JSON text)}.
 * A login from a device that the user has not bound yet needs the second auth (an SMS code to the
 * user's phone); passing it binds the device.
 */
public final class AlilangServer {

    public static final int WRONG_PASSWORD = 1001;
    public static final int NO_SUCH_AUTH = 1002;
    public static final int WRONG_CODE = 1003;
    public static final int BAD_TOKEN = 1004;
    public static final int NOT_ALLOWED = 1005;
    public static final int NOT_CONFIRMED = 1006;

    /** The identity service's paths under the stand-in mail server. */
    public static final String PATH = "/auth/rpc/";

    private static final AlilangServer INSTANCE = new AlilangServer();

    public static AlilangServer getInstance() {
        return INSTANCE;
    }

    private static final class User {
        String account;
        String password;
        String phone;
        String empId;
        final List<String> devices = new ArrayList<>();
        final Map<String, Boolean> publicAccounts = new LinkedHashMap<>();
    }

    private static final class PendingAuth {
        User user;
        String device;
        String smsCode;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, PendingAuth> pendingAuths = new LinkedHashMap<>();
    private final Map<String, User> tokens = new LinkedHashMap<>();
    private final Map<String, User> oneStepSessions = new LinkedHashMap<>();
    private final Map<String, List<String>> smsOutbox = new LinkedHashMap<>();

    private AlilangServer() {
    }

    /** Serves this server's paths on the stand-in mail server. */
    public static void register(MailStandInServer server) {
        server.addStream(PATH, INSTANCE::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = route(exchange.getRequestURI().getPath().substring(PATH.length()),
                    SecuritySdkServer.form(exchange.getRequestBody()));
        } catch (Exception e) {
            answer = error(500, String.valueOf(e));
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String route(String path, Map<String, String> form) {
        switch (path) {
            case "identify/login.json":
                return login(form.get("account"), form.get("pwd"), form.get("device_id"));
            case "identify/sendOauthCode.json":
                return sendCode(form.get("authCode"));
            case "identify/authValidate.json":
                return validate(form.get("authCode"), form.get("phone"), form.get("phoneCode"));
            case "identify/abortAuth.json":
                return abort(form.get("authCode"));
            case "userinfo/getUserAccounts.json":
                return userAccounts(form.get("accessToken"));
            case "identify/exchangePublicAccountAccessToken.json":
                return exchange(form.get("accessToken"), form.get("account"));
            case "identify/oneStepSession.json":
                return oneStepSession(form.get("device_id"));
            case "identify/verify.json":
                return verifyOneStep(form.get("sessionId"));
            default:
                return error(404, "No such service: " + path);
        }
    }

    /** Adds (or replaces) a user of the directory. */
    public synchronized void addUser(String account, String password, String phone) {
        User user = new User();
        user.account = account;
        user.password = password;
        user.phone = phone;
        user.empId = String.valueOf(100000 + users.size() + 1);
        users.put(account, user);
    }

    /** Lets the user log in as a public (shared) account; available=false lists it greyed out. */
    public synchronized void addPublicAccount(String account, String publicAccount, boolean available) {
        users.get(account).publicAccounts.put(publicAccount, available);
    }

    /** SMS texts the server sent to this phone, oldest first. */
    public synchronized List<String> smsTo(String phone) {
        List<String> list = smsOutbox.get(phone);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    /** identify/login.json: password check; a device not bound yet gets an auth code for the second auth. */
    private synchronized String login(String account, String password, String device) {
        User user = users.get(account);
        if (user == null || !user.password.equals(password)) {
            return error(WRONG_PASSWORD, "Account or password is wrong");
        }
        JSONObject data = new JSONObject();
        data.put("empId", user.empId);
        data.put("realAccount", user.account);
        data.put("lastName", user.account);
        data.put("publicAccountAmount", user.publicAccounts.size());
        if (!user.devices.contains(device)) {
            PendingAuth auth = new PendingAuth();
            auth.user = user;
            auth.device = device;
            String authCode = UUID.randomUUID().toString();
            pendingAuths.put(authCode, auth);
            data.put("authCode", authCode);
            data.put("verifyPhoneCode", Boolean.TRUE);
        } else {
            data.put("accessToken", issueToken(user));
        }
        return ok(data);
    }

    /** identify/sendOauthCode.json: sends a fresh six-digit code to the user's phone. */
    private synchronized String sendCode(String authCode) {
        PendingAuth auth = pendingAuths.get(authCode);
        if (auth == null) {
            return error(NO_SUCH_AUTH, "The login has expired, please log in again");
        }
        auth.smsCode = String.format("%06d", random.nextInt(1000000));
        List<String> inbox = smsOutbox.get(auth.user.phone);
        if (inbox == null) {
            inbox = new ArrayList<>();
            smsOutbox.put(auth.user.phone, inbox);
        }
        inbox.add(auth.smsCode);
        String phone = auth.user.phone;
        JSONObject data = new JSONObject();
        data.put("cellphone", phone.length() > 4 ? "****" + phone.substring(phone.length() - 4) : phone);
        data.put("phoneCode", phone.length() > 4 ? phone.substring(0, phone.length() - 4) : "");
        return ok(data);
    }

    /** identify/authValidate.json: checks phone and code, binds the device and issues a token. */
    private synchronized String validate(String authCode, String phone, String code) {
        PendingAuth auth = pendingAuths.get(authCode);
        if (auth == null) {
            return error(NO_SUCH_AUTH, "The login has expired, please log in again");
        }
        if (auth.smsCode == null || !auth.smsCode.equals(code)
                || (phone != null && phone.length() > 0 && !auth.user.phone.equals(phone))) {
            return error(WRONG_CODE, "The verification code is wrong");
        }
        pendingAuths.remove(authCode);
        auth.user.devices.add(auth.device);
        JSONObject data = new JSONObject();
        data.put("accessToken", issueToken(auth.user));
        data.put("refreshToken", UUID.randomUUID().toString());
        return ok(data);
    }

    /** identify/abortAuth.json: drops a pending second auth. */
    private synchronized String abort(String authCode) {
        pendingAuths.remove(authCode);
        return ok(new JSONObject());
    }

    /** userinfo/getUserAccounts.json: the public accounts the token's user may act as. */
    private synchronized String userAccounts(String token) {
        User user = tokens.get(token);
        if (user == null) {
            return error(BAD_TOKEN, "Please log in again");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Boolean> e : user.publicAccounts.entrySet()) {
            JSONObject item = new JSONObject();
            item.put("account", e.getKey());
            item.put("available", e.getValue() ? "T" : "F");
            item.put("ownerEmpId", user.empId);
            list.add(item);
        }
        JSONObject inner = new JSONObject();
        inner.put("users", list);
        JSONObject data = new JSONObject();
        data.put("userAccounts", inner);
        return ok(data);
    }

    /** identify/exchangePublicAccountAccessToken.json: a token for a public account of the user. */
    private synchronized String exchange(String token, String publicAccount) {
        User user = tokens.get(token);
        if (user == null) {
            return error(BAD_TOKEN, "Please log in again");
        }
        if (!Boolean.TRUE.equals(user.publicAccounts.get(publicAccount))) {
            return error(NOT_ALLOWED, "This account can't be used");
        }
        User shared = users.get(publicAccount);
        if (shared == null) {
            shared = new User();
            shared.account = publicAccount;
            shared.password = UUID.randomUUID().toString();
            shared.phone = user.phone;
            shared.empId = user.empId;
        }
        JSONObject data = new JSONObject();
        data.put("accessToken", issueToken(shared));
        data.put("refreshToken", UUID.randomUUID().toString());
        return ok(data);
    }

    /** identify/oneStepSession.json: a session the Alilang app on this phone confirms for its user. */
    private synchronized String oneStepSession(String device) {
        String sessionId = UUID.randomUUID().toString();
        oneStepSessions.put(sessionId, null);
        JSONObject data = new JSONObject();
        data.put("sessionId", sessionId);
        data.put("eventId", device);
        return ok(data);
    }

    /** What the Alilang app sends when its user confirms the one-step login. */
    public synchronized void confirmOneStep(String sessionId, String account) {
        if (oneStepSessions.containsKey(sessionId) && users.containsKey(account)) {
            oneStepSessions.put(sessionId, users.get(account));
        }
    }

    /** identify/verify.json: the token of a confirmed one-step session. */
    private synchronized String verifyOneStep(String sessionId) {
        User user = oneStepSessions.get(sessionId);
        if (user == null) {
            return error(NOT_CONFIRMED, "Alilang has not confirmed this login");
        }
        oneStepSessions.remove(sessionId);
        JSONObject data = new JSONObject();
        data.put("accessToken", issueToken(user));
        data.put("realAccount", user.account);
        data.put("empId", user.empId);
        data.put("publicAccountAmount", user.publicAccounts.size());
        return ok(data);
    }

    /** The account a token was issued for, or null. */
    public synchronized String accountOf(String token) {
        User user = tokens.get(token);
        return user == null ? null : user.account;
    }

    private String issueToken(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    private static String ok(JSONObject data) {
        JSONObject entity = new JSONObject();
        entity.put("success", true);
        entity.put("code", 200);
        entity.put("data", data.toJSONString());
        return entity.toJSONString();
    }

    private static String error(int code, String reason) {
        JSONObject entity = new JSONObject();
        entity.put("success", false);
        entity.put("code", code);
        entity.put("reason", reason);
        return JSON.toJSONString(entity);
    }
}

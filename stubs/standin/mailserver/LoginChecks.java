package standin.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * STAND-IN, not the product's server: the login checks of the stand-in mail server
 * ({@link MailStandInServer}), computed from each account's settings in {@link MailStore}: an
 * account with lockAfterFailures is locked after that many wrong passwords in a row (resultCode
 * 1119, unlocked by the image check code of the answer's session); an account with secondVerify
 * answers a right password with 3003 (security questions), 3002 (security phone, questions or a
 * code by SMS) or 3015 (a code by SMS) and an errorInfo {sessionId, questions, securityPhone}; the
 * follow-up logins (authtype 10 with the answers, 9 with the SMS code) of that session get the
 * tokens. SMS codes are not sent anywhere: they land in {@link MailStore#smsOutbox} and on stdout.
 */
final class LoginChecks {

    static final String CODE_LOCKED = "1119";
    static final String CODE_QUESTIONS = "3003";
    static final String CODE_SECURITY_PHONE = "3002";
    static final String CODE_SMS_VERIFY = "3015";
    /** authtype of the follow-up logins, as the client's RpcAccountServiceImpl sends them. */
    static final String AUTH_SMS = "9", AUTH_QUESTIONS = "10";
    /** How long a second-verify or unlock session stays open. */
    static final long SESSION_LIFETIME = 10 * 60_000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** An open login session: the unlock of a locked account or a pending second verify. */
    static final class Session {
        final String id, email, kind;
        final long expiresAt;
        String captcha, smsCode;

        Session(String id, String email, String kind, long expiresAt) {
            this.id = id;
            this.email = email;
            this.kind = kind;
            this.expiresAt = expiresAt;
        }
    }

    private LoginChecks() {
    }

    /**
     * Checks a password login (authtype 1 or none) of a known account: counts wrong passwords,
     * answers a locked account with 1119 and a right password of an account with a second verify
     * with its code. Returns normally when the login may get its tokens.
     */
    static void checkPassword(MailStore store, MailStore.Account account, boolean passwordRight, long now) {
        if (account.locked) {
            throw lockedFailure(store, account, now);
        }
        if (!passwordRight) {
            account.failures++;
            if (account.lockAfterFailures > 0 && account.failures >= account.lockAfterFailures) {
                account.locked = true;
                throw lockedFailure(store, account, now);
            }
            throw new MailStandInServer.Failure(200, MailStandInServer.CODE_BAD_PASSWORD,
                    "The account or the password is wrong");
        }
        account.failures = 0;
        if (account.secondVerify == null) {
            return;
        }
        Session session = open(store, account, account.secondVerify, now);
        JsonObject info = new JsonObject();
        info.addProperty("sessionId", session.id);
        String code;
        switch (account.secondVerify) {
            case "questions":
                code = CODE_QUESTIONS;
                info.add("questions", questions(account));
                break;
            case "phone":
                code = CODE_SECURITY_PHONE;
                info.add("questions", questions(account));
                info.addProperty("securityPhone", masked(account.securityPhone));
                break;
            default:
                code = CODE_SMS_VERIFY;
                info.addProperty("securityPhone", masked(account.securityPhone));
                break;
        }
        throw new MailStandInServer.Failure(200, code, "second verify needed", info);
    }

    /**
     * Checks a follow-up login (authtype 9 or 10) against its session; the session ends when the
     * login passes.
     */
    static void checkFollowUp(MailStore store, MailStore.Account account, boolean passwordRight, String authType,
                              JsonObject data, long now) {
        Session session = session(store, MailStore.str(data, "sessionId"), now);
        if (session == null || !session.email.equalsIgnoreCase(account.email) || session.kind.equals("lock")) {
            throw new MailStandInServer.Failure(200, MailStandInServer.CODE_BAD_REQUEST,
                    "the login session is not valid");
        }
        if (!passwordRight) {
            throw new MailStandInServer.Failure(200, MailStandInServer.CODE_BAD_PASSWORD,
                    "The account or the password is wrong");
        }
        if (AUTH_QUESTIONS.equals(authType)) {
            if (session.kind.equals("sms") || !answersRight(account, data.get("questionAndAnswers"))) {
                throw new MailStandInServer.Failure(200, CODE_QUESTIONS, "the answers are wrong", retry(session, account));
            }
        } else {
            String code = MailStore.str(data, "dynamicCode");
            if (session.kind.equals("questions") || session.smsCode == null || !session.smsCode.equals(code)) {
                throw new MailStandInServer.Failure(200, session.kind.equals("sms") ? CODE_SMS_VERIFY
                        : CODE_SECURITY_PHONE, "the verification code is wrong", retry(session, account));
            }
        }
        store.loginSessions.remove(session.id);
    }

    /** /v3/system/smsdynamiccode {account, sessionId}: a new code to the account's phone. */
    static JsonElement sendSmsCode(MailStore store, JsonObject data, long now) {
        Session session = session(store, MailStore.str(data, "sessionId"), now);
        MailStore.Account account = store.findAccount(MailStore.str(data, "account"));
        if (session == null || account == null || !session.email.equalsIgnoreCase(account.email)
                || account.securityPhone == null || session.kind.equals("lock") || session.kind.equals("questions")) {
            throw new MailStandInServer.Failure(200, MailStandInServer.CODE_BAD_REQUEST,
                    "no phone verification for this session");
        }
        session.smsCode = String.format("%06d", RANDOM.nextInt(1_000_000));
        store.smsOutbox.put(account.securityPhone, session.smsCode);
        System.out.println("mail stand-in server: SMS to " + account.securityPhone + ": " + session.smsCode);
        return null;
    }

    /** /v3/system/securityphonecode {phone}: a code by SMS to the phone the account is to be bound to. */
    static JsonElement sendBindPhoneCode(MailStore store, MailStore.Account account, JsonObject data) {
        String phone = MailStore.str(data, "phone");
        if (phone == null || phone.isEmpty()) {
            throw new MailStandInServer.Failure(200, MailStandInServer.CODE_BAD_REQUEST, "no phone number");
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        store.smsOutbox.put(phone, code);
        System.out.println("mail stand-in server: SMS to " + phone + " for " + account.email + ": " + code);
        return null;
    }

    /** /v3/system/bindsecurityphone {phone, dynamicCode}: the phone becomes the account's security phone. */
    static JsonElement bindSecurityPhone(MailStore store, MailStore.Account account, JsonObject data) {
        String phone = MailStore.str(data, "phone");
        String code = MailStore.str(data, "dynamicCode");
        if (phone == null || code == null || !code.equals(store.smsOutbox.get(phone))) {
            throw new MailStandInServer.Failure(200, CODE_SMS_VERIFY, "the verification code is wrong");
        }
        store.smsOutbox.remove(phone);
        account.securityPhone = phone;
        return null;
    }

    /** /v3/edusystem/imagecheckcode GET {sessionId, width, height}: a new code as a PNG. */
    static JsonElement imageCheckCode(MailStore store, JsonObject data, long now) {
        Session session = session(store, MailStore.str(data, "sessionId"), now);
        if (session == null) {
            throw new MailStandInServer.Failure(200, MailStandInServer.CODE_BAD_REQUEST, "the session is not valid");
        }
        session.captcha = String.format("%04d", RANDOM.nextInt(10_000));
        int width = data.has("width") ? data.get("width").getAsInt() : 0;
        int height = data.has("height") ? data.get("height").getAsInt() : 0;
        JsonObject answer = new JsonObject();
        answer.addProperty("imgBase64", Base64.getEncoder().encodeToString(
                png(session.captcha, Math.max(width, 60), Math.max(height, 24), 0xF2F2F2, 0x1A237E)));
        return answer;
    }

    /** /v3/edusystem/imagecheckcode POST {sessionId, code}: a right code unlocks a locked account. */
    static JsonElement verifyImageCheckCode(MailStore store, JsonObject data, long now) {
        Session session = session(store, MailStore.str(data, "sessionId"), now);
        String code = MailStore.str(data, "code");
        if (session == null || session.captcha == null || code == null || !session.captcha.equals(code.trim())) {
            if (session != null) {
                // one try a code
                session.captcha = null;
            }
            throw new MailStandInServer.Failure(200, MailStandInServer.CODE_BAD_REQUEST, "the check code is wrong");
        }
        session.captcha = null;
        if (session.kind.equals("lock")) {
            MailStore.Account account = store.findAccount(session.email);
            if (account != null) {
                account.locked = false;
                account.failures = 0;
            }
            store.loginSessions.remove(session.id);
        }
        return null;
    }

    private static MailStandInServer.Failure lockedFailure(MailStore store, MailStore.Account account, long now) {
        JsonObject info = new JsonObject();
        info.addProperty("sessionId", open(store, account, "lock", now).id);
        return new MailStandInServer.Failure(200, CODE_LOCKED,
                "The password was wrong too often; the account is locked", info);
    }

    private static JsonObject retry(Session session, MailStore.Account account) {
        JsonObject info = new JsonObject();
        info.addProperty("sessionId", session.id);
        if (!session.kind.equals("sms")) {
            info.add("questions", questions(account));
        }
        if (account.securityPhone != null && !session.kind.equals("questions")) {
            info.addProperty("securityPhone", masked(account.securityPhone));
        }
        return info;
    }

    private static Session open(MailStore store, MailStore.Account account, String kind, long now) {
        store.loginSessions.values().removeIf(s -> s.expiresAt <= now);
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""), account.email, kind,
                now + SESSION_LIFETIME);
        store.loginSessions.put(session.id, session);
        return session;
    }

    private static Session session(MailStore store, String id, long now) {
        Session session = id == null ? null : store.loginSessions.get(id);
        return session == null || session.expiresAt <= now ? null : session;
    }

    private static JsonArray questions(MailStore.Account account) {
        JsonArray array = new JsonArray();
        account.securityQuestions.keySet().forEach(array::add);
        return array;
    }

    /** Each question answered (keyed by its text or its position), ignoring case and outer blanks. */
    private static boolean answersRight(MailStore.Account account, JsonElement sent) {
        if (sent == null || !sent.isJsonObject() || account.securityQuestions.isEmpty()) {
            return false;
        }
        JsonObject answers = sent.getAsJsonObject();
        int i = 0;
        for (Map.Entry<String, String> qa : account.securityQuestions.entrySet()) {
            String key = answers.has(qa.getKey()) ? qa.getKey() : String.valueOf(i);
            String answer = MailStore.str(answers, key);
            if (answer == null || !answer.trim().equalsIgnoreCase(qa.getValue().trim())) {
                return false;
            }
            i++;
        }
        return true;
    }

    /** 13812345678 -> 138****5678. */
    static String masked(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** Digits as 3x5 pixel glyphs: each row of a glyph is three bits. */
    private static final int[][] GLYPHS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 2, 2, 2}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** Draws the digits in ink on paper, scaled to the size, with no font needed. */
    static byte[] png(String digits, int width, int height, int paper, int ink) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int cell = Math.max(1, Math.min(width / (digits.length() * 4 + 1), height / 7));
        int left = (width - cell * (digits.length() * 4 - 1)) / 2;
        int top = (height - cell * 5) / 2;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, paper);
            }
        }
        for (int d = 0; d < digits.length(); d++) {
            int[] glyph = GLYPHS[digits.charAt(d) - '0'];
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((glyph[row] & (4 >> col)) == 0) {
                        continue;
                    }
                    int x0 = left + (d * 4 + col) * cell, y0 = top + row * cell;
                    for (int x = x0; x < x0 + cell && x < width; x++) {
                        for (int y = y0; y < y0 + cell && y < height; y++) {
                            image.setRGB(x, y, ink);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Reads an account's login settings from its data file entry. */
    static void load(MailStore.Account account, JsonObject a) {
        if (a.has("lockAfterFailures")) {
            account.lockAfterFailures = a.get("lockAfterFailures").getAsInt();
        }
        account.secondVerify = MailStore.str(a, "secondVerify");
        account.securityPhone = MailStore.str(a, "securityPhone");
        Map<String, String> questions = new LinkedHashMap<>();
        for (JsonElement e : MailStore.array(a, "securityQuestions")) {
            JsonObject qa = e.getAsJsonObject();
            questions.put(MailStore.str(qa, "question"), MailStore.str(qa, "answer"));
        }
        account.securityQuestions.putAll(questions);
    }
}

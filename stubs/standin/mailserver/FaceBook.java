package standin.mailserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in server side of face login: /v3/face/init and /v3/face/verifyresult, as
 * RpcFaceServiceImpl sends them. init ({enable, name, certNo}; turning on needs a name and an identity
 * number) opens a check for the token's account and answers certifyParam "sign=..&app_id=..&params=..",
 * params naming the check ("biz_no=face1"). verifyresult ({param, sign}) takes the credit SDK's answer: sign
 * must be the vendor's signature of param (HmacMD5 with VENDOR_KEY, as the credit SDK stand-in CreditApp
 * signs) and param must name an open check of the same account; the check closes and the answer is
 * resultCode 200 (else a failure code, which the face screens leave unanswered).
 * Added with {@link #register(MailStandInServer)}.
 */
public final class FaceBook {

    public static final String INIT = "/v3/face/init";
    public static final String VERIFY_RESULT = "/v3/face/verifyresult";
    /** The vendor's key; the credit SDK stand-in signs its results with the same one. */
    static final String VENDOR_KEY = "credit-standin-vendor";
    static final String MERCHANT_KEY = "mail-standin-merchant";
    static final String APP_ID = "mail-standin";

    /** The open checks: the account of each biz number. */
    private final Map<String, String> openChecks = new HashMap<>();
    private int seq;

    public static FaceBook register(MailStandInServer server) {
        FaceBook book = new FaceBook();
        server.addRoute(INIT, call -> book.init(call.account, call.data));
        server.addRoute(VERIFY_RESULT, call -> book.verifyResult(call.account, call.data));
        return book;
    }

    private synchronized JsonElement init(MailStore.Account account, JsonObject data) {
        boolean enable = data.has("enable") && data.get("enable").getAsBoolean();
        if (enable && (isEmpty(MailStore.str(data, "name")) || isEmpty(MailStore.str(data, "certNo")))) {
            throw new MailStandInServer.Failure(200, MailStandInServer.CODE_BAD_REQUEST, "a name and an identity number are needed");
        }
        String bizNo = "face" + (++seq);
        openChecks.put(bizNo, account.email);
        String params = "biz_no=" + bizNo;
        JsonObject answer = new JsonObject();
        answer.addProperty("certifyParam", "sign=" + encode(MailStandInServer.hmacMd5(MERCHANT_KEY, params))
                + "&app_id=" + APP_ID + "&params=" + encode(params));
        return answer;
    }

    private synchronized JsonElement verifyResult(MailStore.Account account, JsonObject data) {
        String param = MailStore.str(data, "param");
        if (param == null || !MailStandInServer.hmacMd5(VENDOR_KEY, param).equals(MailStore.str(data, "sign"))) {
            throw new MailStandInServer.Failure(200, "FaceSignFail", "the face result's signature does not match");
        }
        String bizNo = param.startsWith("biz_no=") ? param.substring(7) : param;
        if (!account.email.equals(openChecks.get(bizNo))) {
            throw new MailStandInServer.Failure(200, MailStandInServer.CODE_NOT_FOUND, "no open face check " + bizNo);
        }
        openChecks.remove(bizNo);
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", 200);
        return answer;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}

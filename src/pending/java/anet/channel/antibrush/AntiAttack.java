/*
 * Runs a single check-code round after a request is blocked. handleAntiAttack claims the round
 * through an atomic flag and keeps the caller's listener. It then fetches the check-code
 * description from the given URL on a background executor and starts an activity in the app's own
 * package with it, while a 60-second timeout is armed. parseCheckCodeImageData and
 * parseCheckCodeValidateResult are the public steps that fetch the image and send the entered
 * code. Every path that ends a round goes through notifyResult, which cancels the timeout, calls
 * the listener once and clears the flag.
 */
package anet.channel.antibrush;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import anet.channel.GlobalAppRuntimeInfo;
import anet.channel.Session;
import anet.channel.entity.ConnInfo;
import anet.channel.session.HttpSession;
import anet.channel.util.ALog;
import anet.channel.util.HttpUtil;
import anet.channel.util.ThreadPoolExecutorFactory;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AntiAttack {
    public static final int ANTI_ATTACK_CODE = 419;
    public static final String CHECK_CODE_DOMAIN_KEY = "checkcode";
    public static final String ANTI_ATTACK_ACTIVITY_ACTION = "mtopsdk.mtop.antiattack.checkcode.validate.activity_action";
    public static final String ANTI_ATTACK_FROM_AWCN = "fromawcn";
    public static final String Location = "Location";
    public static final String EXT_LOCATION = "x-location-ext";
    public static final String SET_COOKIE = "Set-Cookie";
    public static final String SUCCESS = "success";
    public static final int SC_OK = 200;
    /**
     * True from the moment a round is claimed until notifyResult runs. It is shared by every
     * caller in the process, so only one round can be open at a time.
     */
    private static AtomicBoolean isAntiAttacking = new AtomicBoolean(false);

    public interface AntiAttackListener {
        void onAntiAttackResult(boolean success, String cookie);
    }

    /**
     * The listener of the open round. notifyResult sets it to null after calling it, so a later
     * notify in the same round reaches no one.
     */
    private static volatile AntiAttackListener antiAttackListener = null;
    /**
     * The pending timeout of the open round, or null once notifyResult or a completed validate
     * request has cancelled it.
     */
    private static ScheduledFuture<?> mTimeoutTask;

    /**
     * 开始拦截处理,结果回调通知
     *
     * @param url
     * @param listener
     * @return 是否处理中
     */
    public static boolean handleAntiAttack(String url, AntiAttackListener listener) {
        // An empty URL or a null listener is rejected before the flag is touched, so a bad call
        // cannot block later rounds.
        if (TextUtils.isEmpty(url) || listener == null) {
            return false;
        }
        // Only the caller that flips the flag from false to true starts a round. A concurrent or
        // later caller gets false here until notifyResult clears the flag again.
        if (isAntiAttacking.compareAndSet(false, true)) {
            antiAttackListener = listener;
            startAntiAttack(url);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 是否正在拦截处理
     */
    public static boolean isAntiAttackHandling() {
        return isAntiAttacking.get();
    }


    /**
     * 开始
     */

    private static void startAntiAttack(final String url) {
        // The fetch runs on the send executor, while the timeout below runs on a separate
        // scheduled executor. If this task fails or finds no context, nothing notifies the
        // listener until the timeout fires, and the flag stays set for up to 60 s.
        ThreadPoolExecutorFactory.getSendScheduledExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (GlobalAppRuntimeInfo.getContext() != null) {
                        sendAntiBrushIntent(syncGetCheckCodeDO(url));
                    }
                } catch (Throwable t) {
                    ALog.e("start anti attack failed", null, t);
                }
            }
        });
        // After 60000 ms (one minute) the round is reported as failed unless this task is
        // cancelled first. Cancellation happens in notifyResult and in parseCheckCodeValidateResult,
        // after a validate request completes without throwing.
        mTimeoutTask = ThreadPoolExecutorFactory.getScheduledExecutor().schedule(new Runnable() {
                    @Override
                    public void run() {
                        ALog.e("anti attack timeout", null);
                        notifyResult(false, null);
                    }
                }, 60000,
                TimeUnit.MILLISECONDS);
    }

    /**
     * Synchronized so that the timeout thread and a validate call cannot both deliver a result.
     * Whichever runs first calls the listener and clears it, and the second finds it null.
     */
    private static synchronized void notifyResult(boolean success, String cookie) {
        if (mTimeoutTask != null) {
            mTimeoutTask.cancel(false);
            mTimeoutTask = null;
        }
        if (antiAttackListener != null) {
            antiAttackListener.onAntiAttackResult(success, cookie);
            antiAttackListener = null;
        }
        // The flag is cleared last, so a new round can only be claimed after the listener of this
        // one has been called.
        isAntiAttacking.compareAndSet(true, false);
    }

    /**
     * Returns null for an empty URL, for any non-200 response and on any exception.
     * sendAntiBrushIntent treats null as a failure and only logs.
     */
    private static CheckCodeDO syncGetCheckCodeDO(String url) {
        CheckCodeDO checkDO = null;
        if (TextUtils.isEmpty(url)) {
            ALog.e("get getCheckCodeDO param error", null);
        } else {
            try {
                HttpSession session = new HttpSession(GlobalAppRuntimeInfo.getContext(), new ConnInfo(null, null, null));
                HttpUtil.HttpResult httpResult = session.syncRequest(new URL(url), Session.Method.GET, null, null);
                if (httpResult != null && httpResult.httpCode == 200) {
                    checkDO = parseCheckCodeResponseHeaders(httpResult.header);
                }

            } catch (Throwable t) {
                ALog.e("get getCheckCodeDO error", null, t);
            }
        }
        return checkDO;
    }

    private static void sendAntiBrushIntent(CheckCodeDO checkDO) {
        // A DO that exists but fails isValid, for example when the headers held no usable check
        // path, is dropped the same way as null.
        if (checkDO == null || !checkDO.isValid()) {
            ALog.e("handleAntiBrush fail checkCodeDO null or invalid", null);
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(CHECK_CODE_DOMAIN_KEY, checkDO);
            bundle.putBoolean(ANTI_ATTACK_FROM_AWCN, true);
            intent.putExtras(bundle);
            intent.setAction(ANTI_ATTACK_ACTIVITY_ACTION);
            // Restricting the intent to the app's own package keeps it from resolving to an
            // activity in another app.
            intent.setPackage(GlobalAppRuntimeInfo.getContext().getPackageName());
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context
            // that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ALog.e("DefaultAntiBrushListener", null, "checkDO", checkDO.toString());
            GlobalAppRuntimeInfo.getContext().startActivity(intent);
        }
    }

    /**
     * Any non-null header map yields a DO. The "image" and "check" headers fill the URL fields,
     * and each CheckCodeFieldEnum value adds one entry under its field name. Whether the result is
     * usable is decided later by isValid.
     */
    private static CheckCodeDO parseCheckCodeResponseHeaders(Map<String, List<String>> headers) {
        CheckCodeDO ccdo = null;
        if (headers != null) {
            ccdo = new CheckCodeDO();
            ccdo.imageUrl = HttpUtil.getSingleHeaderFieldByKey(headers, "image");
            ccdo.checkPath = HttpUtil.getSingleHeaderFieldByKey(headers, "check");
            Map<String, String> checkParams = new HashMap<String, String>();
            for (CheckCodeDO.CheckCodeFieldEnum rp : CheckCodeDO.CheckCodeFieldEnum.values()) {
                checkParams.put(rp.getField(), HttpUtil.getSingleHeaderFieldByKey(headers, rp.getField()));
            }
            ccdo.checkParams = checkParams;
        }
        return ccdo;
    }


    /**
     * Fetches the raw bytes at the given URL with a fresh HttpSession. It returns them only on
     * status 200 and returns null for an empty URL, another status or any exception. It does not
     * touch the round's state.
     */
    public static byte[] parseCheckCodeImageData(String url) {
        byte[] checkCodeData = null;
        if (TextUtils.isEmpty(url)) {
            ALog.e("parseCheckCodeImageData url null", null);
        } else {
            try {
                HttpSession session = new HttpSession(GlobalAppRuntimeInfo.getContext(), new ConnInfo(null, null, null));
                HttpUtil.HttpResult httpResult = session.syncRequest(new URL(url), Session.Method.GET, null, null);
                if (httpResult != null && httpResult.httpCode == 200) {
                    checkCodeData = httpResult.out;
                } else {
                    ALog.e("parseCheckCodeImageData get data fail", null, "code", httpResult.httpCode);
                }
            } catch (Throwable e) {
                ALog.e("get getCheckCodeDO error", null, e);
            }
        }
        return checkCodeData;
    }

    /**
     * Each invalid-input exit notifies failure first, so the listener learns the outcome even
     * though no request is sent.
     */
    public static boolean parseCheckCodeValidateResult(String code, CheckCodeDO checkCodeDO) {
        boolean ret = false;
        if (TextUtils.isEmpty(code) || checkCodeDO == null || !checkCodeDO.isValid()) {
            ALog.e("parseCheckCodeValidateResult param error", null);
            notifyResult(false, null);
            return false;
        }
        // The entered code is written into the caller's own checkParams map under the key "code",
        // so it becomes one query parameter of the validate URL.
        checkCodeDO.checkParams.put("code", code);
        String validateUrl = buildValidateUrlStr(checkCodeDO.checkPath, checkCodeDO.checkParams);
        if (TextUtils.isEmpty(validateUrl)) {
            ALog.e("parseCheckCodeValidateResult url null", null);
            notifyResult(false, null);
            return false;
        }
        try {
            HttpSession session = new HttpSession(GlobalAppRuntimeInfo.getContext(), new ConnInfo(null, null, null));
            HttpUtil.HttpResult httpResult = session.syncRequest(new URL(validateUrl), Session.Method.GET, null, null);
            // Only status 200 with a "success" header equal to "true" counts as passed. For
            // example, "true" with a non-empty Set-Cookie notifies (true, cookie). "true" with no
            // cookie notifies (false, null) yet still returns true.
            if (httpResult != null && httpResult.httpCode == SC_OK) {
                String success = HttpUtil.getSingleHeaderFieldByKey(httpResult.header, SUCCESS);
                if ("true".equals(success)) {
                    String cookie = HttpUtil.getSingleHeaderFieldByKey(httpResult.header, SET_COOKIE);
                    if (!TextUtils.isEmpty(cookie)) {
                        notifyResult(true, cookie);
                    } else {
                        notifyResult(false, null);
                    }
                    ret = true;
                } else {
                    ret = false;
                    notifyResult(false, null);
                }
                ALog.e("parseCheckCodeValidateResult", null, "ret", ret);
            } else {
                ret = false;
                notifyResult(false, null);
                ALog.e("parseCheckCodeValidateResult fail.", null, "result", httpResult.httpCode);
            }
            if (mTimeoutTask != null) {
                mTimeoutTask.cancel(false);
                mTimeoutTask = null;
            }
        } catch (Throwable t) {
            ALog.e("get getCheckCodeDO error", null, t);
        }
        return ret;
    }

    private static String buildValidateUrlStr(String checkPath, Map<String, String> params) {
        StringBuilder urlBuilder = new StringBuilder();
        try {
            if (TextUtils.isEmpty(checkPath)) {
                return "";
            }
            //path可能以http 或者https 开头
            if (!(checkPath.startsWith("http://") || checkPath.startsWith("https://"))) {
                urlBuilder.append("http://");
            }
            urlBuilder.append(checkPath);
            if (params != null) {
                StringBuilder paramStr = new StringBuilder();
                Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    // Entries with an empty key are skipped. The order of the parameters follows
                    // the map's iteration order, which a HashMap does not fix.
                    if (!TextUtils.isEmpty(entry.getKey())) {
                        String k = URLEncoder.encode(entry.getKey(), "utf-8");
                        String v = URLEncoder.encode(entry.getValue(), "utf-8");
                        paramStr.append(k).append("=").append(v);
                        // Separators are placed by checking whether more entries remain, so the
                        // last appended pair gets no trailing "&".
                        if (it.hasNext()) {
                            paramStr.append("&");
                        }
                    }
                }
                // The parameters are added only when the path has no "?". A path that already
                // carries a query is returned with none of the check parameters.
                if (!TextUtils.isEmpty(paramStr.toString()) && checkPath.indexOf("?") == -1) {
                    urlBuilder.append("?").append(paramStr);
                }
            }

        } catch (Throwable e) {
            ALog.e("buildValidateUrlStr build full urlStr error", null, e);
        }
        return urlBuilder.toString();
    }
}

/*
 * Builds and posts VIP alarm reports. Two convenience overloads turn a throwable or an error code
 * into a context map and pass it, typed EXCEPTION, to the core alarm method. That method skips
 * debuggable builds and invalid sessions, then builds JSON content from base app params, the type
 * fields and the context, and posts it through MtopApi. If the post fails, the same JSON goes to
 * DingTalkAlerter's primary channel instead.
 */
package com.alibaba.alimei.lanucher.vip;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.alimei.lanucher.mtop.base.MtopApi;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mail.base.BaseComponent;

import account.AccountSession;
import app.alert2.DingTalkAlerter;
import app.launcher.AppInfoUtils;
import app.util2.AppUtils;
import app.context2.ArtifactRegistry;
import app.util4.Callback2;
import app.util4.ThrowableUtils;

import java.util.HashMap;
import java.util.Map;

public class VipAlarmUtils {

    private static final String KEY_MODULE = "module";
    private static final String KEY_CODE = "code";
    private static final String KEY_DESC = "desc";
    private static final String KEY_CONTEXT = "context";
    private static final String KEY_ACCOUNT_NAME = "accountName";
    private static final String KEY_METHOD = "method";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_STACK = "stack";
    private static final String KEY_REASON = "reason";
    private static final String BIZ_TYPE_SVIP = "SVIP";

    public static void alarm(String method, String msg, Throwable t) {
        // Nothing is reported without a throwable, so msg alone never produces an alarm.
        if (t == null) {
            return;
        }

        final VipAlarmType type = VipAlarmType.EXCEPTION;
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put(KEY_METHOD, method);
        dataMap.put(KEY_MESSAGE, msg);
        dataMap.put(KEY_STACK, ThrowableUtils.getStackTraceString(t));

        alarm(type, dataMap);
    }

    /**
     * Codes 421, 422 and 433 are suppressed, and any other code, null included, passes. For
     * example, alarm("m", "422", "r") returns before building anything.
     */
    private static boolean isFilterAlarm(String code) {
        if (TextUtils.equals(code, "422") || TextUtils.equals(code, "421")) {
            return true;
        } else if (TextUtils.equals(code, "433")) {
            return true;
        }
        return false;
    }

    public static void alarm(String method, String code, String reason) {
        if (isFilterAlarm(code)) {
            return;
        }
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put(KEY_METHOD, method);
        dataMap.put(KEY_CODE, code);
        dataMap.put(KEY_REASON, reason);

        alarm(VipAlarmType.EXCEPTION, dataMap);
    }

    public static void alarm(@NonNull VipAlarmType type, Map<String, String> contextMap) {
        // Debuggable builds never report, so this path is not exercised in a debug install.
        if (AppUtils.isDebuggable(ArtifactRegistry.getContext())) {
            return;
        }

        AccountSession session = BaseComponent.getService();
        // Without a valid account session the alarm is dropped, not queued.
        if (session == null || !session.isValid()) {
            return;
        }

        PostMsgRequest request = new PostMsgRequest();
        request.setBizType(BIZ_TYPE_SVIP);
        request.setAppId(AppInfoUtils.getAppId());
        final JSONObject contentJson = new JSONObject();
        contentJson.putAll(AppInfoUtils.getBaseParams());
        contentJson.put(KEY_MODULE, type.getModule());
        contentJson.put(KEY_CODE, type.getSubType());
        contentJson.put(KEY_DESC, type.getDesc());
        // A null map is replaced. A non-null map belongs to the caller and has accountName written
        // into it.
        if (contextMap == null) {
            contextMap = new HashMap<>();
        }
        contextMap.put(KEY_ACCOUNT_NAME, AppInfoUtils.getAccountName());
        contentJson.put(KEY_CONTEXT, contextMap);
        request.setContent(contentJson.toString());
        // The post is fire-and-forget: success and progress callbacks do nothing.
        MtopApi.post(request, new Callback2<PostMsgResponse>() {
            @Override
            public void onSuccess(PostMsgResponse data) {

            }

            @Override
            public void onProgress(PostMsgResponse data, int progress) {

            }

            @Override
            public void onException(String code, String reason) {
                DingTalkAlerter.sendAlertPrimary("VipAlarm", "vipError", contentJson.toString(), "");
            }
        }, PostMsgResponse.class);
    }

    VipAlarmUtils() {}
}

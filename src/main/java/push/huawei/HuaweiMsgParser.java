/*
 * Acts as the Agoo notification-click listener for Huawei pushes: it reads the payload from the
 * click Intent's "extras" string and reports "huawei" as the source.
 */
package push.huawei;

import android.content.Intent;

import com.taobao.agoo.BaseNotifyClickActivity;

import app.log6.LogFacade;

/**
 * 消息解析实现方法
 */
public class HuaweiMsgParser implements BaseNotifyClickActivity.INotifyListener {

    private static final String TAG = "HuaweiMsgParseImpl";

    /**
     * 从 Intent 的 "extras" 中解析消息文本
     *
     * @param intent 携带消息的 Intent
     * @return 华为消息，无法解析时为 null
     */
    @Override
    public String parseMsgFromIntent(Intent intent) {
        String huaweiMsg = null;
        // A null intent is logged at info level and yields null.
        if (intent == null) {
            LogFacade.logInfo(TAG, "parseMsgFromIntent null");
            return huaweiMsg;
        }
        // Any Throwable from reading the extra is logged and swallowed, so a failure also ends in
        // null.
        try {
            huaweiMsg = intent.getStringExtra("extras");
        } catch (Throwable e) {
            LogFacade.logError(TAG, "parseMsgFromIntent", e);
        }
        return huaweiMsg;
    }

    /**
     * 消息源类型
     */
    @Override
    public String getMsgSource() {
        return "huawei";
    }
}

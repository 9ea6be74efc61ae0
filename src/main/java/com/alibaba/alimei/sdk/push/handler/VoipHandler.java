/*
 * Turns a VoIP push into a broadcast within the app. The values of getU, getC and getV are copied
 * into the uuid, caller and video extras, with type set to voip, and the intent is sent with
 * ACTION_VOIP.
 */
package com.alibaba.alimei.sdk.push.handler;

import android.content.Context;
import android.content.Intent;

import com.alibaba.alimei.sdk.push.data.VoipData;

public class VoipHandler implements PushHandler<VoipData> {

    public static final String ACTION_VOIP = "com.alibaba.alimei.ACTION_VOIP";
    private static final String TYPE_VOIP = "voip";

    private static final String UUID = "uuid";
    private static final String CALLER = "caller";
    private static final String VIDEO = "video";
    private static final String MSG_TYPE = "type";
    private static final String ACCOUNT = "account";

    @Override
    public void handlePushResult(Context context, String accountName, VoipData data) {
        if (data == null) {
            // 没有数据直接返回
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(UUID, data.getU());
        intent.putExtra(CALLER, data.getC());
        intent.putExtra(VIDEO, data.getV());
        intent.putExtra(MSG_TYPE, TYPE_VOIP);
        // The account extra is always an empty string; the accountName given to handlePushResult
        // is not forwarded.
        intent.putExtra(ACCOUNT, "");
        intent.setAction(ACTION_VOIP);
        // Setting the package limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

    }
}

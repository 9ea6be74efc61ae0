package com.alibaba.alimei.voip.rallavex;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.alimei.phone.PhoneManager;
import com.rallavex.mfw.sdk.PLCM_MFW_CallHandle;

import app.account4.MailFacade;

/**
 * Tells the phone about calls the video-call SDK or the push channel announces: an incoming call
 * opens the call screen; a VoIP push or a changed SIP proxy registers the default account again,
 * so that the call can reach this device.
 */
public final class RallavexCallNotifier {
    private static final String IN_CALL_ACTIVITY = "com.alibaba.alimei.phone.ui.InCallActivity";

    private RallavexCallNotifier() {
    }

    /** A VoIP push announced a call: make sure the default account is registered. */
    public static void notifyIncomingCall(Context context) {
        restartRegistration(context);
    }

    public static void notifyIncomingCall(Context context, String peerName, String displayName,
            boolean audioOnly, boolean ringing, PLCM_MFW_CallHandle callHandle) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(context, IN_CALL_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isOutcomeCall", false);
        intent.putExtra("dial_name", TextUtils.isEmpty(displayName) ? peerName : displayName);
        intent.putExtra("phone_number", peerName);
        context.startActivity(intent);
    }

    public static void restartRegistration(Context context) {
        final String accountName = MailFacade.getAccountApi().getDefaultAccountName();
        if (TextUtils.isEmpty(accountName)) {
            return;
        }
        new Thread("voip-register") {
            @Override
            public void run() {
                PhoneManager.register(accountName);
            }
        }.start();
    }
}

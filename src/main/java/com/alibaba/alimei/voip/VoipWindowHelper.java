package com.alibaba.alimei.voip;

import android.content.Context;
import android.content.Intent;

import com.alibaba.alimei.phone.PhoneManager;
import com.alibaba.alimei.phone.ui.InCallActivity;

/**
 * Brings the window of the running VoIP call (the call screen) back to the front; with no call
 * running there is nothing to show.
 */
public final class VoipWindowHelper {
    private VoipWindowHelper() {
    }

    public static void show(Context context) {
        if (PhoneManager.getCallHandle() == null) {
            return;
        }
        Intent intent = new Intent(context, InCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

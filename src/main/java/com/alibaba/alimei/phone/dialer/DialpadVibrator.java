package com.alibaba.alimei.phone.dialer;

import android.content.Context;

import app.ui.widget.VibratorUtils;

/**
 * A short buzz for a dial pad key, when the config switches it on.
 */
public final class DialpadVibrator {
    private static final int DURATION_MS = 30;
    private static Context context;
    private static boolean enabled;

    private DialpadVibrator() {
    }

    public static void init(Context ctx, boolean enable) {
        context = ctx.getApplicationContext();
        enabled = enable;
    }

    public static void vibrate() {
        if (enabled && context != null) {
            VibratorUtils.vibrate(context, DURATION_MS);
        }
    }
}

package com.obravex.alilang.login.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;

/** Colours the status bar of a login screen. */
public final class StatusBarUtil {
    private StatusBarUtil() {
    }

    /** alpha 0 keeps the colour as it is; 255 makes it fully black. */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        float keep = 1 - alpha / 255f;
        window.setStatusBarColor(Color.argb(255, (int) (Color.red(color) * keep),
                (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep)));
    }
}

/*
 * Stand-in for the WuKong IM SDK's status-bar tint tool (the SDK is not served): with tinting enabled,
 * a solid-colour drawable becomes the window's status bar colour.
 */
package com.alibaba.wukong.tools;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class SystemBarTintManager {

    private final Activity activity;
    private boolean statusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
    }

    public void setStatusBarTintDrawable(Drawable drawable) {
        if (statusBarTintEnabled && drawable instanceof ColorDrawable) {
            activity.getWindow().setStatusBarColor(((ColorDrawable) drawable).getColor());
        }
    }
}

package com.alibaba.mail.base.theme;

import android.content.Context;

import com.alibaba.mail.base.BaseComponent;

/**
 * The colours a theme sets over the screens' defaults: a colour resource named by its ThemeKeys
 * key, when the app ships one.
 */
public final class ThemeColors {

    private ThemeColors() {
    }

    public static boolean hasColor(String key) {
        return resourceId(key) != 0;
    }

    public static int getColor(String key) {
        return BaseComponent.getContext().getResources().getColor(resourceId(key));
    }

    private static int resourceId(String key) {
        Context context = BaseComponent.getContext();
        return context == null ? 0 : context.getResources().getIdentifier(key, "color", context.getPackageName());
    }
}

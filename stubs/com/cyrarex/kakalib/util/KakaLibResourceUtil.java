/*
 * Stand-in for the kakalib scan SDK's resource lookup (the SDK is not served). Finds a resource of the
 * running app by its name; where the app has none of that name, the caller's fallback id is returned.
 */
package com.cyrarex.kakalib.util;

import android.content.Context;

public class KakaLibResourceUtil {

    private static int byName(Context context, String name, String type, int fallback) {
        if (context == null || name == null) {
            return fallback;
        }
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id != 0 ? id : fallback;
    }

    public static int getLayoutIdByName(Context context, String name, int fallback) {
        return byName(context, name, "layout", fallback);
    }

    public static int getIdByName(Context context, String name, int fallback) {
        return byName(context, name, "id", fallback);
    }

    public static int getStringIdByName(Context context, String name, int fallback) {
        return byName(context, name, "string", fallback);
    }

    public static int getDrawableIdByName(Context context, String name, int fallback) {
        return byName(context, name, "drawable", fallback);
    }

    public static int getColorByName(Context context, String name, int fallback) {
        return byName(context, name, "color", fallback);
    }

    public static int getAnimByName(Context context, String name, int fallback) {
        return byName(context, name, "anim", fallback);
    }
}

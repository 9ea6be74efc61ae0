package com.alibaba.alimei;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The oldest mail screens' settings (reply-all by default, confirm before deleting), kept in the
 * app's own preferences file.
 */
public final class AlimeiPreferences {
    private static final String FILE = "AliMei";
    private static final String CONFIRM_DELETE = "confirm_delete";

    private AlimeiPreferences() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Whether a message is deleted only after the user confirms; off unless set. */
    public static boolean isConfirmDelete(Context context) {
        return getPreferences(context).getBoolean(CONFIRM_DELETE, false);
    }
}

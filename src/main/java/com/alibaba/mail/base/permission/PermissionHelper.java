package com.alibaba.mail.base.permission;

import android.util.Log;

import java.util.List;

/**
 * The screens' default answer to a refused permission (BaseActivity, BaseFragment and the
 * permission callbacks hand it the denial): the handler has already told the user, so the
 * denial is only logged.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    public static void notifyDenied(PermissionCallback from, List permissions, boolean doNotAskAgain) {
        Log.w("PermissionHelper", "denied: " + permissions + ", doNotAskAgain: " + doNotAskAgain + ", by " + from);
    }

    public static void onDenied(PermissionCallback from, List permissions, boolean doNotAskAgain) {
        notifyDenied(from, permissions, doNotAskAgain);
    }

    public static void handleDenied(Object from, List permissions, boolean doNotAskAgain) {
        Log.w("PermissionHelper", "denied: " + permissions + ", doNotAskAgain: " + doNotAskAgain + ", by " + from);
    }
}

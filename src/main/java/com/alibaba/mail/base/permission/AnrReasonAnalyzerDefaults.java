package com.alibaba.mail.base.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The usual result handling: every requested permission granted goes to handleGranted (all =
 * true); otherwise the denied ones go to handleDenied, with doNotAskAgain when the system will
 * not ask again for one of them.
 */
public final class AnrReasonAnalyzerDefaults {
    private AnrReasonAnalyzerDefaults() {
    }

    public static void handleResult(AnrReasonAnalyzer handler, Activity activity, PermissionCallback callback, List list) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean doNotAskAgain = false;
        for (Object item : list) {
            String permission = String.valueOf(item);
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    doNotAskAgain = true;
                }
            }
        }
        if (denied.isEmpty()) {
            handler.handleGranted(activity, callback, granted, true);
        } else {
            handler.handleDenied(activity, callback, denied, doNotAskAgain);
        }
    }
}

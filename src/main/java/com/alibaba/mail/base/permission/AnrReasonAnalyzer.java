package com.alibaba.mail.base.permission;

import android.app.Activity;

import java.util.List;

/**
 * Decides what a permission request's result does: handleResult sorts the requested permissions
 * into granted and denied ones, then handleGranted or handleDenied tells the callback (the
 * default handler first explains a denial, or leads to the settings when the user chose never to
 * be asked again).
 */
public interface AnrReasonAnalyzer {
    void handleResult(Activity activity, PermissionCallback callback, List list);

    void handleGranted(Activity activity, PermissionCallback callback, List<String> permissions, boolean all);

    void handleDenied(Activity activity, PermissionCallback callback, List<String> permissions, boolean doNotAskAgain);
}

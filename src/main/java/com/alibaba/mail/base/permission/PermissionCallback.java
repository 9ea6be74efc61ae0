package com.alibaba.mail.base.permission;

import java.util.List;

/**
 * Hears the result of a runtime permission request: the permissions granted, or denied, and
 * whether that was all of them (for a denial: whether the user chose never to be asked again).
 */
public interface PermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}

/*
 * Thin wrappers over the AndroidX permission calls: whether to explain a permission before asking,
 * the system request itself, and a snapshot of current grant state split into granted and denied
 * lists.
 */
package com.obravex.permission.util;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import oc.PermissionInfo;

/** Grant state, rationale and system request of permissions. */
public final class PermissionUtils {

    public static class PermissionResult {
        public final List<PermissionInfo> granted = new ArrayList<>();
        public final List<PermissionInfo> denied = new ArrayList<>();
    }

    private PermissionUtils() {
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Reads the live grant state of each named permission at call time; a null array gives two
     * empty lists, and a name given twice is listed twice.
     */
    public static PermissionResult parseResult(Context context, String[] permissions) {
        PermissionResult result = new PermissionResult();
        if (permissions != null) {
            for (String permission : permissions) {
                boolean granted = ContextCompat.checkSelfPermission(context, permission)
                        == android.content.pm.PackageManager.PERMISSION_GRANTED;
                (granted ? result.granted : result.denied).add(new PermissionInfo(permission, granted));
            }
        }
        return result;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}

package permission;

import android.content.Context;

import com.obravex.permission.util.PermissionManager;

import callback.PermissionResultCallback;
import qc.PermissionRequest;

/** Asks for permissions through the permission library's check screen (PermissionManager). */
public final class PermissionUtils {
    private static final int REQUEST_CODE = 0x4c47;
    private static Context appContext;

    private PermissionUtils() {
    }

    /** The context the check screen is started from; the login SDK hands its application context. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void request(PermissionResultCallback callback, String... permissions) {
        PermissionManager.getInstance().request(appContext, new PermissionRequest(permissions, REQUEST_CODE, callback));
    }
}

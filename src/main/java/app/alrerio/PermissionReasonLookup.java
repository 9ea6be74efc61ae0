/*
 * Maps Android permission names to a pair of string resource ids (title, message) and resolves
 * them into a PermissionReason for a given Context. The table is filled once in the static
 * initializer and only read afterwards. lookup fetches both strings through the context on every
 * call, so the text follows that context's resources.
 */
package app.alrerio;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import app.resource.StringRes2;

/**
 * 描述：根据系统权限名，查找权限说明
 */

public class PermissionReasonLookup {
    private static final Map<String, Pair<Integer, Integer>> reasonMap = new HashMap<>();

    static {
        reasonMap.put(Manifest.permission.CAMERA, new Pair<Integer, Integer>(StringRes2.cameraReasonTitle, StringRes2.cameraReasonMessage));
        reasonMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, new Pair<Integer, Integer>(StringRes2.storageReasonTitle, StringRes2.storageReasonMessage));
        reasonMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, new Pair<Integer, Integer>(StringRes2.storageReasonTitle, StringRes2.storageReasonMessage));
        // The media permissions exist only from API 33, so they are registered only on such
        // devices; on older ones lookup returns null for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            reasonMap.put(Manifest.permission.READ_MEDIA_IMAGES, new Pair<Integer, Integer>(StringRes2.storageReasonTitle, StringRes2.storageReasonMessage));
            reasonMap.put(Manifest.permission.READ_MEDIA_AUDIO, new Pair<Integer, Integer>(StringRes2.storageReasonTitle, StringRes2.storageReasonMessage));
            reasonMap.put(Manifest.permission.READ_MEDIA_VIDEO, new Pair<Integer, Integer>(StringRes2.storageReasonTitle, StringRes2.storageReasonMessage));
        }

        reasonMap.put(Manifest.permission.WRITE_CONTACTS, new Pair<Integer, Integer>(StringRes2.contactsReasonTitle, StringRes2.contactsReasonMessage));
        reasonMap.put(Manifest.permission.READ_CONTACTS, new Pair<Integer, Integer>(StringRes2.contactsReasonTitle, StringRes2.contactsReasonMessage));

        reasonMap.put(Manifest.permission.WRITE_CALENDAR, new Pair<Integer, Integer>(StringRes2.calendarReasonTitle, StringRes2.calendarReasonMessage));
        reasonMap.put(Manifest.permission.READ_CALENDAR, new Pair<Integer, Integer>(StringRes2.calendarReasonTitle, StringRes2.calendarReasonMessage));

    }

    @Nullable
    public static PermissionReason lookup(Context context, String permission) {
        if (context == null) {
            return null;
        }

        // An unmapped permission, including null (HashMap accepts a null lookup key), yields null
        // rather than a reason; e.g. CAMERA gives the camera title and message, READ_CONTACTS the
        // contacts pair.
        Pair<Integer, Integer> reasonPair = reasonMap.get(permission);
        return reasonPair != null ?
                new PermissionReason(context.getString(reasonPair.first),
                        context.getString(reasonPair.second), permission) : null;
    }
}

/*
 * Collects permission names into a Request. If checks are off or every permission is already held,
 * it answers at once; otherwise it adds a RequestFragment that asks the system. Both the immediate
 * answer and the fragment's answer reach the callback through deliver. The handler and enabled
 * flag are static, so they apply to every request in the process.
 */
package com.alibaba.mail.base.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission requests: with(activity or fragment).permissions(...).request(callback).
 * Permissions already granted answer at once; the others are asked for through a headless
 * fragment, and the result goes through the handler (BaseComponent sets DefaultPermissionHandler)
 * to the callback.
 */
public final class PermissionChecker2 {
    /**
     * With no handler, deliver decides on its own from the current grant state.
     */
    private static AnrReasonAnalyzer handler;
    /**
     * When false, request never asks the system and goes straight to deliver.
     */
    private static boolean enabled = true;

    private PermissionChecker2() {
    }

    public static void setHandler(AnrReasonAnalyzer permissionHandler) {
        handler = permissionHandler;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static boolean hasPermission(Context context, String... permissions) {
        if (context == null) {
            return false;
        }
        // An empty list returns true, so a request with no permissions is delivered at once.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Opens the app's page in the system settings, where the user can grant what was refused. */
    public static void openPermissionSettings(Activity activity, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    public static Request with(Fragment fragment) {
        // A detached fragment gives a null activity, and request then returns without calling the
        // callback.
        return new Request(fragment.getActivity());
    }

    public static final class Request {
        private final Activity activity;
        /**
         * Keeps the order of the calls and any duplicates.
         */
        private final List<String> permissions = new ArrayList<>();

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request permission(String permission) {
            permissions.add(permission);
            return this;
        }

        public Request permissions(String... list) {
            permissions.addAll(Arrays.asList(list));
            return this;
        }

        public void callback(PermissionCallback callback) {
            request(callback);
        }

        public void request(PermissionCallback callback) {
            // For a finishing activity nothing is asked and the callback is never called.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Example: CAMERA held but RECORD_AUDIO not gives false here, so the fragment asks for
            // both.
            if (!enabled || hasPermission(activity, permissions.toArray(new String[0]))) {
                deliver(activity, callback, permissions);
                return;
            }
            if (!(activity instanceof FragmentActivity)) {
                // Without the support fragment manager the activity asks the system itself; the
                // answer arrives in that activity's onRequestPermissionsResult under REQUEST_CODE.
                activity.requestPermissions(permissions.toArray(new String[0]), RequestFragment.REQUEST_CODE);
                return;
            }
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            RequestFragment fragment = new RequestFragment();
            // A copy, so later permission() calls on this Request do not change what the fragment
            // asks for or reports.
            fragment.permissions = new ArrayList<>(permissions);
            fragment.callback = callback;
            fm.beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
        }
    }

    /**
     * A null callback ends here before any handler is consulted.
     */
    static void deliver(Activity activity, PermissionCallback callback, List<String> permissions) {
        if (callback == null) {
            return;
        }
        if (handler != null) {
            handler.handleResult(activity, callback, permissions);
        } else if (hasPermission(activity, permissions.toArray(new String[0]))) {
            callback.onGranted(permissions, true);
        } else {
            callback.onDenied(permissions, false);
        }
    }

    /** Receives the system's answer to one request, hands it on and removes itself. */
    public static final class RequestFragment extends Fragment {
        static final String TAG = "permission_request";
        /**
         * Matches the system's answer to this fragment's request.
         */
        static final int REQUEST_CODE = 0x5e1;
        /**
         * Both fields are set just before the fragment is added. An instance the system recreates
         * has both null, so it asks nothing and ignores any result.
         */
        List<String> permissions;
        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions != null) {
                requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || permissions == null) {
                return;
            }
            // The host is taken before the removal is queued, so deliver still gets it.
            Activity activity = getActivity();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (activity != null) {
                // Delivers the fragment's own list and ignores names and grantResults; deliver
                // reads the grant state again from the activity.
                deliver(activity, callback, permissions);
            }
        }
    }
}

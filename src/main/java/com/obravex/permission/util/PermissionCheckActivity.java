/*
 * Runs permission requests taken from PermissionManager one at a time, in a window that lets
 * touches pass through it. processNextRequest takes the next request and hands it to
 * handlePermissionRequest. That method either asks the request's requester first, when any
 * permission needs a rationale, or calls the system request at once. Results come back through
 * onRequestPermissionsResult or the requester's onGranted callback and go to deliverResults.
 * deliverResults reports them on the handler and then starts the next request, and the activity
 * finishes once no request is left.
 */
package com.obravex.permission.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import oc.LayoutIds;
import oc.PermissionCallback;
import oc.PermissionInfo;
import qc.PermissionHost;
import qc.PermissionRequest;

public class PermissionCheckActivity extends FragmentActivity implements PermissionHost {

    private PermissionRequest pendingRequest;

    /**
     * The default constructor binds this Handler to the looper of the thread that creates the
     * activity, which is the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Set while a request is in flight and cleared in deliverResults before the next request is
     * taken.
     */
    boolean requesting = false;

    private void handlePermissionRequest(final FragmentActivity activity, final PermissionRequest request) {

        final String[] permissions = request.permissions();
        boolean shouldRequestRationale = false;

        // One permission that needs a rationale is enough to send the whole set through the
        // requester.
        for (int i = 0; i < permissions.length; i++) {

            final String permission = permissions[i];

            if (PermissionUtils.shouldShowRationale(activity, permission)) {
                shouldRequestRationale = true;
            }
        }

        if (shouldRequestRationale) {

            // If the requester reports denial, the code falls back to the same system request as
            // the branch without a rationale.
            request.requester().request(permissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                    PermissionUtils.PermissionResult result = PermissionUtils.parseResult(activity, permissions);
                    deliverResults(result.granted, result.denied);
                }

                @Override
                public void onDenied() {
                    PermissionUtils.requestPermissions(activity, permissions, request.requestCode());
                    setPendingRequest(request);
                }
            });


        } else {
            PermissionUtils.requestPermissions(activity, permissions, request.requestCode());
            setPendingRequest(request);
        }

    }

    private void processNextRequest() {
        // Stops a second request from starting while one is pending, for example when onNewIntent
        // arrives in the middle of a request.
        if (requesting && pendingRequest != null) {
            return;
        }

        requesting = true;

        PermissionRequest request = PermissionManager.getInstance().nextRequest();
        this.pendingRequest = request;
        // Null means no request is left, so the flag is cleared and the activity finishes.
        if (request == null) {
            requesting = false;
            finish();
            return;
        }

        handlePermissionRequest(this, request);

    }

    public void setPendingRequest(PermissionRequest request) {
        this.pendingRequest = request;
    }

    public void deliverResults(final List<PermissionInfo> granted, final List<PermissionInfo> denied) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                // pendingRequest is read when the Runnable runs, not when it is posted.
                PermissionRequest request = pendingRequest;
                if (request != null) {
                    // When both lists are null or empty, the state is parsed again from the
                    // request's own permissions, so the requester still gets a result.
                    if (granted == null || granted.isEmpty()) {
                        if (denied == null || denied.isEmpty()) {
                            PermissionUtils.PermissionResult result = PermissionUtils.parseResult(PermissionCheckActivity.this, request.permissions());
                            request.requester().onResult(result.granted, result.denied);
                        } else {
                            request.requester().onResult(granted, denied);
                        }
                    } else {
                        request.requester().onResult(granted, denied);
                    }
                }
                requesting = false;
                // A finishing activity does not start the next request.
                if (!isFinishing()) {
                    processNextRequest();
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations removes the closing transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the activity's lifetime; onDestroy undoes it with unregister.
        PermissionManager.getInstance().register(this);
        // FLAG_NOT_TOUCHABLE sends touches to the windows behind this one.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        setContentView(LayoutIds.permissionCheck);
        processNextRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PermissionManager.getInstance().unregister();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNextRequest();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final PermissionRequest request = pendingRequest;
        if (request == null) {
            return;
        }
        // A result with a different request code is ignored, and the pending request stays as it
        // is.
        if (request.requestCode() == requestCode) {
            PermissionUtils.PermissionResult result = PermissionUtils.parseResult(this, permissions);
            deliverResults(result.granted, result.denied);
        }
    }

    @Override
    public FragmentActivity getHostActivity() {
        return this;
    }
}

/*
 * Keeps one process-wide first-in, first-out queue of permission requests: request appends one and
 * brings PermissionCheckActivity up, and nextRequest hands them out in order. Every member is
 * synchronized, so requests queued from any thread are seen consistently.
 */
package com.obravex.permission.util;

import android.content.Context;
import android.content.Intent;

import java.util.LinkedList;

import qc.PermissionHost;
import qc.PermissionRequest;

/** Queue of permission requests that PermissionCheckActivity takes one at a time. */
public final class PermissionManager {

    private static final PermissionManager INSTANCE = new PermissionManager();

    private final LinkedList<PermissionRequest> queue = new LinkedList<>();
    private PermissionHost host;

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /** Queues a request and starts (or wakes) the check activity. */
    public synchronized void request(Context context, PermissionRequest request) {
        queue.add(request);
        Intent intent = new Intent(context, PermissionCheckActivity.class);
        // NEW_TASK lets a non-activity context start the activity; SINGLE_TOP keeps one already on
        // top from being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public synchronized PermissionRequest nextRequest() {
        // Null once the queue is empty.
        return queue.poll();
    }

    public synchronized void register(PermissionHost host) {
        this.host = host;
    }

    public synchronized void unregister() {
        this.host = null;
    }
}

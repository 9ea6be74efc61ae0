package com.alibaba.cloudmail.guesturelock;

import android.content.Context;
import android.content.Intent;

/**
 * Ties the gesture lock switch to the screen watcher: while the lock is on, UpdateService listens
 * for the screen and checkLock shows the unlock screen.
 */
public final class GestureLockHelper {
    private GestureLockHelper() {
    }

    /** Opens the unlock screen when the lock is on and a pattern is saved. */
    public static void checkLock(Context context) {
        if (LockManager.isLockEnabled(context)) {
            Intent intent = new Intent(context, LockActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Lock switched on: starts the screen watcher; firstStart also checks the lock at once. */
    public static void onLockEnabled(Context context, boolean firstStart) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("first_start", firstStart);
        intent.putExtra("screen_state", true);
        context.startService(intent);
    }

    /** Lock switched off: stops the screen watcher. */
    public static void onLockDisabled(Context context) {
        context.stopService(new Intent(context, UpdateService.class));
    }

    /** Pattern forgotten: the screen watcher stops until a lock is set again. */
    public static void reset(Context context) {
        context.stopService(new Intent(context, UpdateService.class));
    }
}

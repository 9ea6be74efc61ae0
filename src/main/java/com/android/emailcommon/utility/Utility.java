package com.android.emailcommon.utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helpers of the oldest screens: a(Runnable) runs work off the calling (UI) thread, one task at
 * a time.
 */
public final class Utility {

    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();

    private Utility() {
    }

    public static void a(Runnable runnable) {
        SERIAL.execute(runnable);
    }
}

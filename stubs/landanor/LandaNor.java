// Stand-in for the LandaNor ANR detector SDK (a vendor engine that no registry serves). It keeps
// its configuration; scheduleCheck() starts a watchdog thread that posts a tick to the main thread
// each second and records an ANR (the main thread's stack) when a tick waits ANR_TIMEOUT_MS.
// checkAnr() accepts an ANR and confirms it once the main thread answers again: ANR for the one
// the watchdog saw, OTHER for any other info.
package landanor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.dingtalk.anrcanary.confirm.ANRConfirmResult;

import com.alibaba.android.dingtalk.anrcanary.data.ANRInfo;

import landanor.filter.ANRFilter;

public class LandaNor {

    private static volatile LandaNor instance;

    private final Context context;
    private final LandaNorConfig config;
    private boolean checking;
    private volatile ANRInfo anrInfo;

    public static final long ANR_TIMEOUT_MS = 5_000;

    private LandaNor(Context context, LandaNorConfig config) {
        this.context = context;
        this.config = config;
    }

    public static synchronized void init(Context context, LandaNorConfig config) {
        if (instance == null) {
            instance = new LandaNor(context.getApplicationContext(), config);
        }
    }

    public static LandaNor getInstance() {
        if (instance == null) {
            throw new IllegalStateException("LandaNor.init was not called");
        }
        return instance;
    }

    public LandaNorConfig getConfig() {
        return config;
    }

    public synchronized void scheduleCheck() {
        if (checking) {
            return;
        }
        checking = true;
        Thread watchdog = new Thread(this::watch, "LandaNor-watchdog");
        watchdog.setDaemon(true);
        watchdog.start();
    }

    /** Posts a tick to the main thread; the latch opens once the main thread has run it. */
    private static java.util.concurrent.CountDownLatch postTick() {
        java.util.concurrent.CountDownLatch tick = new java.util.concurrent.CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(tick::countDown);
        return tick;
    }

    private void watch() {
        Thread mainThread = Looper.getMainLooper().getThread();
        try {
            while (true) {
                java.util.concurrent.CountDownLatch tick = postTick();
                if (!tick.await(ANR_TIMEOUT_MS, java.util.concurrent.TimeUnit.MILLISECONDS) && anrInfo == null) {
                    StringBuilder stack = new StringBuilder();
                    for (StackTraceElement frame : mainThread.getStackTrace()) {
                        stack.append(frame).append('\n');
                    }
                    anrInfo = new ANRInfo(new ANRInfo.ReasonInfo(stack.toString(),
                            new ANRInfo.ReasonType("main_thread_blocked")), false,
                            String.valueOf(System.currentTimeMillis()));
                }
                tick.await();
                Thread.sleep(1_000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isChecking() {
        return checking;
    }

    public ANRInfo getAnrInfo() {
        return anrInfo;
    }

    public boolean checkAnr(ANRInfo info, ANRFilter filter) {
        if (info == null) {
            return false;
        }
        // confirmed once the main thread answers again
        new Thread(() -> {
            try {
                postTick().await();
            } catch (InterruptedException e) {
                return;
            }
            filter.onConfirmResult(info == anrInfo ? ANRConfirmResult.ANR : ANRConfirmResult.OTHER, info);
        }, "LandaNor-confirm").start();
        return true;
    }
}

/*
 * Fans out app-level and task-level lifecycle events and periodic ticks to the drivers that
 * barriers register. drive() installs TaskLifecycleConvertor with the inner
 * TaskLifecycleDriverCord. That cord records each event in AppStats and then passes it on to every
 * per-barrier lifecycle driver and every extra driver. All period drivers share one cord, built
 * once by PeriodDriverFactory, which calls issue() on each of them either on a timer or after a
 * touch-up. registerDrivers() and unregisterDrivers() may run before or after drive(). The period
 * cord runs only while the coordinator is driven and at least one period driver exists.
 */
package com.taobao.barrier.core.driver;

import android.app.Application;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.android.dexposed.XC_MethodHook;
import com.taobao.android.dexposed.XposedBridge;
import com.taobao.barrier.core.AbstractBarrier;
import com.taobao.barrier.core.AppStats;
import com.taobao.barrier.core.BarrierManager;
import com.taobao.barrier.core.IExtTaskLifecycleDriverMgr;
import com.taobao.barrier.env.DexposedUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DriversCordinator implements IExtTaskLifecycleDriverMgr {
    /**
     * Start/stop contract for the tick source; both implementations ignore start() while already
     * running, so callers may call it repeatedly.
     */
    interface PeriodDriverCordBase {
        void start();
        void stop();
    }

    class PeriodDriverFactory {
        private static final long INTERVAL_DEBUG = 1000; // 1s
        private static final long INTERVAL_REL = 5000; // 5s

        /**
         * Non-release builds get a 1 s timer. Release builds use the touch hook when DexposedUtil
         * reports the device as supported, and otherwise a 5 s timer.
         */
        PeriodDriverCordBase create() {
            PeriodDriverCordBase cord;
            if (!BarrierManager.isReleaseBarrier()) {
                cord = new TimerPeriodDriverCord(INTERVAL_DEBUG);
            } else {
                if (DexposedUtil.isDeviceSupport()) {
                    cord = new TouchEventPeriodDriverCord();
                } else {
                    cord = new TimerPeriodDriverCord(INTERVAL_REL);
                }
            }
            return cord;
        }
    }

    /**
     * Receives the process-wide task events from TaskLifecycleConvertor. Each callback first
     * updates AppStats, then calls the per-barrier drivers, then the extra drivers. Every call has
     * its own try, so a driver that throws is logged and the remaining drivers still get the
     * event.
     */
    class TaskLifecycleDriverCord implements ITaskLifecycleDriver {
        @Override
        public void onApplicationCreate() {
            Log.d(BarrierManager.TAG, "onApplicationCreate()");
            AppStats.getInstance().onApplicationCreate();
            for (ITaskLifecycleDriver drv: sLifecycleDrivers.values()) {
                try {
                    drv.onApplicationCreate();
                } catch (Throwable t) {
                    Log.e(BarrierManager.TAG, "exception caught in TaskLifecycleDriverCord.onApplicationCreate()", t);
                }
            }
            if (sExtraLifecycleDrivers.size() > 0) {
                for (ITaskLifecycleDriver drv: sExtraLifecycleDrivers) {
                    try {
                        drv.onApplicationCreate();
                    } catch (Throwable t) {
                        Log.e(BarrierManager.TAG, "exception caught in extra TaskLifecycleDriverCord.onApplicationCreate()", t);
                    }
                }
            }
        }

        @Override
        public void onActivityTaskCreate() {
            Log.d(BarrierManager.TAG, "onActivityTaskCreate()");
            AppStats.getInstance().onActivityTaskCreate();
            for (ITaskLifecycleDriver drv: sLifecycleDrivers.values()) {
                try {
                    drv.onActivityTaskCreate();
                } catch (Throwable t) {
                    Log.e(BarrierManager.TAG, "exception caught in TaskLifecycleDriverCord.onActivityTaskCreate()", t);
                }
            }
            if (sExtraLifecycleDrivers.size() > 0) {
                for (ITaskLifecycleDriver drv: sExtraLifecycleDrivers) {
                    try {
                        drv.onActivityTaskCreate();
                    } catch (Throwable t) {
                        Log.e(BarrierManager.TAG, "exception caught in extra TaskLifecycleDriverCord.onActivityTaskCreate()", t);
                    }
                }
            }
        }

        @Override
        public void onActivityTaskStart() {
            Log.d(BarrierManager.TAG, "onActivityTaskStart()");
            AppStats.getInstance().onActivityTaskStart();
            for (ITaskLifecycleDriver drv: sLifecycleDrivers.values()) {
                try {
                    drv.onActivityTaskStart();
                } catch (Throwable t) {
                    Log.e(BarrierManager.TAG, "exception caught in TaskLifecycleDriverCord.onActivityTaskStart()", t);
                }
            }
            if (sExtraLifecycleDrivers.size() > 0) {
                for (ITaskLifecycleDriver drv: sExtraLifecycleDrivers) {
                    try {
                        drv.onActivityTaskStart();
                    } catch (Throwable t) {
                        Log.e(BarrierManager.TAG, "exception caught in extra TaskLifecycleDriverCord.onActivityTaskStart()", t);
                    }
                }
            }
        }

        @Override
        public void onActivityTaskStop() {
            Log.d(BarrierManager.TAG, "onActivityTaskStop()");
            AppStats.getInstance().onActivityTaskStop();
            for (ITaskLifecycleDriver drv: sLifecycleDrivers.values()) {
                try {
                    drv.onActivityTaskStop();
                } catch (Throwable t) {
                    Log.e(BarrierManager.TAG, "exception caught in TaskLifecycleDriverCord.onActivityTaskStop()", t);
                }
            }
            if (sExtraLifecycleDrivers.size() > 0) {
                for (ITaskLifecycleDriver drv: sExtraLifecycleDrivers) {
                    try {
                        drv.onActivityTaskStop();
                    } catch (Throwable t) {
                        Log.e(BarrierManager.TAG, "exception caught in extra TaskLifecycleDriverCord.onActivityTaskStop()", t);
                    }
                }
            }
        }

        @Override
        public void onActivityTaskDestroy() {
            Log.d(BarrierManager.TAG, "onActivityTaskDestroy()");
            AppStats.getInstance().onActivityTaskDestroy();
            for (ITaskLifecycleDriver drv: sLifecycleDrivers.values()) {
                try {
                    drv.onActivityTaskDestroy();
                } catch (Throwable t) {
                    Log.e(BarrierManager.TAG, "exception caught in TaskLifecycleDriverCord.onActivityTaskDestroy()", t);
                }
            }
            if (sExtraLifecycleDrivers.size() > 0) {
                for (ITaskLifecycleDriver drv: sExtraLifecycleDrivers) {
                    try {
                        drv.onActivityTaskDestroy();
                    } catch (Throwable t) {
                        Log.e(BarrierManager.TAG, "exception caught in extra TaskLifecycleDriverCord.onActivityTaskDestroy()", t);
                    }
                }
            }
        }
    }

    class TimerPeriodDriverCord implements PeriodDriverCordBase {
        private long mIntervalMs;
        /**
         * Calls issue() on every registered period driver each time it runs. It reads the live
         * map, so drivers added or removed after start() are picked up on the next run, and each
         * issue() call is guarded separately.
         */
        private final Runnable mRunnable = new Runnable() {
            public void run() {
                for (IPeriodDriver drv: sPeriodDrivers.values()) {
                    try {
                        drv.issue();
                    } catch (Throwable t) {
                        Log.w(BarrierManager.TAG, "IPeriodDriver.issue() threw an Exception", t);
                    }
                }
            }
        };
        public TimerPeriodDriverCord(long intervalMs) {
            mIntervalMs = intervalMs;
        }

        /**
         * Guards start() so that repeated calls do not schedule the same runnable twice.
         */
        private boolean mStarted;

        public void start() {
            if (!mStarted) {
                mStarted = true;
                // The same interval is passed as both the initial delay and the repeat interval.
                BarrierManager.scheduleAtFixedDelay(mRunnable, mIntervalMs, mIntervalMs);
            }
        }

        public void stop() {
            // Clearing the flag lets a later start() schedule the runnable again.
            mStarted = false;
            BarrierManager.unschedule(mRunnable);
        }
    }

    class TouchEventPeriodDriverCord implements PeriodDriverCordBase {
        /**
         * Non-null only while the hook is installed; it stays null when hooking fails, so a later
         * start() tries again.
         */
        private XC_MethodHook.Unhook mHookTouchEvent;

        public void start() {
            if (mHookTouchEvent == null) {
                try {
                    // Hooks View.dispatchTouchEvent(MotionEvent), so ticks follow touch input
                    // rather than elapsed time.
                    mHookTouchEvent = XposedBridge.findAndHookMethod(View.class, "dispatchTouchEvent", MotionEvent.class, new XC_MethodHook() {
                        @Override
                        protected void afterHookedMethod(MethodHookParam param) {
                            try {
                                MotionEvent ev = (MotionEvent)(param.args[0]);
                                // Only ACTION_UP counts, so one tap gives one round of issue()
                                // calls instead of one per move event. A single try wraps the
                                // whole loop, so a driver that throws ends that round for the
                                // drivers after it.
                                if (ev.getAction() == MotionEvent.ACTION_UP) {
                                    for (IPeriodDriver drv: sPeriodDrivers.values()) {
                                        drv.issue();
                                    }
                                }
                            } catch (Throwable t) {
                                Log.w(BarrierManager.TAG, "unable to drive IPeriodDriver", t);
                            }
                        };
                    });
                } catch (Throwable t) {
                    Log.w(BarrierManager.TAG, "touch-based period driver can NOT work", t);
                }
            }
        }

        public void stop() {
            if (mHookTouchEvent != null) {
                try {
                    mHookTouchEvent.unhook();
                } catch (Throwable t) {
                    Log.e(BarrierManager.TAG, "failed to stop DriversCordinator#PeriodDriverCord: unhook dispatchTouchEvent() failed");
                }
            }
            // Reset even when unhook() throws, so the next start() installs a fresh hook.
            mHookTouchEvent = null;
        }
    }

    /**
     * Created lazily by getInstance(); the private constructor keeps other code from creating a
     * second coordinator.
     */
    private static DriversCordinator sInstance = null;

    /**
     * Holds at most one period driver per barrier: if getDrivers() returns two, the later put()
     * replaces the earlier. The concurrent maps allow iteration while barriers register or
     * unregister.
     */
    private final Map<AbstractBarrier, IPeriodDriver> sPeriodDrivers = new ConcurrentHashMap<>();
    private final Map<AbstractBarrier, ITaskLifecycleDriver> sLifecycleDrivers = new ConcurrentHashMap<>();
    private final ITaskLifecycleDriver sTaskLifecycleDriverCord = new TaskLifecycleDriverCord();
    /**
     * Drivers added through IExtTaskLifecycleDriverMgr; unlike the two maps, undrive() leaves this
     * list as it is.
     */
    private final List<ITaskLifecycleDriver> sExtraLifecycleDrivers = new ArrayList<>();

    private PeriodDriverFactory mPeriodDriverFactory = new PeriodDriverFactory();
    /**
     * Created on first need and then reused across drive/undrive cycles.
     */
    private PeriodDriverCordBase sPeriodDriverCord;

    /**
     * Set by drive() and cleared by undrive(); registration starts or stops the period cord only
     * while this is true.
     */
    private volatile boolean mDrived = false;

    private DriversCordinator() {}

    public static DriversCordinator getInstance() {
        if (null == sInstance) {
            sInstance = new DriversCordinator();
        }
        return sInstance;
    }

    private void ensurePeriodDriver() {
        if (null == sPeriodDriverCord) {
            sPeriodDriverCord = mPeriodDriverFactory.create();
        }
    }

    private void drivePeriod() {
        // With no period drivers, no cord is created or started; registerDrivers() calls this
        // again once a period driver arrives.
        if (sPeriodDrivers.size() > 0) {
            ensurePeriodDriver();
            sPeriodDriverCord.start();
        }
    }

    private void undrivePeriod() {
        if (null != sPeriodDriverCord) {
            sPeriodDriverCord.stop();
        }
    }

    public void drive(Application app) {
        if (!mDrived) {
            mDrived = true;
            // Setup fires onApplicationCreate and replays the task states already reached to the
            // drivers registered so far.
            TaskLifecycleConvertor.setup(app, sTaskLifecycleDriverCord);
            drivePeriod();
        }
    }

    public void undrive(Application app) {
        if (mDrived) {
            mDrived = false;
            // Callbacks are removed before the maps are cleared, so barriers must register again
            // after the next drive(). Extra drivers remain.
            TaskLifecycleConvertor.destroy(app);
            undrivePeriod();
            sPeriodDrivers.clear();
            sLifecycleDrivers.clear();
        }
    }

    /**
     * judge if the given barrier's drivers have already been registered
     *
     * @param barrier
     * @return true if the given barrier's drivery have already been registered
     */
    public boolean isRegistered(AbstractBarrier barrier) {
        // A barrier counts as registered when it has a driver in either map, so a barrier with
        // only a lifecycle driver is still skipped on re-registration.
        return (sPeriodDrivers.containsKey(barrier) || sLifecycleDrivers.containsKey(barrier));
    }

    /**
     * register the drivers of given barrier
     *
     * @param barrier
     * @param isBackgroundStarting
     */
    public void registerDrivers(AbstractBarrier barrier, boolean isBackgroundStarting) {
        if (isRegistered(barrier)) {
            Log.w(BarrierManager.TAG, String.format("the drivers of %s have already been registered", barrier.getName()));
            return;
        }
        IBarrierDriver[] drivers = barrier.getDrivers();
        if (null == drivers || drivers.length <= 0) {
            Log.d(BarrierManager.TAG, String.format("%s doesn't have any driver to register", barrier.getName()));
            return;
        }

        boolean periodChanged = false;
        List<ITaskLifecycleDriver> lifecycles = null;

        // The replay list is built only for a foreground start. After a background start, new
        // lifecycle drivers get no replay of past create/start events and wait for the next real
        // transition.
        if (!isBackgroundStarting) {
            lifecycles = new ArrayList<>();
        }

        // Drivers that are neither IPeriodDriver nor ITaskLifecycleDriver are ignored.
        for (IBarrierDriver drv: drivers) {
            if (drv instanceof IPeriodDriver) {
                sPeriodDrivers.put(barrier, (IPeriodDriver)drv);
                periodChanged = true;
            } else if (drv instanceof ITaskLifecycleDriver) {
                ITaskLifecycleDriver lifecycleDrv = (ITaskLifecycleDriver) drv;
                sLifecycleDrivers.put(barrier, lifecycleDrv);
                if (!isBackgroundStarting) {
                    lifecycles.add(lifecycleDrv);
                }
            }
        }

        if (!isBackgroundStarting) {
            // replay the task events that already happened to the newly added drivers
            if(lifecycles.size() > 0){
                TaskLifecycleConvertor.checkSticky(lifecycles);
            }
        }

        // Before drive() the cord stays off; drive() starts it later because drivePeriod() checks
        // the map at that point. If the cord is already running, start() does nothing.
        if (periodChanged && mDrived) {
            drivePeriod();
        }
    }

    /**
     * unregister the drivers of given barrier
     *
     * @param barrier
     */
    public void unregisterDrivers(AbstractBarrier barrier) {
        boolean periodChanged = false;
        if (sLifecycleDrivers.containsKey(barrier)) {
            sLifecycleDrivers.remove(barrier);
        }
        if (sPeriodDrivers.containsKey(barrier)) {
            periodChanged = true;
            sPeriodDrivers.remove(barrier);
        }
        // The shared cord is stopped only once no period driver remains. It restarts when
        // drivePeriod() runs again, for example on the next registration that brings a
        // period driver.
        if (periodChanged && mDrived && sPeriodDrivers.isEmpty()) {
            undrivePeriod();
        }
    }

    @Override
    public void registerExtraLifecycleDriver(ITaskLifecycleDriver driver) {
        if (null != driver) {
            // Duplicates are allowed, so a driver added twice gets each event twice; remove()
            // takes out one occurrence.
            sExtraLifecycleDrivers.add(driver);
        }
    }

    @Override
    public void unregisterExtraLifecycleDriver(ITaskLifecycleDriver driver) {
        if (null != driver) {
            sExtraLifecycleDrivers.remove(driver);
        }
    }
}

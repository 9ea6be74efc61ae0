/*
 * Runs delayed and repeating tasks on a shared pool of three threads, held in a lazily created
 * singleton. Each scheduled Runnable is mapped to its ScheduledFuture, so unschedule can cancel it
 * when given the same object. Scheduling the same Runnable twice keeps only the newest future in
 * the map.
 */
package com.taobao.barrier.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 框架的定时任务管理器。
 * 
 * <p>需要定时或反复执行、且不能放在主线程中的任务，可交由这个类以单独的线程池来管理。
 *
 */
class TimerTaskMgr {

	private static final long KEEP_ALIVE_SECONDS = 60;
	
	//packaged in a inner class to lazy load and singleton instance
	static class InstanceHolder {
		/**
		 * The JVM initializes the holder class once, on the first getInstance call, which gives a
		 * single instance without locking.
		 */
		public static TimerTaskMgr sInstance = new TimerTaskMgr();
	}
    
	private ScheduledThreadPoolExecutor mExecutor;

	private final Map<Runnable, ScheduledFuture> mFutures = new ConcurrentHashMap<Runnable, ScheduledFuture>();
	
    private final static int POOL_SIZE = 3; 
    
    private TimerTaskMgr() {
       	mExecutor = new ScheduledThreadPoolExecutor(POOL_SIZE);

        // idle threads, core ones included, are released after KEEP_ALIVE_SECONDS
        mExecutor.setKeepAliveTime(KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
        mExecutor.allowCoreThreadTimeOut(true);
        
        // After shutdown, delayed and periodic tasks still queued are dropped instead of run.
        mExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        mExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
    }
	
    static public TimerTaskMgr getInstance() {
    	return InstanceHolder.sInstance;
    }

    public ScheduledFuture scheduleAtFixedDelay(Runnable runnable, long delay, long period) {
        // The period counts from the end of one run to the start of the next. With delay 1000 and
        // period 5000, the first run starts after 1s and each later run starts 5s after the
        // previous one finishes.
        ScheduledFuture future = mExecutor.scheduleWithFixedDelay(runnable, delay, period, TimeUnit.MILLISECONDS);
        mFutures.put(runnable, future);
        return future;
    }

	public ScheduledFuture schedule(Runnable runnable, long delay) {
		ScheduledFuture future = mExecutor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
		mFutures.put(runnable, future);
		return future;
	}

    /**
     * 从工作列表中删除已经计划过的任务
     */
    public void unschedule(Runnable runnable) {
        ScheduledFuture future = mFutures.remove(runnable);
        if (future != null) {
            // false lets a run already in progress finish; only later runs are stopped.
            future.cancel(false);
        }
        mExecutor.remove(runnable);
        // purge removes cancelled futures from the work queue, so they stop holding memory before
        // their delay would have ended.
        mExecutor.purge();
    }

    public void shutdown() {
        mExecutor.shutdown();
    }
}

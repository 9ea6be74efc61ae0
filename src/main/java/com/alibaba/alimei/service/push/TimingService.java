/*
 * Runs a subclass's performSync on a dedicated background looper thread, once whenever the service
 * is started and then again ten minutes after each run finishes. onCreate starts the thread, and
 * the thread's start also builds the handler bound to its looper. Each onStartCommand clears any
 * queued sync message and posts a new one, so repeated starts restart the cycle rather than adding
 * timers. onDestroy quits the thread and drops the reference, which ends the cycle.
 */
package com.alibaba.alimei.service.push;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * 定时同步服务
 *
 */
public abstract class TimingService extends Service {

    /**
     * 定时服务线程
     */
    private TimingThread workerThread;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startWorker() {
        if (workerThread == null) {
            workerThread = new TimingThread();
            workerThread.start();
        }
    }

    private void requestSync() {
        if (workerThread != null) {
            workerThread.scheduleSync();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startWorker();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestSync();
        // START_STICKY lets the system recreate the service after killing it and call
        // onStartCommand again, which posts a sync again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
        super.onDestroy();
    }

    /**
     * Called on the worker thread, never on the main thread, so it may block; the next run is
     * scheduled only after it returns.
     */
    public abstract void performSync();

    private class TimingThread extends HandlerThread {
        TimingHandler handler;

        public TimingThread() {
            super("ImapThread");
        }

        @Override
        public synchronized void start() {
            super.start();
            // getLooper blocks until the started thread has prepared its looper, so the handler is
            // created bound to that thread.
            if (handler == null) {
                handler = new TimingHandler(getLooper());
            }
        }

        public void scheduleSync() {
            if (handler != null) {
                // Dropping queued sync messages first means a start replaces the pending delayed
                // run with an immediate one instead of queuing beside it.
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }
        }
    }


    class TimingHandler extends Handler {
        public TimingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.e("TimingService", "开始执行");
                    // The next message is posted after performSync returns, so 600000 ms gives ten
                    // minutes between the end of one run and the start of the next.
                    performSync();
                    // 每 10 分钟再次执行
                    sendEmptyMessageDelayed(1, 600000L);
                    break;
            }
            super.handleMessage(msg);
        }
    }
}

/*
 * Base service that calls pullMails on a dedicated HandlerThread, once when a start request
 * arrives and then again on a fixed delay. onCreate starts an ImapThread; each onStartCommand
 * calls requestSync, which creates the TimingHandler if needed, drops any pending pull and posts
 * message code 1 at once. Handling that message pulls mail and posts itself again with a delay,
 * forming the loop. onDestroy clears the handler's queue and quits the thread, ending the loop,
 * and subclasses supply pullMails.
 */
package com.alibaba.alimei.lanucher.push;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;

public abstract class TimingService extends Service {

    /**
     * Created in onCreate and cleared in onDestroy; triggerSync does nothing while it is null.
     */
    private ImapThread imapThread;
    private void startImapThread() {
        if (imapThread == null) {
            imapThread = new ImapThread();
            imapThread.start();
        }
    }

    /**
     * If the thread's looper is not prepared yet, the request waits for it and creates the handler.
     */
    private void triggerSync() {
        if(imapThread != null) {
            imapThread.requestSync();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startImapThread();
    }

    public abstract void pullMails();

    /**
     * Inner class so handleMessage can call the enclosing service's pullMails; it runs on the
     * ImapThread looper.
     */
    public class TimingHandler extends Handler {
        public TimingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Code 1 is the only message handled here, and it is the code requestSync posts.
            if (msg.what == 1) {
                Log.e("TimingService", "开始执行");
                pullMails();
                // 每 10 分钟重复一次
                this.sendEmptyMessageDelayed(1, 10 * 60 * 1000);
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing all callbacks and messages before quitting stops a queued pull or the pending
        // delayed repeat from running after destruction.
        if (imapThread != null && imapThread.handler != null) {
            imapThread.handler.removeCallbacksAndMessages(null);
        }
        if (imapThread != null) {
            imapThread.quit();
            imapThread = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        triggerSync();
        // START_STICKY asks the system to recreate the service if it is killed; the restart's
        // intent may be null, but triggerSync ignores the intent and restarts the loop.
        return START_STICKY;
    }

    public class ImapThread extends HandlerThread {
        /**
         * volatile so onDestroy on the main thread sees a handler assigned from requestSync or
         * onLooperPrepared.
         */
        volatile TimingHandler handler;
        public ImapThread() {
            super("ImapThread");
        }
        /**
         * synchronized together with onLooperPrepared so the two creation paths assign at most one
         * handler.
         */
        public synchronized void requestSync() {
            if (handler == null) {
                handler = new TimingHandler(getLooper());
            }
            if(handler != null) {
                // Removing pending code-1 messages first, including the delayed repeat, makes a
                // new start request reset the schedule instead of starting a second loop.
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        protected synchronized void onLooperPrepared() {
            super.onLooperPrepared();
            if(handler == null) {
                handler = new TimingHandler(getLooper());
            }
        }
    }
}

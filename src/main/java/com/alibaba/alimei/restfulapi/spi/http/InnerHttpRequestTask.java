/*
 * Runs doInBackground on a new worker thread, then runs onPostExecute, either posted to the
 * Handler's thread or directly on the worker when no Handler was given. The isExecuting flag makes
 * execute ignore calls while a run is in progress; the flag clears after onPostExecute or on
 * cancel.
 */
package com.alibaba.alimei.restfulapi.spi.http;

import android.os.Handler;

import com.alibaba.alimei.sdk.threadpool.AlimeiThread;
import com.alibaba.alimei.sdk.threadpool.AlimeiThreadFactory;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

abstract class InnerHttpRequestTask {

    private AlimeiThread mCurrentThread;

    private final Handler mHandler;

    protected abstract void doInBackground();

    protected abstract void onPostExecute();

    public class InnerRunnable implements Runnable {
        boolean isPostExecuteStage = false;

        int count = 0;

        @Override
        public void run() {
            // The same runnable runs twice: once on the worker and once when posted to the
            // Handler. The count cap keeps any further run from doing either step again.
            if (count < 2) {
                count ++;
                if (isPostExecuteStage) {
                    onPostExecute();
                    //表示完成
                    isPostExecuteStage = false;
                    // Clearing the flag only after onPostExecute keeps execute() from starting a
                    // second run before the callback has finished.
                    isExecuting = false;
                } else {
                    doInBackground();
                    if (mHandler != null) {
                        isPostExecuteStage = true;
                        mHandler.post(this);
                    } else{
                        //直接在当前线程回调
                        onPostExecute();
                        isExecuting = false;
                    }
                }
            }
        }
    }

    public InnerHttpRequestTask(final Handler handler) {
        mHandler = handler;
    }

    private volatile boolean isExecuting = false;

    public synchronized void execute() {
        if (!isExecuting) {
            isExecuting = true;
            mCurrentThread = AlimeiThreadFactory.newThread(ThreadPriority.NORMAL);
            mCurrentThread.start(new InnerRunnable());
        }
    }

    public synchronized void cancel() {
        if (mCurrentThread != null) {
            mCurrentThread.cancel(true);
            // The flag is cleared so that a later execute() can start a new thread.
            isExecuting = false;
        }
    }

}

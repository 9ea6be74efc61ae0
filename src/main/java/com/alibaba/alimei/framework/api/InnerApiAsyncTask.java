/*
 * Two-stage async task: doInBackground runs on a TaskRunner from TaskRunnerFactory, then
 * onPostExecute runs posted to the given Handler or, without one, on the same background thread.
 * The isExecuting flag makes execute ignore further calls until the current run has delivered its
 * result.
 */
package com.alibaba.alimei.framework.api;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import org.jetbrains.annotations.Nullable;

import app.task.TaskRunner;
import app.task.TaskRunnerFactory;

public abstract class InnerApiAsyncTask {
    private TaskRunner mCurrentThread;
    private final Handler mHandler;
    private boolean isExecuting = false;

    public InnerApiAsyncTask(Handler handler){
        mHandler = handler;
    }

    /**
     * Does nothing before execute; otherwise it clears isExecuting, which lets execute start
     * again.
     */
    public void cancel() {
        if(null != mCurrentThread){
            mCurrentThread.cancel(true);
            isExecuting = false;
        }

    }

    public void execute() {
        execute(null);
    }

    /**
     * A null or empty managedName selects an unnamed runner.
     */
    public void execute(@Nullable String managedName){
        if (isExecuting) {
            return;
        }
        isExecuting = true;
        if (TextUtils.isEmpty(managedName)) {
            mCurrentThread = TaskRunnerFactory.createWithPriority(getThreadPriority());
        } else {
            mCurrentThread = TaskRunnerFactory.createNamedWithPriority(managedName, getThreadPriority());
        }
        mCurrentThread.execute(new InnerRunnable());
    }

    protected ThreadPriority getThreadPriority() {
        return ThreadPriority.NORMAL;
    }

    public class InnerRunnable implements Runnable{

        boolean isPostExecuteStage = false;
        private ApiResult mApiResult;
        int count = 0;

        private InnerRunnable() {
        }

        // runs in background first, then posts itself to the handler for the result stage
        @Override
        public void run() {
            // count caps this runnable at two passes, the background pass and the posted result
            // pass, so further invocations do nothing.
            if (count >= 2) {
                return;
            }
            count++;
            if (isPostExecuteStage) {
                onPostExecute(mApiResult);
                // Cleared only after onPostExecute returns, so execute calls made inside the
                // callback are still ignored.
                isPostExecuteStage = false;
                isExecuting = false;
            } else {
                mApiResult = doInBackground();
                if (mHandler != null) {
                    isPostExecuteStage = true;
                    mHandler.post(this);
                } else {
                    onPostExecute(mApiResult);
                    isExecuting = false;
                }
            }
        }
    }

    public abstract ApiResult doInBackground();
    public abstract void onPostExecute(ApiResult result);
}

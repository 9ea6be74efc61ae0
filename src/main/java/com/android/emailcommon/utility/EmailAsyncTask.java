package com.android.emailcommon.utility;

import android.os.AsyncTask;

/**
 * Background task of the older screens: doInBackground on a worker thread, then onSuccess on the
 * main thread. executeParallel runs it on the shared thread pool.
 */
public abstract class EmailAsyncTask<Params, Progress, Result> {

    /** Groups the tasks of one screen (the screens pass one along). */
    public static class Tracker {
        private final java.util.List<EmailAsyncTask<?, ?, ?>> tasks = new java.util.ArrayList<>();

        /** Cancels every task handed this tracker (a screen calls it when it goes away). */
        public void cancelAll() {
            synchronized (tasks) {
                for (EmailAsyncTask<?, ?, ?> t : tasks) {
                    t.task.cancel(true);
                }
                tasks.clear();
            }
        }
    }

    private final AsyncTask<Params, Progress, Result> task = new AsyncTask<Params, Progress, Result>() {
        @Override
        protected Result doInBackground(Params... params) {
            return EmailAsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            onSuccess(result);
        }
    };

    public EmailAsyncTask(Tracker tracker) {
        if (tracker != null) {
            synchronized (tracker.tasks) {
                tracker.tasks.add(this);
            }
        }
    }

    /** Runs the runnable on a worker thread after the serial tasks queued before it (the old AsyncRunner). */
    public static void runAsyncSerial(Runnable runnable) {
        AsyncTask.SERIAL_EXECUTOR.execute(runnable);
    }

    protected abstract Result doInBackground(Params... params);

    protected void onSuccess(Result result) {
    }

    /** Runs after the tasks queued before it, one at a time. */
    public final EmailAsyncTask<Params, Progress, Result> executeSerial(Params... params) {
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
        return this;
    }

    public final EmailAsyncTask<Params, Progress, Result> executeParallel(Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }
}

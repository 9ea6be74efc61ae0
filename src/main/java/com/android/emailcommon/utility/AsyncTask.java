package com.android.emailcommon.utility;

import java.util.concurrent.Executor;

/**
 * The older screens' background task, on the platform AsyncTask: a(params) runs on a worker
 * thread, a(result) on the main thread afterwards; a(executor, params) and c(params) start it.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    private final android.os.AsyncTask<Params, Progress, Result> task = new android.os.AsyncTask<Params, Progress, Result>() {
        @Override
        protected Result doInBackground(Params... params) {
            return AsyncTask.this.a(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            AsyncTask.this.a(result);
        }
    };

    protected abstract Result a(Params... params);

    protected void a(Result result) {
    }

    public final AsyncTask<Params, Progress, Result> a(Executor executor, Params... params) {
        task.executeOnExecutor(executor, params);
        return this;
    }

    public final AsyncTask<Params, Progress, Result> c(Params... params) {
        task.execute(params);
        return this;
    }
}

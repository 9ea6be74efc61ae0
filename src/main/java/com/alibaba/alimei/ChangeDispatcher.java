package com.alibaba.alimei;

import android.os.Handler;
import android.util.Log;

/**
 * Runs a worker on a handler's thread whenever data changed: changes that come in while a run
 * is still waiting join that run. cancel drops a waiting run.
 */
public class ChangeDispatcher {

    private final String name;
    private final Runnable worker;
    private final Handler handler;

    public ChangeDispatcher(String name, Runnable worker, Handler handler) {
        this.name = name;
        this.worker = worker;
        this.handler = handler;
    }

    public void dispatch() {
        handler.removeCallbacks(worker);
        handler.post(worker);
        Log.d("ChangeDispatcher", name + ": dispatched");
    }

    public void cancel() {
        handler.removeCallbacks(worker);
    }
}

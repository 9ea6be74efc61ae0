/*
 * Replacement for QueuedWork's sWork list that gathers added Runnables under a lock. On Android 12
 * and above, each size call hands the backlog off: postWorks posts a snapshot of the pending
 * Runnables as one task on the work looper and clears the list, then size re-applies the hook and
 * reports 0. Below Android 12, size reports the real count.
 */
package com.alibaba.alimei.lanucher.spanropt;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

public class LinkedListProxyForWorks31<E> extends LinkedList<E> {

    /**
     * Static, so one lock is shared by every instance.
     */
    private static final Object LOCK = new Object();
    private final LinkedList<Runnable> mRealList;

    private final Handler mSpHandler;

    public LinkedListProxyForWorks31(LinkedList<Runnable> works, Looper workLooper) {
        mRealList = works;
        mSpHandler = new Handler(workLooper);
    }

    private void postWorks(){
        if(mRealList.size() == 0){
            return;
        }
        // The clone lets the real list be cleared and refilled while the posted task iterates its
        // own snapshot.
        final LinkedList<Runnable> copy = (LinkedList<Runnable>)mRealList.clone();
        mRealList.clear();
        Runnable mRealWork = new Runnable(){
            @Override
            public void run() {
                for (Runnable run : copy) {
                    run.run();
                }
            }
        };
        mSpHandler.post(mRealWork);
    }

    @Override
    public boolean add(E object) {
        synchronized(LOCK){
            return mRealList.add((Runnable)object);
        }
    }

    /**
     * Android 12 及以上把积压的 work 交给 work 线程执行，并报告为空
     */
    @Override
    public int size() {
        synchronized(LOCK){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { //android 12(s)
                postWorks();
                // Re-installs a proxy into sWork if the field no longer holds one.
                QueuedWorkCompat.retryHook();
                return 0;
            } else {
                return mRealList.size();
            }
        }
    }

    @Override
    public boolean isEmpty() {
        return true;
    }
}

/*
 * Queue wrapper that forwards add and remove to the supplied Runnable queue while always reporting
 * itself empty and returning null from poll. Code that drains this object therefore finds no work,
 * while the items stay in the wrapped queue.
 */
package com.alibaba.alimei.lanucher.spanropt;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ConcurrentLinkedQueueProxy<E> extends ConcurrentLinkedQueue<E> {

    // work放入列表
    public ConcurrentLinkedQueue<Runnable> workFinishers;

    public ConcurrentLinkedQueueProxy(ConcurrentLinkedQueue<Runnable> workFinishers){
        this.workFinishers = workFinishers;
    }

    // 添加到真实的队列
    @Override
    public boolean add(E object) {
        // The cast means adding a non-Runnable element throws ClassCastException.
        return workFinishers.add((Runnable) object);
    }

    /**
     * 始终报告为空。
     */
    @Override
    public boolean isEmpty() {
        return true;
    }

    // 不交出任何元素
    @Override
    public E poll() {
        return null;
    }

    @Override
    public boolean remove(Object object) {
        return workFinishers.remove(object);
    }

}

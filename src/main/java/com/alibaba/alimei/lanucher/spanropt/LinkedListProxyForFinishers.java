/*
 * Wraps QueuedWork's finishers list: add and remove go to the wrapped list, while poll returns
 * null, so a loop that polls finishers to run them finds none.
 */
package com.alibaba.alimei.lanucher.spanropt;

import java.util.LinkedList;

public class LinkedListProxyForFinishers<E> extends LinkedList<E> {

    private LinkedList<Runnable> mRealList;

    public LinkedListProxyForFinishers(LinkedList<Runnable> finishers) {
        mRealList = finishers;
    }

    @Override
    public boolean add(E object) {
        return mRealList.add((Runnable)object);
    }

    /**
     * 不交出任何 finisher，始终返回 null
     */
    @Override
    public E poll() {
        return null;
    }

    @Override
    public boolean remove(Object object) {
        return mRealList.remove(object);
    }

}

/*
 * Keeps one process-wide registry of refresh listeners, created lazily by getInstance under the
 * class lock; add and remove lock the listener list itself and ignore null.
 */
package com.alibaba.alimei.activity;

import java.util.ArrayList;
import java.util.List;

public class TabRefreshManager {
    private static TabRefreshManager instance;
    private List<OnRefreshListener> listeners;

    private TabRefreshManager() {
        listeners = new ArrayList<OnRefreshListener>();
    }

    public synchronized static TabRefreshManager getInstance() {
        if (instance == null) {
            instance = new TabRefreshManager();
        }
        return instance;
    }

    public void addListener(OnRefreshListener listener) {
        synchronized (listeners) {
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }

    /**
     * ArrayList.remove drops only the first equal entry, so a listener added twice stays
     * registered once after one call.
     */
    public void removeListener(OnRefreshListener listener) {
        synchronized (listeners) {
            if (listener != null) {
                listeners.remove(listener);
            }
        }
    }

    public static interface OnRefreshListener {
        void onRefresh(long refreshType);
    }
    public static interface RefreshType {
    }
}

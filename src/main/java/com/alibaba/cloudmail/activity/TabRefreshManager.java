/*
 * Keeps a process-wide list of refresh listeners and notifies them by bitmask. notifyRefresh calls
 * onRefresh on each listener whose getRefreshMask shares a bit with the type, so mask 0b0110
 * receives type 0b0010 but not 0b1000.
 */
package com.alibaba.cloudmail.activity;

import java.util.ArrayList;
import java.util.List;

public final class TabRefreshManager {
    private List<OnRefreshListener> listeners = new ArrayList<OnRefreshListener>();
    private static TabRefreshManager sInstance;

    public interface RefreshType {}

    public interface OnRefreshListener {
    	long getRefreshMask();
        void onRefresh(long type);
    }

    private TabRefreshManager() {
    }

    /**
     * Lazily creates the single instance under the class lock.
     */
    public synchronized static TabRefreshManager getInstance() {
        if (sInstance == null) {
            sInstance = new TabRefreshManager();
        }
        return sInstance;
    }

    /**
     * Null is ignored and duplicates are kept, so a listener added twice is notified twice.
     */
    public final void addListener(OnRefreshListener listener) {
        synchronized (listeners) {
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }

    public final void removeListener(OnRefreshListener listener) {
        synchronized (listeners) {
            if (listener != null) {
                listeners.remove(listener);
            }
        }
    }

    public final void notifyRefresh(long type) {
        synchronized (listeners) {
            for (OnRefreshListener l : listeners) {
                if (l != null && (l.getRefreshMask() & type) != 0) {
                    l.onRefresh(type);
                }
            }
        }
    }
}

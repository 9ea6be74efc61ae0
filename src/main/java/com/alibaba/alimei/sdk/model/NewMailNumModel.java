/*
 * Tracks two per-folder counters in maps keyed by folder id: new-mail counts and dot counts. The
 * put methods set a folder's value rather than accumulating it, and the remove methods drop it.
 * addNewCountToDotCount moves the new counts over into the dot map, and each getAll method totals
 * one map, counting only positive values. Both maps are ConcurrentHashMap, so access from several
 * threads does not throw, and their iteration gives a weakly consistent view. Each method first
 * offers its call to ipChange through AndroidInstantRuntime.
 */
package com.alibaba.alimei.sdk.model;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NewMailNumModel {
    private static transient IpChange $ipChange;
    public Map<Long, Long> mFolderNewCountMap = new ConcurrentHashMap();
    public Map<Long, Long> mFolderNewDotMap = new ConcurrentHashMap();

    /**
     * Copies every count entry into the dot map, replacing any dot value for the same folder
     * instead of adding to it, then empties the count map. For example, counts {5:2} and dots
     * {5:7, 6:1} become counts {} and dots {5:2, 6:1}.
     */
    public void addNewCountToDotCount() {
        IpChange ipChange = $ipChange;
        String key = "2139640794";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            ipChange.ipc$dispatch(key, new Object[]{this});
            return;
        }
        this.mFolderNewDotMap.putAll(this.mFolderNewCountMap);
        this.mFolderNewCountMap.clear();
    }

    public void clear() {
        IpChange ipChange = $ipChange;
        String key = "1545553950";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            ipChange.ipc$dispatch(key, new Object[]{this});
            return;
        }
        this.mFolderNewCountMap.clear();
        this.mFolderNewDotMap.clear();
    }

    /**
     * Sums positive values only; zero and negative entries are skipped, so {1:3, 2:-1, 3:4} totals
     * 7.
     */
    public long getAllNewCount() {
        IpChange ipChange = $ipChange;
        String key = "1643060473";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            return ((Long) ipChange.ipc$dispatch(key, new Object[]{this})).longValue();
        }
        Iterator its = this.mFolderNewCountMap.entrySet().iterator();
        long allNewCount = 0;
        while (true) {
            boolean hasNext = its.hasNext();
            if (hasNext == false) {
                break;
            }
            Map.Entry<Long, Long> entry = (Map.Entry) its.next();
            Long value = entry.getValue();
            if (!(value == null || value.longValue() <= 0)) {
                allNewCount += value.longValue();
            }
        }
        return allNewCount;
    }

    /**
     * Same rule as getAllNewCount, applied to the dot map.
     */
    public long getAllNewDotCount() {
        IpChange ipChange = $ipChange;
        String key = "-1116711164";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            return ((Long) ipChange.ipc$dispatch(key, new Object[]{this})).longValue();
        }
        Iterator its = this.mFolderNewDotMap.entrySet().iterator();
        long allNewDotCount = 0;
        while (true) {
            boolean hasNext = its.hasNext();
            if (hasNext == false) {
                break;
            }
            Map.Entry<Long, Long> entry = (Map.Entry) its.next();
            Long value = entry.getValue();
            if (!(value == null || value.longValue() <= 0)) {
                allNewDotCount += value.longValue();
            }
        }
        return allNewDotCount;
    }

    /**
     * Overwrites the folder's count rather than adding to it; putNewDot does the same for the dot
     * map.
     */
    public void putNewCount(long folderId, long count) {
        IpChange ipChange = $ipChange;
        String key = "1737638413";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            ipChange.ipc$dispatch(key, new Object[]{this, Long.valueOf(folderId), Long.valueOf(count)});
            return;
        }
        this.mFolderNewCountMap.put(Long.valueOf(folderId), Long.valueOf(count));
    }

    public void putNewDot(long folderId, long count) {
        IpChange ipChange = $ipChange;
        String key = "-21383213";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            ipChange.ipc$dispatch(key, new Object[]{this, Long.valueOf(folderId), Long.valueOf(count)});
            return;
        }
        this.mFolderNewDotMap.put(Long.valueOf(folderId), Long.valueOf(count));
    }

    public void removeNewCount(long folderId) {
        IpChange ipChange = $ipChange;
        String key = "-1782682888";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            ipChange.ipc$dispatch(key, new Object[]{this, Long.valueOf(folderId)});
        } else {
            this.mFolderNewCountMap.remove(Long.valueOf(folderId));
        }
    }

    public void removeNewDotCount(long folderId) {
        IpChange ipChange = $ipChange;
        String key = "694230651";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            ipChange.ipc$dispatch(key, new Object[]{this, Long.valueOf(folderId)});
        } else {
            this.mFolderNewDotMap.remove(Long.valueOf(folderId));
        }
    }
}

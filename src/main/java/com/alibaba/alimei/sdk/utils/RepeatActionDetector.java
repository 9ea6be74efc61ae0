/*
 * Counts how often each item is seen and fires an action once any item has been seen often enough.
 * Each checkTask call bumps a count keyed by the item's hashCode in an insertion-ordered map, then
 * scans every count. When one reaches the threshold, the map is cleared and the runnable is
 * started on a new thread. Each public method is synchronized on the instance, so kick and the
 * threshold check in checkTask happen together.
 */
package com.alibaba.alimei.sdk.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 通过踢线方式，判断是否已经循环操作
 */
public class RepeatActionDetector<T> {

    /**
     * HashMap 默认缓存大小
     */
    public static int DEFAULT_MAX_MAP_SIZE = 100;
    /**
     * 默认踢线条件
     */
    public static int DEFAULT_MAX_KICK_FOR_RUN = 3;
    /**
     * 最大缓存数量
     */
    private int mMaxMapSize;
    /**
     * 最大踢的次数，满足开始操作
     */
    private int mMaxKickForRun;
    private boolean isSyncHandleTask;
    /**
     * 与任务Id进行bind
     */
    public LinkedHashMap<Integer, Integer> kickMap;

    /**
     * Defaults: at most 100 tracked keys, and an action fires on the third kick of one key.
     */
    public RepeatActionDetector() {
        kickMap = new LinkedHashMap<Integer, Integer>();
        mMaxMapSize = DEFAULT_MAX_MAP_SIZE;
        mMaxKickForRun = DEFAULT_MAX_KICK_FOR_RUN;
        isSyncHandleTask = true;
    }

    public RepeatActionDetector(int mMaxMapSize, int mMaxRun, boolean isSync) {
        kickMap = new LinkedHashMap<Integer, Integer>();
        this.mMaxMapSize = mMaxMapSize;
        this.mMaxKickForRun = mMaxRun;
        this.isSyncHandleTask = isSync;
    }

    /**
     * @param t
     * @param runnable
     */
    public synchronized void checkTask(T t, Runnable runnable) {
        if (t != null) {
            // Keys are hash codes, so distinct items with equal hashCode values share one count.
            kick(t.hashCode());// 踢掉
            checkShoudRun(runnable);// 检查是否渣滓状态，准备跑路
        }
    }

    /**
     * 检测器踢掉
     *
     * @param key
     */
    public synchronized void kick(Integer key) {
        if (kickMap != null) {
            if (kickMap.containsKey(key)) {
                Integer value = kickMap.get(key);
                int times = 0;
                try {
                    times = value.intValue() + 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Removing and then re-inserting moves the key to the end of the insertion order,
                // so removeFirst always evicts the key kicked least recently.
                kickMap.remove(key);
                kickMap.put(key, times);
            } else if (kickMap.size() >= mMaxMapSize) {
                removeFirst();
                kickMap.put(key, 1);
            } else {
                kickMap.put(key, 1);
            }
        }
    }

    /**
     * 检测是不是已经渣滓，准备run了
     */
    public synchronized void checkShoudRun(Runnable runnable) {
        if (kickMap != null) {
            Iterator<Integer> itor = kickMap.keySet().iterator();
            boolean isMaxRun = false;

            while (itor.hasNext()) {
                Integer id = itor.next();
                try {
                    int times = kickMap.get(id);
                    // With the default threshold of 3, a key kicked three times stops the scan
                    // here.
                    if (times >= mMaxKickForRun) {
                        isMaxRun = true;
                        break;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            // 是不是渣滓，已经踢到准备run了
            if (isMaxRun) {
                // Clearing resets every count, so the next trigger needs fresh kicks. The runnable
                // runs on its own thread, and checkTask returns without waiting for it.
                kickMap.clear();
                Thread runThread = new Thread(runnable);
                runThread.start();
            }
        }
    }

    /**
     * 移除最开始的缓存
     */
    public synchronized void removeFirst() {
        if (kickMap != null && kickMap.keySet() != null) {
            Iterator<Integer> iter = kickMap.keySet().iterator();
            Integer key = null;
            if (iter.hasNext()) {
                key = iter.next();
            }
            if (key != null) {
                kickMap.remove(key);
            }
        }
    }

    /**
     * 打印一下缓存信息
     */
    public synchronized void print() {
        for (Integer key : kickMap.keySet()) {
            System.out.println(key + "=" + kickMap.get(key));
        }
    }

}

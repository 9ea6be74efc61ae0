/*
 * Holds the sort choice for one space (1 = time, 2 = name), with one manager per space key.
 * applySortType switches the comparator only when it differs from the current one. It pushes the
 * comparator to the space's SpaceDisplayer, notifies listeners, and stores the type in a per-space
 * SharedPreferences file on a background thread. getSortType reads the stored value, which
 * defaults to 1. currentComparator starts null, so the first apply of either type always takes
 * effect.
 */
package com.alibaba.space.sort;

import android.content.Context;
import android.content.SharedPreferences;

import app.task.TaskRunnerFactory;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.displayer.SpaceDisplayer;
import com.alibaba.alimei.space.model.FileModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SpaceSortManager {

    /**
     * Maps each space key to its manager; only the static synchronized getInstance touches it, and
     * entries are never removed.
     */
    private static HashMap<String, SpaceSortManager> instances = new HashMap<String, SpaceSortManager>();
    /**
     * Guarded by this manager's lock in add, remove and notify.
     */
    private List<OnSortChangeListener> sortListeners;
    private String spaceId;


    public interface OnSortChangeListener {
        /**
         * @param sortType 排序类型,目前有两种排序,利用sortType判断
         */
        void onSortChanged(int sortType);
    }


    private SpaceSortManager(String spaceId) {
        this.spaceId = spaceId;
        sortListeners = new ArrayList<OnSortChangeListener>();
    }


    /**
     * The key becomes spaceId, which is used both to look up the displayer and to name the
     * preferences file "space_" + key.
     */
    public static synchronized SpaceSortManager getInstance(String spaceKey) {
        SpaceSortManager instance = instances.get(spaceKey);
        if (instance == null) {
            instance = new SpaceSortManager(spaceKey);
            instances.put(spaceKey, instance);
        }

        return instance;
    }


    public synchronized void addSortChangeListener(OnSortChangeListener onSortChangeListener) {
        // A null listener is ignored, and so is a duplicate, so each listener is notified at most
        // once per change.
        if (onSortChangeListener != null && !sortListeners.contains(onSortChangeListener)) {
            sortListeners.add(onSortChangeListener);
        }
    }


    public synchronized void removeSortChangeListener(OnSortChangeListener onSortChangeListener) {
        if (onSortChangeListener != null && sortListeners.contains(onSortChangeListener)) {
            sortListeners.remove(onSortChangeListener);
        }
    }


    /**
     * 1: 时间排序, 2: 名字排序
     */
    public void applySortType(int sortType) {
        // Any value other than 1 or 2 changes nothing: no comparator switch, no save, no
        // notification.
        switch (sortType) {
            case 1:
                applyTimeSort();
                break;
            case 2:
                applyNameSort();
                break;
            default:
                break;
        }
    }


    public int getSortType() {
        // Returns 1 (time) when nothing has been stored for this space yet.
        return getPreferences().getInt("sort", 1);
    }


    public boolean isTimeSort(int sortType) {
        return 1 == sortType;
    }


    public boolean isNameSort(int sortType) {
        return 2 == sortType;
    }


    /**
     * 时间排序
     */
    private void applyTimeSort() {
        // This is a reference comparison: re-applying the current sort neither notifies nor saves.
        if (currentComparator != timeComparator) {
            setComparator(timeComparator);
            // The type is saved even when no displayer is found, although listeners are notified
            // only when one is.
            saveSortType(1);
        }
    }


    private void applyNameSort() {
        if (currentComparator != nameComparator) {
            setComparator(nameComparator);
            saveSortType(2);
        }
    }


    private void setComparator(Comparator<FileModel> comparator) {
        this.currentComparator = comparator;
        SpaceDisplayer spaceDisplayer = AliSpaceSDK.getSpaceDisplayer(spaceId);
        if (spaceDisplayer != null) {
            spaceDisplayer.setSortComparator(comparator);
            // The type reported is derived from the comparator: nameComparator gives 2, anything
            // else gives 1.
            notifyListeners(this.currentComparator == nameComparator ? 2 : 1);
        }
    }


    /**
     * 将排序模式持久化到shareprefrences(空间区分模块)
     *
     * @param sortType
     */
    private void saveSortType(final int sortType) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // commit() blocks, so it runs on a worker thread; a getSortType call right after
                // applySortType may still read the old value.
                getPreferences().edit().putInt("sort", sortType).commit();
            }
        };
        // The write happens later on a NORMAL-priority task, not before this method returns.
        TaskRunnerFactory.createWithPriority(ThreadPriority.NORMAL).execute(runnable);
    }


    private SharedPreferences getPreferences() {
        // There is one private preferences file per space, so each space remembers its own sort.
        return AliSpaceSDK.getAppContext().getSharedPreferences("space_" + spaceId, Context.MODE_PRIVATE);
    }


    /**
     * 此处是线程安全的
     *
     * @param type 排序类型,目前有两种排序,利用sortType判断
     */
    private synchronized void notifyListeners(int type) {
        // Listener callbacks run on the thread that called applySortType, while this manager's
        // lock is held.
        Iterator<OnSortChangeListener> iterator = sortListeners.iterator();
        while (iterator.hasNext()) {
            OnSortChangeListener listener = iterator.next();
            listener.onSortChanged(type);
        }
    }


    /**
     * Directories come before files; within the same kind, a later mModifyTime comes first.
     * Example: two files with times 200 and 100 give -1, so the newer file sorts first; a
     * directory against a file also gives -1.
     */
    private Comparator<FileModel> timeComparator = new Comparator<FileModel>() {
        @Override
        public int compare(FileModel lhs, FileModel rhs) {
            return compareByTime(lhs, rhs);
        }


        /**
         * 时间排序
         *
         * @param lhs
         * @param rhs
         * @return 返回值为负数，表示lhs<rhs
         */
        public int compareByTime(FileModel lhs, FileModel rhs) {
            int result = 0;
            if (lhs.isDirectory() && rhs.isFile()) {
                result = -1;
            } else if (lhs.isFile() && rhs.isDirectory()) {
                result = 1;
            } else {
                //同一类型情况下，直接按时间排序
                long dateLeft = lhs.mModifyTime;
                long dateRight = rhs.mModifyTime;
                if (dateLeft > dateRight) {
                    result = -1;
                } else if (dateLeft < dateRight) {
                    result = 1;
                }
            }
            return result;
        }
    };

    /**
     * Directories come before files; within the same kind, names sort ascending by
     * String.compareTo, clamped to -1, 0 or 1. Since that comparison is case-sensitive, "B" (66)
     * sorts before "a" (97).
     */
    private Comparator<FileModel> nameComparator = new Comparator<FileModel>() {
        @Override
        public int compare(FileModel lhs, FileModel rhs) {
            return compareByName(lhs, rhs);
        }


        /**
         * 名字排序
         *
         * @param lhs
         * @param rhs
         * @return
         */
        public int compareByName(FileModel lhs, FileModel rhs) {
            int result = 0;
            if (lhs.isDirectory() && rhs.isFile()) {
                result = -1;
            } else if (lhs.isFile() && rhs.isDirectory()) {
                result = 1;
            } else {
                int compareTo = lhs.getName().compareTo(rhs.getName());
                if (compareTo > 0) {
                    result = 1;
                } else if (compareTo < 0) {
                    result = -1;
                }
                return result;
            }
            return result;
        }
    };

    /**
     * Null until the first apply, so the first call with type 1 or 2 always sets the comparator
     * and saves the type.
     */
    private Comparator<FileModel> currentComparator;
}

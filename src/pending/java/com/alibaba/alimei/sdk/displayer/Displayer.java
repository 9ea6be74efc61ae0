/*
 * Keeps an in-memory list of items for one account, matched by id, and tells registered observers
 * when it loads or changes. Subclasses supply executeLoad and onRelease. They feed results through
 * the protected add, update and remove helpers, which match items by getId, re-sort with
 * mComparator through handleDataSorting, and call notifyDataChanged. load runs executeLoad only
 * once until release resets hasLoading, while forceReload always runs it. Each notify method calls
 * observers directly on the main thread and otherwise posts the calls to the SDK UI handler.
 */
package com.alibaba.alimei.sdk.displayer;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.Identifiable;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.AlimeiSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * a base class for data display layer
 * Displayer 基类，封装监听、数据增删和通知等基本操作
 */
public abstract class Displayer<T extends Identifiable> {

    protected UserAccountModel mUserAccount;
    /**
     * Null means no sorting; it is replaced only through setSortComparator, which also re-sorts
     * mListDatas.
     */
    protected Comparator<T> mComparator;
    protected String mAccountName;
    // 是否已经加载过
    protected boolean hasLoading = false;

    // observers
    private final List<DisplayerObserver> observers = Collections
            .synchronizedList(new ArrayList<DisplayerObserver>(5));

    /**
     * Main item list; each single call is synchronized, but iteration needs a lock on the list
     * itself, as isContains does.
     */
    protected final List<T> mListDatas = Collections.synchronizedList(new ArrayList<T>());

    protected Displayer(String accountName) {
        super();
        this.mAccountName = accountName;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        this.mAccountName = accountName;
    }

    /**
     * register observer as a listener of data change<br>
     * please remember call {@link #unregisterObserver(DisplayerObserver)} to remove the observer at the appropriate time<br>
     * 注册observer对数据变化进行监听<br>
     * 调用此方法后，在制定的时机请务必通过调用 {@link #unregisterObserver(DisplayerObserver)}的方式为此observer解除绑定<br>
     *
     * @param observer
     */
    public synchronized void registerObserver(DisplayerObserver observer) {
        // Duplicates and null are ignored, so registering twice still yields a single callback per
        // event.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * unregister observer<br>
     * 解除之前绑定在此displayer的observer<br>
     *
     * @param observer
     */
    public synchronized void unregisterObserver(DisplayerObserver observer) {
        if (observer != null) {
            observers.remove(observer);
        }
    }

    /**
     * load data<br>
     * only the first invoke of this method will start data loading<br>
     * 加载数据<br>
     * 仅该方法的第一次调用会启动数据加载<br>
     */
    public synchronized void load() {
        // After a load, further calls do nothing until release clears hasLoading; forceReload
        // bypasses this check.
        if (!this.hasLoading) {
            this.executeLoad();
            this.hasLoading = true;
        }
    }

    /**
     * force data to reload<br>
     * invoke this method will trigger data load immediately<br>
     * 强制重新加载数据<br>
     * 调用该方法将立刻启动数据加载<br>
     */
    public synchronized void forceReload() {
        this.executeLoad();
        this.hasLoading = true;
    }

    /**
     * release all data and observers<br>
     * 释放所有的数据和注册的监听器<br>
     */
    public synchronized void release() {
        if (this.observers != null) {
            this.observers.clear();
        }
        // Resetting hasLoading lets the next load call fetch again.
        this.hasLoading = false;
        this.mListDatas.clear();
        onRelease();
        this.notifyDataChanged();
    }

    /**
     * reorder data<br>
     * this method is limited to use in multi-thread environment
     * 重新排序所有的数据<br>
     * 该方法不适合在多线程环境下使用
     *
     * @param comparator
     */
    public void setSortComparator(Comparator<T> comparator) {
        // Passing null, or the same comparator instance again, neither re-sorts nor notifies; only
        // mListDatas is re-sorted here, not other lists a subclass passes to add.
        if (comparator != null && this.mComparator != comparator) {
            this.mComparator = comparator;
            this.handleDataSorting(this.mListDatas);
            this.notifyDataChanged();
        }
    }

    /**
     * Appends entities whose id is not yet in froms, then sorts and notifies if at least one
     * was added or clean is set. With clean set, froms is emptied first.
     */
    protected void add(boolean clean, List<T> froms, T... entities) {
        if (clean) {
            froms.clear();
        }
        boolean sorted = clean;
        if (entities != null && entities.length > 0) {
            for (T item : entities) {
                // isContains sees items added earlier in this loop, so when ids repeat among
                // entities only the first is kept.
                if (addSingleData(froms, item, false)) {
                    sorted = true;
                }
            }
        }

        if (sorted) {
            this.handleDataSorting(froms);
            this.notifyDataChanged();
        }
    }

    /**
     * List form of the varargs add with the same rules; e.g. froms ids [1,2] and inputs [2,3]
     * append only 3, then sort and notify once, giving [1,2,3] before sorting.
     */
    protected void add(boolean clean, List<T> froms, List<T> inputs) {
        if (clean) {
            froms.clear();
        }
        boolean sorted = clean;
        if (inputs != null && inputs.size() > 0) {
            for (T item : inputs) {
                if (addSingleData(froms, item, false)) {
                    sorted = true;
                }
            }
        }

        if (sorted) {
            this.handleDataSorting(froms);
            this.notifyDataChanged();
        }
    }

    /**
     * Replaces items in froms whose id matches one of entities and ignores entities with no match,
     * so it never grows the list. Replacements are appended after the scan, then the list is
     * sorted and observers are notified once. E.g. froms [1,2,3] with entities [2',4] gives
     * [1,3,2'] before sorting, and 4 is dropped.
     */
    protected void update(List<T> froms, T... entities) {
        if (entities == null || entities.length == 0) {
            return;
        }
        HashMap<Long, T> updateEntities = new HashMap<>(entities.length);
        for (T entity : entities) {
            // If two entities share an id, the later one wins.
            updateEntities.put(entity.getId(), entity);
        }
        boolean updated = false;
        List<T> updateTs = new ArrayList<>();
        Iterator<T> fromIterator = froms.iterator();
        while (fromIterator.hasNext()) {
            T orignalEntity = fromIterator.next();
            Long id = orignalEntity.getId();
            if (updateEntities.containsKey(id)) {
                // Removal goes through the iterator so the scan can continue; adding the
                // replacements back waits until the loop ends so the list does not change under
                // the iterator.
                fromIterator.remove();
                updateTs.add(updateEntities.get(id));
                updated = true;
            }
        }

        if (updated) {
            froms.addAll(updateTs);
            this.handleDataSorting(froms);
            this.notifyDataChanged();
        }
    }

    /**
     * Adds one item unless its id is already present; it neither sorts nor notifies, leaving that
     * to the caller.
     */
    protected boolean addSingleData(List<T> froms, T entity, boolean needNotify) {
        if (this.isContains(froms, entity.getId())) {
            return false;
        }
        return froms.add(entity);
    }

    /**
     * Replaces only the first item with a matching id and moves the new one to the end; no sort or
     * notify happens here.
     */
    protected boolean updateSingleData(List<T> froms,T entity, boolean needNotify) {
        boolean updated = false;
        Iterator<T> itera = froms.iterator();
        while (itera.hasNext()) {
            T e = itera.next();
            // The break is required: froms.add changes the list, and continuing with the same
            // iterator would throw ConcurrentModificationException.
            if (e.getId() == entity.getId()) {
                itera.remove();
                froms.add(entity);
                updated = true;
                break;
            }
        }

        return updated;
    }

    /**
     * Removes only the first item with the given id and reports whether one was found; observers
     * are not notified.
     */
    protected boolean removeBySingleId(List<T> froms, long id, boolean needNotify) {
        boolean removed = false;

        Iterator<T> iterator = froms.iterator();
        while (iterator.hasNext()) {
            T e = iterator.next();
            if (e.getId() == id) {
                iterator.remove();
                removed = true;
                break;
            }
        }

        return removed;
    }

    /**
     * Removes every item whose id is listed. The remaining items keep their order, so no re-sort
     * is done, and observers are told only when something was removed. E.g. froms [1,2,3] with ids
     * 2 and 5 leaves [1,3].
     */
    protected void remove(List<T> froms, long... deleteIds) {
        if (deleteIds == null || deleteIds.length == 0) {
            return;
        }
        HashMap<Long, Long> deleteEntities = new HashMap<>(deleteIds.length);
        for (long entity : deleteIds) {
            Long key = entity;
            deleteEntities.put(key, key);
        }
        boolean deleted = false;
        Iterator<T> fromIterator = froms.iterator();
        while (fromIterator.hasNext()) {
            T orignalEntity = fromIterator.next();
            Long id = orignalEntity.getId();
            if (deleteEntities.containsKey(id)) {
                fromIterator.remove();
                deleted = true;
            }
        }

        if (deleted) {
            this.notifyDataChanged();
        }
    }

    /**
     * check if available item with specific id is existed
     * @param id
     * @return
     */
    public boolean isContains(List<T> froms, long id) {
        // Locking the synchronized list is needed to iterate it without another thread changing it
        // mid-scan.
        synchronized (froms) {
            for (T e : froms) {
                if (e.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取ID和指定id相等的数据在list中的位置, 并非当前显示列表位置，与显示列表的显示顺序无关
     * @param froms
     * @param id
     * @return
     */
    protected int find(List<T> froms, long id) {
        // Any exception during the scan, such as the list shrinking after count is read, also
        // yields -1.
        try {
            if (froms == null || froms.size() == 0) {
                return -1;
            }

            int count = froms.size();
            for (int index = 0; index < count; index++) {
                T e = froms.get(index);
                if (e.getId() == id) {
                    return index;
                }
            }
        } catch (Exception e) {

        }

        return -1;
    }

    /**
     * 根据ID获取bean
     * @param froms 要查找bean的列表
     * @param id
     * @return
     */
    public T getData(List<T> froms, final long id) {
        // Returns the first match, or null when no item has the id.
        T find = null;
        for (T data : froms) {
            if (data.getId() == id) {
                find = data;
                break;
            }
        }
        return find;
    }

    /**
     * 实现该方法可以在数据添加的时候立即对数据进行排序<br>
     * 目前只是简单判断了 mComparator是不是空，如果不为空就直接使用其进行同步排序<br>
     * also you can re-implement this method to do specific sorting<br>
     * 当然也可以重载该方法按自己的想法定制数据排序<br>
     */
    protected void handleDataSorting(List<T> froms) {
        // Sorts in place, so callers see the new order through the same list reference; with no
        // comparator, the insertion order stands.
        if (mComparator != null && froms != null) {
            Collections.sort(froms, mComparator);
        }
    }

    protected abstract void executeLoad();

    protected abstract void onRelease();

    /**
     * Fetched once when the displayer is built; if null, postRunnable runs callbacks on the
     * calling thread.
     */
    private Handler mUIHandler = AlimeiSdk.getUIHandler();

    private void postRunnable(Runnable r) {
        if (mUIHandler != null) {
            mUIHandler.post(r);
        } else {
            r.run();
        }
    }

    /**
     * Observers are called inline when already on the main thread; otherwise each call is posted
     * to the UI handler. Because the method is synchronized on the displayer, register and
     * unregister wait until the loop ends.
     */
    protected synchronized void notifyDataChanged() {
        Iterator<DisplayerObserver> iter = this.observers.iterator();
        final boolean runInUI = Looper.getMainLooper() == Looper.myLooper();
        while (iter.hasNext()) {
            final DisplayerObserver observer = iter.next();
            if (observer != null) {
                if (runInUI) {
                    observer.onDataChanged();
                } else {
                    postRunnable(new Runnable() {
                        public void run() {
                            observer.onDataChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Same dispatch rules as notifyDataChanged, for onLoadStarted.
     */
    protected synchronized void notifyLoadStarted() {
        Iterator<DisplayerObserver> iter = this.observers.iterator();
        final boolean runInUI = Looper.getMainLooper() == Looper.myLooper();
        while (iter.hasNext()) {
            final DisplayerObserver observer = iter.next();
            if (observer != null) {
                if (runInUI) {
                    observer.onLoadStarted();
                } else {
                    postRunnable(new Runnable() {
                        public void run() {
                            observer.onLoadStarted();
                        }
                    });
                }
            }
        }
    }

    /**
     * Same dispatch rules as notifyDataChanged, for onPreloadSuccess.
     */
    protected synchronized void notifyPreLoadSuccess() {
        Iterator<DisplayerObserver> iter = this.observers.iterator();
        final boolean runInUI = Looper.getMainLooper() == Looper.myLooper();
        while (iter.hasNext()) {
            final DisplayerObserver observer = iter.next();
            if (observer != null) {
                if (runInUI) {
                    observer.onPreloadSuccess();
                } else {
                    postRunnable(new Runnable() {
                        public void run() {
                            observer.onPreloadSuccess();
                        }
                    });
                }
            }
        }
    }

    /**
     * Same dispatch rules as notifyDataChanged, for onLoadSuccess.
     */
    protected synchronized void notifyLoadSuccess() {
        Iterator<DisplayerObserver> iter = this.observers.iterator();
        final boolean runInUI = Looper.getMainLooper() == Looper.myLooper();
        while (iter.hasNext()) {
            final DisplayerObserver observer = iter.next();
            if (observer != null) {
                if (runInUI) {
                    observer.onLoadSuccess();
                } else {
                    postRunnable(new Runnable() {
                        public void run() {
                            observer.onLoadSuccess();
                        }
                    });
                }
            }
        }
    }

    /**
     * Prints the stack trace first, so exception must not be null; delivery follows the rules of
     * notifyDataChanged.
     */
    protected synchronized void notifyLoadError(final SdkException exception) {
        exception.printStackTrace();
        Iterator<DisplayerObserver> iter = this.observers.iterator();
        final boolean runInUI = Looper.getMainLooper() == Looper.myLooper();
        while (iter.hasNext()) {
            final DisplayerObserver observer = iter.next();
            if (observer != null) {
                if (runInUI) {
                    observer.onLoadError(exception);
                } else {
                    postRunnable(new Runnable() {
                        public void run() {
                            observer.onLoadError(exception);
                        }
                    });
                }
            }
        }
    }

    public int getCount() {
        return this.mListDatas.size();
    }

    /**
     * Returns the live list, not a copy; callers iterating it must lock it as isContains does.
     */
    public List<T> getAllDatas() {
        return this.mListDatas;
    }
}

/*
 * Keeps a per-account list of Identifiable items, matched by getId(), and tells registered
 * DisplayerObserver instances when the list or its loading state changes. Subclasses supply
 * executeLoad and onRelease; load runs executeLoad only until it has run once, forceReload always
 * runs it, and release resets that flag. The protected add, remove and update helpers edit
 * whichever list they are given, re-sort with the current comparator and notify once per call when
 * something changed. Callbacks are posted to the UI handler, or run on the calling thread when
 * there is none.
 */
package com.alibaba.alimei.framework.displayer;

import android.os.Handler;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.model.Identifiable;
import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils;
import com.alibaba.alimei.restfulapi.utils.CollectionUtils;

import app.account.api.FrameworkFacade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 列表数据 displayer 基类
 *
 * @param <T> 列表数据类型
 */
public abstract class Displayer<T extends Identifiable> {

	private static final String TAG = Displayer.class.getSimpleName();

	/**
	 * Taken from FrameworkFacade at construction; when null, postRunnable runs callbacks at once
	 * on the caller's thread.
	 */
	private Handler mUIHandler;

	protected String mAccountName;

	protected UserAccountModel mUserAccount;

	/**
	 * Set by load and forceReload, cleared by release; while true, load does nothing.
	 */
	protected boolean hasLoading = false;
	
	protected final List<DisplayerObserver> observers = new ArrayList<DisplayerObserver>();

    /**
     * Wrapped in Collections.synchronizedList, so single calls are locked but iteration needs the
     * caller to hold the list's lock, as isContains does.
     */
    public final List<T> mListDatas = Collections.synchronizedList(new ArrayList<T>());

	protected Comparator<T> mComparator;

    /**
     * Read once when the class loads; when true, every notify method walks a copy of observers, so
     * registering or unregistering during a pass does not disturb it.
     */
    private static boolean sFixDisplayerCrash = ARFGrayUtils.fixDisplayerCrash();

	protected Displayer(String top) {
		mUIHandler = FrameworkFacade.getHandler();
		mAccountName = top;
	}

	private void postRunnable(Runnable runnable) {
        if (mUIHandler != null) {
            mUIHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

	/**
	 * Items whose id is already present are skipped. Example: list ids 1,2 with items 2,3 and
	 * update false ends as 1,3 appended to give 1,2,3, sorted and notified once; with update true
	 * the list is emptied first and ends as 2,3.
	 */
	protected void add(boolean update, List<T> lists, T... items) {
		boolean tag = false;
		if (update) {
			lists.clear();
		}

		if (items != null && items.length > 0) {
			for (T t : items) {
				if (addSingleData(lists, t, false)) {
					tag = true;
				}
			}
		}

		if (tag) {
			handleDataSorting(lists);
			notifyDataChanged();
		}
	}

	protected void add(boolean update, List<T> lists, List<T> items) {
		boolean tag = false;
		if (update) {
			lists.clear();
		}

		if (items != null && items.size() > 0) {
			for (T t : items) {
				if (addSingleData(lists, t, false)) {
					tag = true;
				}
			}
		}

		if (tag) {
			handleDataSorting(lists);
			notifyDataChanged();
		}
	}

	/**
	 * Returns false without adding when an item with the same id exists; sorting and notifying are
	 * left to the caller.
	 */
	protected boolean addSingleData(List<T> lists, T t, boolean sort) {
		if (isContains(lists, t.getId())) {
			return false;
		}

		return lists.add(t);
	}

	protected void remove(List<T> lists, long... ids) {

		if (ids == null || ids.length == 0) {
			return;
		}

		// Used as a set of ids; repeated ids in the argument collapse to one key.
		Map<Long, Long> delSet = new HashMap<Long, Long>(ids.length);

		for (long _id : ids) {
			delSet.put(_id, _id);
		}

		boolean tag = false;
		// Every item whose id is in the set is removed; removal keeps the remaining order, so no
		// re-sort follows.
		Iterator<T> iterator = lists.iterator();
		T item;
		while (iterator.hasNext()) {
			item = iterator.next();
			long id = item.getId();
			if (delSet.containsKey(id)) {
				iterator.remove();
				tag = true;
			}
		}

		if (tag) {
			this.notifyDataChanged();
		}
	}

	/**
	 * Removes only the first item with this id and reports whether it found one; it neither sorts
	 * nor notifies.
	 */
	protected boolean removeBySingleId(List<T> lists, long id, boolean sort) {
		Iterator<T> iterator = lists.iterator();
		T item;
		while (iterator.hasNext()) {
			item = iterator.next();
			long tempId = item.getId();
			if (tempId == id) {
				iterator.remove();
				return true;
			}
		}

		return false;
	}

	protected void update(List<T> lists, T... items) {
		if (items == null || items.length == 0) {
			return;
		}

		// If two items share an id, the later one wins; items whose id is not already in the list
		// are dropped, not added.
		Map<Long, T> datas = new HashMap<Long, T>(items.length);
		for (T t : items) {
			datas.put(t.getId(), t);
		}

		boolean tag = false;
		List<T> updateNeedAdds = new ArrayList<T>();
		Iterator<T> iterator = lists.iterator();
		T item;
		while (iterator.hasNext()) {
			item = iterator.next();
			long itemId = item.getId();
			if (datas.containsKey(itemId)) {
				iterator.remove();

				updateNeedAdds.add(datas.get(itemId));

				tag = true;
			}
		}

		if (tag) {
			// Replacements land at the end, so without a comparator an updated item moves to the
			// tail: ids 1,2,3 updated with a new 2 becomes 1,3,2.
			lists.addAll(updateNeedAdds);

			handleDataSorting(lists);

			this.notifyDataChanged();
		}
	}
	/**
	 * Swaps in t for the first item with the same id, moving it to the end; returning right after
	 * lists.add keeps the now-stale iterator from being used again.
	 */
	protected boolean updateSingleData(List<T> lists, T t, boolean sort) {
		Iterator<T> iterator = lists.iterator();
		T item;
		while (iterator.hasNext()) {
			item = iterator.next();
			if (item.getId() == t.getId()) {
				iterator.remove();
				lists.add(t);
				return true;
			}
		}
		return false;
	}
	public abstract void executeLoad();

	public String dump() {

		StringBuilder builder = new StringBuilder();
		builder.append("[").append(getClass().getName()).append("]");
		builder.append("{").append("accountName: ").append(this.mAccountName).append(",\n");
		builder.append("observers:");
		builder.append("[");
		if (!CollectionUtils.isEmpty(observers)) {
			for (DisplayerObserver observer : observers) {
                builder.append("ob: ").append(observer).append("\n");
            }
		}
		builder.append("]");
		builder.append(",").append("\n");
		return builder.toString();
	}

	public String getAccountName() {

		return mAccountName;
	}

	/**
	 * 获取所有的列表数据
	 * 
	 * @return 所有的列表数据
	 */
	public List<T> getAllDatas() {
		// Returns the live list itself, so callers see and can change the shared data.
		return mListDatas;
	}

	/**
	 * 获取列表的总数
	 * 
	 * @return 列表的总数
	 */
	public int getCount() {
		return mListDatas.size();
	}

	public T getData(List<T> list, long id) {

		for (T t : list) {
			if (t.getId() == id) {
				return t;
			}
		}
		return null;
	}

    public int getUnreadCount() {
        return mListDatas.size();
    }

	public void notifyDataChanged() {

		if(sFixDisplayerCrash){
			for (final DisplayerObserver observer : new ArrayList<>(observers)) {
				if (observer == null) {
					continue;
				}
				postRunnable(() -> observer.onDataChanged());
			}
		}else{
			for (final DisplayerObserver observer : observers) {
				if (observer == null) {
					break;
				}
				postRunnable(observer::onDataChanged);
			}
		}

	}

	public void notifyLoadError(final AlimeiSdkException exception) {
		// The stack trace is printed before any observer is told, and every observer receives the
		// same exception object.
		exception.printStackTrace();
		if(sFixDisplayerCrash){
			for (final DisplayerObserver observer : new ArrayList<>(observers)) {
				if (observer != null ) {
					postRunnable(() -> observer.onLoadError(exception));
				}
			}
		}else {
			for (final DisplayerObserver observer : observers) {
				if (observer == null) {
					continue;
				}
				postRunnable(() -> observer.onLoadError(exception));
			}
		}

	}

	public void notifyLoadStarted() {

		if(sFixDisplayerCrash){
			for (final DisplayerObserver observer : new ArrayList<>(observers)) {
				if (observer != null) {
					postRunnable(() -> observer.onLoadStarted());
				}
			}
		}else{
			for (final DisplayerObserver observer : observers) {
				if (observer == null) {
					continue;
				}
				postRunnable(observer::onLoadStarted);
			}
		}

	}

	public void notifyLoadSuccess() {

		if(sFixDisplayerCrash){
			for (final DisplayerObserver observer : new ArrayList<>(observers)) {
				if (observer != null) {
					postRunnable(() -> observer.onLoadSuccess());
				}
			}
		}else{
			for (final DisplayerObserver observer : observers) {
				if (observer == null) {
					continue;
				}
				postRunnable(observer::onLoadSuccess);
			}
		}


	}

	public void notifyPreLoadSuccess() {

		if(sFixDisplayerCrash){
			for (final DisplayerObserver observer : new ArrayList<>(observers)) {
				if (observer != null) {
					postRunnable(() -> observer.onPreloadSuccess());
				}
			}
		}else{
			for (final DisplayerObserver observer : observers) {
				if (observer == null) {
					continue;
				}
				postRunnable(observer::onPreloadSuccess);
			}
		}

	}

	/**
	 * 注册观察者
	 */
	public void registerObserver(DisplayerObserver observer) {
		// Null observers are ignored and an observer already present, by equals, is not added
		// twice.
		if (observer == null) {
			return;
		}

		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	protected abstract void onRelease();

	/**
	 * Runs executeLoad even if a load already happened; synchronized with load and release so
	 * these never overlap on one instance.
	 */
	public synchronized void forceReload() {
		executeLoad();
		this.hasLoading = true;
	}

	public synchronized void load() {

        if (!hasLoading) {
            executeLoad();
            hasLoading = true;
        }
    }

	/**
	 * Clears observers first, then resets hasLoading so the next load runs executeLoad again,
	 * empties the data and calls the subclass hook onRelease.
	 */
	public synchronized void release() {
		if (observers != null) {
			observers.clear();
		}

		hasLoading = false;
		mListDatas.clear();
		onRelease();
		this.notifyDataChanged();
	}

	public void setAccountName(String accountName) {
		this.mAccountName = accountName;
	}

	/**
	 * Null or the same comparator instance, compared by reference, changes nothing; any other
	 * comparator re-sorts mListDatas at once and notifies.
	 */
	public void setSortComparator(Comparator<T> comparator) {
		if (comparator == null) {
			return;
		}

		if (this.mComparator != comparator) {
			this.mComparator = comparator;

			handleDataSorting(this.mListDatas);

			this.notifyDataChanged();
		}
	}

	protected void handleDataSorting(List<T> lists) {
		if (mComparator != null && lists != null) {
			Collections.sort(lists, mComparator);
		}
	}

	public boolean isContains(List<T> list, long id) {

		// Locks the list for the walk, which the synchronized mListDatas wrapper requires during
		// iteration.
		synchronized (list) {
			for (T t : list) {
				if (t.getId() == id) {
					return true;
				}
			}
		}
		return false;
	}

	public void unregisterObserver(DisplayerObserver observer) {

		if (observer == null) {
			return;
		}

		if (observers.contains(observer)) {
			observers.remove(observer);
		}
	}

	/**
	 * Returns the index of the first item with this id, or -1 for a null or empty list, no match,
	 * or an exception. Example: ids 5,7 searching 7 gives 1.
	 */
	protected int find(List<T> lists, long id) {
		int position = -1;
		try {
			if (lists != null && lists.size() != 0) {
				final int size = lists.size();
				for (int i = 0; i < size; i++) {
					if (lists.get(i).getId() == id) {
						position = i;
						break;
					}
				}
			}
		} catch (Exception e) {
		}

		return position;
	}
}

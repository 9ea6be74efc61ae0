/*
 * Counts recorded values by hash code in an insertion-ordered map capped at maxSize, evicting the
 * least recently counted key first. Once any count reaches the threshold, all counts are cleared
 * and the task runs on a new thread. recordAndRun does the counting and the check in that order.
 * With the default threshold of 3, the third record of the same hash starts the task.
 */
package app.util6;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * @param <T>
 */
public class ThresholdTrigger<T> {
	private int maxSize = DEFAULT_MAX_SIZE;
	private int threshold = DEFAULT_THRESHOLD;
	private boolean enabled = true;
	public static int DEFAULT_MAX_SIZE = 100;
	public static int DEFAULT_THRESHOLD = 3;
	public LinkedHashMap<Integer, Integer> counts = new LinkedHashMap<>();

	public ThresholdTrigger() {
		this.counts = new LinkedHashMap<>();
		this.maxSize = DEFAULT_MAX_SIZE;
		this.threshold = DEFAULT_THRESHOLD;
		this.enabled = true;
	}

	public ThresholdTrigger(int maxSize, int threshold, boolean enabled) {
		this.counts = new LinkedHashMap<>();
		this.maxSize = maxSize;
		this.threshold = threshold;
		this.enabled = enabled;
	}

	/**
	 * 判断是否达到阈值，达到后，reset，run Task
	 * 
	 * @param task
	 */
	public synchronized void runIfThresholdReached(final Runnable task) {
		if (this.counts == null) {
			return;
		}
		boolean isReach = false;
		Set<Integer> set = this.counts.keySet();
		for (Integer hash : set) {
			try {
				int count = this.counts.get(hash);
				// 有一个次数达到阈值，就执行
				if (count >= this.threshold) {
					isReach = true;
					break;
				}
			} catch (Exception ex) {
				continue;
			}
		}
		if (isReach) {
			// 清空记录
			this.counts.clear();
			// 执行其他任务
			new Thread(task).start();
		}
	}

	/**
	 * Objects with equal hash codes share one count. Null data is ignored, and nothing runs.
	 */
	public synchronized void recordAndRun(T data, final Runnable task) {
		if (data != null) {
			this.increment(data.hashCode());
			this.runIfThresholdReached(task);
		}
	}

	public synchronized void increment(Integer hash) {
		if (this.counts == null) {
			return;
		}
		if (this.counts.containsKey(hash)) {
			int count = 0;
			try {
				count = this.counts.get(hash) + 1;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			// Removing before putting moves the key to the end of the insertion order, so the
			// first key, which evictOldest removes, is the one counted least recently.
			this.counts.remove(hash);
			this.counts.put(hash, count);
		} else {
			// A new key evicts the oldest one first when the map is already at maxSize.
			if (this.counts.size() >= this.maxSize) {
				this.evictOldest();
				this.counts.put(hash, 1);
			} else {
				this.counts.put(hash, 1);
			}
		}
	}

	/**
	 * 剔除最老
	 */
	public synchronized void evictOldest() {
		if ((this.counts == null) || (this.counts.keySet() == null)) {
			return;
		}
		Iterator<Integer> iterator = this.counts.keySet().iterator();
		Integer key = null;
		if (iterator.hasNext()) {
			key = iterator.next();
		}
		if (key != null) {
			this.counts.remove(key);
		}
	}
}

/*
 * Keeps one static, ordered list of CallItem rows matched by call handle, and notifies registered
 * listeners whenever a row is added, removed or has its status changed. Every lookup by handle
 * goes through findItem, which compares handles with equals in list order. The positions that
 * addItem returns and getItem accepts are indexes into that list. Changing the content-sharing
 * flag does not notify listeners.
 */
package com.rallavex.mfw.apps;

import com.rallavex.mfw.sdk.PLCM_MFW_CallHandle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CalllistMan {
	public static List<CallItem> mCallList = new ArrayList<CallItem>();
	private static Set<OnDataEventListener> dataListenerSet = new HashSet<OnDataEventListener>();

	public static void init() {
		mCallList.clear();
	}

	/**
	 * Returns -1 without notifying if the handle is already listed. Otherwise it appends the row
	 * and returns its index, for example 2 when two rows existed before.
	 */
	public static int addItem(String username, String stat,
			PLCM_MFW_CallHandle call) {
		if (findItem(call) != null) {
			return -1;
		} else {
			CallItem item = new CallItem(username, stat, call);
			mCallList.add(item);
			int count = mCallList.size();
			dispatchDbListener();
			return count - 1;
		}
	}

	/**
	 * Removes at most the first row whose handle equals call, and notifies only when a row was
	 * removed. An unknown handle changes nothing.
	 */
	public static void removeItem(PLCM_MFW_CallHandle call) {
		int size = mCallList.size();
		int i = 0;
		for (i = 0; i < size; i++) {
			if (mCallList.get(i).mCallInst.equals(call)) {
				mCallList.remove(i);
				dispatchDbListener();
				break;
			}
		}
	}

	public static CallItem findItem(PLCM_MFW_CallHandle call) {
		int size = mCallList.size();
		int i = 0;
		for (i = 0; i < size; i++) {
			CallItem item = mCallList.get(i);
			if (item.mCallInst.equals(call)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Moves the old status into mPreStatus before storing the new one, so updating status A to B
	 * leaves the previous status as A.
	 */
	public static void updateStatus(PLCM_MFW_CallHandle call, String stat) {
		CallItem item = findItem(call);
		if (item != null) {
			item.mPreStatus = item.mStatus;
			item.mStatus = stat;
			dispatchDbListener();
		}
	}

	public static void updateContentStatus(PLCM_MFW_CallHandle call,
			boolean isContentenalbed) {
		CallItem item = findItem(call);
		if (item != null) {
			item.isContentEnabled = isContentenalbed;
		}
	}

	/**
	 * An unknown handle reads as false here and as null in getStatus and getPreStatus.
	 */
	public static boolean isContentEnabled(PLCM_MFW_CallHandle call) {
		CallItem item = findItem(call);
		return item != null ? item.isContentEnabled : false;
	}

	public static String getStatus(PLCM_MFW_CallHandle call) {
		CallItem item = findItem(call);
		return item != null ? item.mStatus : null;
	}

	public static String getPreStatus(PLCM_MFW_CallHandle call) {
		CallItem item = findItem(call);
		return item != null ? item.mPreStatus : null;
	}

	/**
	 * Returns null for a position at or past the end of the list.
	 */
	public static CallItem getItem(int postion) {
		int size = mCallList.size();
		return postion < size ? mCallList.get(postion) : null;
	}

	public static int getDataSize() {
		return mCallList.size();
	}

	public static void addDataEventListener(OnDataEventListener listener) {
		dataListenerSet.add(listener);
	}

	public static void removeDataEventListener(OnDataEventListener listener) {
		dataListenerSet.remove(listener);
	}

	/**
	 * Calls onDataChange on each registered listener in the set's unspecified order. Adding the
	 * same listener twice registers it only once.
	 */
	private static void dispatchDbListener() {
		Iterator<OnDataEventListener> iter = dataListenerSet.iterator();
		while (iter.hasNext()) {
			OnDataEventListener listener = iter.next();
			listener.onDataChange();
		}
	}
}

/*
 * Keeps a static cache that maps text to sparse arrays of derived CharSequences, and clearCache
 * resets it by emptying each inner SparseArray before emptying the outer map, logging any failure
 * instead of throwing.
 */
package app.util2;

import android.util.SparseArray;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.log4.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AliTextUtils {
	
	private static transient IpChange $ipChange;

	/**
	 * A plain HashMap, so any concurrent use must be coordinated by the callers.
	 */
	private static HashMap<CharSequence, SparseArray<CharSequence>> cache = new HashMap<CharSequence, SparseArray<CharSequence>>();

	public static void clearCache() {
		if (AndroidInstantRuntime.support($ipChange, "-1170015418")) {
			$ipChange.ipc$dispatch("-1170015418", new Object[] {});
			return;
		}

		if (cache != null) {
			try {
				Iterator<Map.Entry<CharSequence, SparseArray<CharSequence>>> inIterator = cache.entrySet()
						.iterator();
				if (inIterator != null) {
					// Inner arrays are cleared as well, so anyone still holding one sees no stale
					// entries after the reset.
					while (inIterator.hasNext()) {
						SparseArray<CharSequence> value = inIterator.next().getValue();
						if (value != null)
							value.clear();
					}
				}
				cache.clear();
			} catch (Throwable t) {
				t.fillInStackTrace();
				Logger2.error("AliTextUtils", "clear AliTextUtils fail", t);
			}
		}
	}
}

/*
 * Hands out one FolderDataSource per account id, building it on first request and keeping it in a
 * static map, so every later call with that id returns the same instance.
 */
package com.alibaba.alimei.ui.library.adapter;

import android.content.Context;

import app.account.util.MailUtils;

import java.util.HashMap;
import java.util.Map;

public class AdapterCache {
	// The adapter Map.
	private static Map<String, FolderDataSource> adapterCache = new HashMap<String, FolderDataSource>();
	
	public static FolderDataSource obtainAdapter(Context context, String accountId) {
		if (adapterCache.containsKey(accountId)) {
			return adapterCache.get(accountId);
		} else {
			FolderDataSource adapter;
			// The type is fixed at first request; later calls ignore their context argument.
			if (MailUtils.isValidAccount(accountId)) {
				adapter = new FolderTagDataSource(context);
			} else {
				adapter = new FolderSectionDataSource(context);
			}
			adapterCache.put(accountId, adapter);
			return adapter;
		}

	}
}

/*
 * Builds a recipient lookup table from the addresses in stored messages. A content observer on the
 * message table calls the dispatcher, which is given LookupWorker and a Handler on a dedicated
 * HandlerThread. Each run loads the existing lookup rows into lookupCache once, reads messages
 * with an _id above the index saved in shared preferences, and drops addresses that are already
 * cached or pending. It turns the remaining addresses into LookupEntry objects with a search key
 * built from the name, inserts them into RecipientLookupStore and saves the last message id read.
 */
package com.alibaba.cloudmail.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alimei.ChangeDispatcher;
import com.android.emailcommon.EmailConfig;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.RecipientLookupStore;
import com.android.emailcommon.mail.EmailAddress;
import com.android.emailcommon.utility.PinyinConverter;

import app.util6.ChineseTextDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EmailContactsLookupService extends Service {
	private ChangeDispatcher dispatcher;
	/**
	 * Holds the _id of the last message row read. It reaches preferences only through
	 * flushPendingEntries, which returns early when nothing is pending. A run that finds no new
	 * addresses therefore leaves the saved index unchanged, and those messages are read again next
	 * time.
	 */
	private int lastIndex = 0;
	/**
	 * Lookup rows already in the store, keyed by the trimmed comma-separated address text; filled
	 * once from the provider and extended after each successful insert.
	 */
	private Map<String, LookupEntry> lookupCache;
	/**
	 * Entries found in the current run and not yet inserted; cleared after every flush, including
	 * entries whose insert failed.
	 */
	private Map<String, LookupEntry> pendingEntries;
	private LookupWorker worker = null;
	private ChangeObserver observer;
	private HandlerThread workerThread = null;

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		if (EmailConfig.debugEnabled) {
			Log.d("EmailContactsLookupService", "Service onCreate()");
		}
		pendingEntries = new HashMap<String, LookupEntry>();
		lookupCache = new HashMap<String, LookupEntry>();
		worker = new LookupWorker(this);
		workerThread = new HandlerThread("EmailContactsLookupService");
		workerThread.start();
		dispatcher = new ChangeDispatcher("EmailContactsLookupService", worker,
				new Handler(workerThread.getLooper()));
		if (EmailConfig.debugEnabled) {
			Log.d("EmailContactsLookupService",
					"registerMessageTableObserver() ");
		}
		observer = new ChangeObserver(null);
		// notifyForDescendants is true, so changes under any child URI of the message change URI
		// also trigger a run.
		getContentResolver().registerContentObserver(EmailContent.Message.CHANGE_URI, true, observer);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);

		if (EmailConfig.debugEnabled) {
			Log.d("EmailContactsLookupService", "Service onStartCommand()");
		}
		// START_STICKY asks the system to recreate the service after it is killed; onStart is the
		// inherited Service method.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (EmailConfig.debugEnabled) {
			Log.d("EmailContactsLookupService", "Service onDestory()");
		}
		if (EmailConfig.debugEnabled) {
			Log.d("EmailContactsLookupService",
					"unregisterMessageTableObserver() ");
		}
		// Teardown goes observer, dispatcher, then thread; the service then starts itself again,
		// so a stop leads to a fresh onCreate.
		ContentResolver contentResolver = getContentResolver();
		if (observer != null) {
			contentResolver.unregisterContentObserver(observer);
			observer = null;
		}
		dispatcher.cancel();
		dispatcher = null;
		workerThread.quit();
		workerThread = null;
		if (EmailConfig.debugEnabled) {
			Log.d("EmailContactsLookupService", "Service startMySelf()");
		}
		Intent intent = new Intent(this, EmailContactsLookupService.class);
		startService(intent);
	}

	public static final class LookupEntry {
		public String email;
		public String key;
		public String lookupKey;
		public String name;
	}

	private final class ChangeObserver extends ContentObserver {
		/**
		 * The handler argument is ignored and null is passed up, so onChange runs on whichever
		 * thread delivers the notification; it only signals the dispatcher.
		 */
		public ChangeObserver(Handler handler) {
			super(null);
		}

		public final void onChange(boolean selfChange) {
			if (EmailConfig.debugEnabled) {
				Log.e("EmailContactsLookupService", "insert() ");
			}
			dispatcher.dispatch();
		}
	}

	private final class LookupWorker implements Runnable {
		private Context context;

		public LookupWorker(Context context) {
			this.context = context;
		}

		/**
		 * Runs the query only while the cache is empty, so with an empty lookup table it repeats
		 * on every run. An exception stops loading but keeps the rows already added.
		 */
		private void loadLookupCache() {
			if (lookupCache != null && lookupCache.size() == 0) {

				if (EmailConfig.debugEnabled) {
					Log.e("EmailContactsLookupService", "getLookupCache() ");
				}
				ContentResolver contentResolver = context.getContentResolver();
				Cursor cursor = null;
				try {
					cursor = contentResolver.query(RecipientLookupStore.CONTENT_URI,
							null, null, null, null);
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						LookupEntry entry = new LookupEntry();
						entry.key = cursor.getString(cursor
								.getColumnIndex("key"));
						entry.name = cursor.getString(cursor
								.getColumnIndex("name"));
						entry.email = cursor.getString(cursor
								.getColumnIndex("email"));
						entry.lookupKey = cursor.getString(cursor
								.getColumnIndex("lookup"));
						lookupCache.put(entry.key, entry);

						cursor.moveToNext();
					}
				} catch (Exception localException) {
					localException.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}

		public final void run() {
			if (EmailConfig.debugEnabled) {
				Log.e("EmailContactsLookupService",
						"Thread id is : " + Thread.currentThread().getId());
			}
			loadLookupCache();

			Cursor cursor = null;

			try {
				// only messages newer than the last processed one
				SharedPreferences prefs = getSharedPreferences(
						"EmailContactsLookup", Context.MODE_PRIVATE);
				// Selection args are strings, so the saved int is concatenated; a saved value of
				// 120 returns messages with _id 121 and above, and the default 0 reads all of
				// them.
				String[] where = { "" + prefs.getInt("lastIndex", 0) };
				ContentResolver contentResolver = context
						.getContentResolver();
				cursor = contentResolver.query(EmailContent.Message.CONTENT_URI, null, "_id > ?", where,
						null);
				if (EmailConfig.debugEnabled) {
					Log.e("EmailContactsLookupService",
							"current index is = " + where[0]
									+ " cursor count is " + cursor.getCount());
				}
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Column 0 is read as the message id, and the loop keeps the id of the last
					// row in cursor order, since no sort order is passed.
					int index = cursor.getInt(0);
					lastIndex = index;
					String firstRow = cursor.getString(cursor
							.getColumnIndex("fromList"));

					String toList = cursor.getString(cursor
							.getColumnIndex("toList"));

					String ccList = cursor.getString(cursor
							.getColumnIndex("ccList"));

					String bccList = cursor.getString(cursor
							.getColumnIndex("bccList"));

					// Each header list is filtered before parsing, so parsing and key building see
					// only addresses not yet cached or pending.
					String firstrow = buildAddressList(firstRow);
					String tolist = buildAddressList(toList);
					String cclist = buildAddressList(ccList);
					String bcclist = buildAddressList(bccList);

					EmailAddress[] fromListArray = EmailAddress.parse(firstrow);
					EmailAddress[] toListArray = EmailAddress.parse(tolist);
					EmailAddress[] ccListArray = EmailAddress.parse(cclist);
					EmailAddress[] bccListArray = EmailAddress.parse(bcclist);

					buildLookupEntries(fromListArray, firstrow);
					buildLookupEntries(toListArray, tolist);
					buildLookupEntries(ccListArray, cclist);
					buildLookupEntries(bccListArray, bcclist);

					cursor.moveToNext();
				}

				// Called once after all rows, so inserts and the lastIndex update happen as one
				// batch per run; an exception earlier in the loop skips both.
				flushPendingEntries();
			} catch (Exception localException) {
				localException.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		private void flushPendingEntries() {
			if (pendingEntries.size() == 0) {
				Log.d("EmailContactsLookupService", "data size is 0, return");
				return;
			} else {
				Log.d("EmailContactsLookupService", "will insert count is : "
						+ pendingEntries.size());
			}
			ContentResolver contentResolver = context.getContentResolver();
			ContentValues values = new ContentValues();

			ArrayList<ContentValues> list = new ArrayList<ContentValues>();

			// A single ContentValues is reused and cleared for each entry; each insert is
			// separate, and only entries whose insert returns a URI enter lookupCache.
			for (String key : pendingEntries.keySet()) {
				LookupEntry entry = pendingEntries.get(key);
				values.clear();

				values.put("key", entry.key);
				values.put("name", entry.name);
				values.put("email", entry.email);
				values.put("lookup", entry.lookupKey);

				Uri newuri = contentResolver.insert(RecipientLookupStore.CONTENT_URI, values);

				if (newuri != null) {
					lookupCache.put(key, entry);
					if (EmailConfig.debugEnabled) {
						Log.d("EmailContactsLookupService",
								"insert success data is : " + values.toString());
					}
				} else if (EmailConfig.debugEnabled) {
					Log.e("EmailContactsLookupService", "insert failed");
				}

			}
			pendingEntries.clear();

			SharedPreferences prefs = getSharedPreferences(
					"EmailContactsLookup", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("lastIndex", lastIndex);
			// commit writes synchronously on the worker thread before the run ends.
			edit.commit();
		}

		private String buildAddressList(String addresslist) {
			if (addresslist == null) {
				return null;
			}
			String addrlist = null;
			String[] address = addresslist.split(",");

			StringBuilder s = new StringBuilder();

			boolean first = true;

			for (int i = 0; i < address.length; ++i) {
				String thisAddress = address[i].trim();

				if (pendingEntries.containsKey(thisAddress)
						|| lookupCache.containsKey(thisAddress)) {
					if (EmailConfig.debugEnabled) {
						Log.d("EmailContactsLookupService",
								"find the same key");
					}
				} else {
					if (first) {
						s.append(thisAddress);
						first = false;
					} else {
						s.append(", ").append(thisAddress);
					}
				}
			}
			addrlist = s.toString();
			return addrlist;
		}

		private void buildLookupEntries(EmailAddress[] addressArray,
				String addresslist) {
			if ((addressArray == null) || TextUtils.isEmpty(addresslist))
				return;
			String[] addresses = addresslist.split(",");

			// Keys are paired with parsed addresses by position, so when the parser's count
			// differs from the comma count the whole list is skipped.
			if (addressArray.length != addresses.length) {
				Log.e("EmailContactsLookupService", "There is wrong size!");
				return;
			}

			for (int j = 0; j < addressArray.length; j++) {

				LookupEntry entry = new LookupEntry();

				entry.name = addressArray[j].getPersonal();
				entry.email = addressArray[j].getAddress();

				if (TextUtils.isEmpty(entry.email)) {// skip entries without an email address
					continue;
				}

				if (TextUtils.isEmpty(entry.name)) {
					entry.name = entry.email.split("@")[0];
				}

				if (EmailConfig.debugEnabled) {
					Log.d("EmailContactsLookupService", "not find the same key");
				}

				StringBuilder sb = new StringBuilder();
				// For Chinese names, each space-separated part adds three pieces to the key: the
				// converted part, the initials of its PINYIN-type tokens and those tokens joined
				// in full. Tokens Zhang and San give "zs" and "zhangsan", each passed through
				// PinyinConverter.convert and followed by a space. Tokens of other types are left
				// out.
				if (ChineseTextDetector.containsChinese(entry.name)) {
					String[] parts = entry.name.split(" ");
					int i = 0;
					for (i = 0; i < parts.length; ++i) {

						String part = parts[i];

						sb
								.append(PinyinConverter.convert(part))
								.append(" ");

						java.util.List<pinyin.PinyinConverter.PinyinToken> list = pinyin.PinyinConverter.getInstance()
								.toPinyinTokens(part);
						StringBuilder pys = new StringBuilder();
						StringBuilder py = new StringBuilder();
						int k = 0;
						for (int count = list.size(); k < count; ++k) {
							pinyin.PinyinConverter.PinyinToken e = list.get(k);
							if (e.type == pinyin.PinyinConverter.PinyinToken.PINYIN) {

								String text = e.pinyin;

								String lowercase = text.toLowerCase();
								pys.append(lowercase.charAt(0));
								py.append(lowercase);
							}
						}
						sb.append(
								PinyinConverter.convert(pys.toString())).append(
								" ");

						sb.append(
								PinyinConverter.convert(py.toString())).append(
								" ");
					}
				} else {
					sb.append(PinyinConverter.convert(entry.name));
				}

				if (!TextUtils.isEmpty(sb.toString())) {
					String key = addresses[j].trim();
					// The first entry seen for a key in a run wins and later duplicates are
					// dropped; entries whose built key is empty are never queued.
					if (!pendingEntries.containsKey(key)) {
						entry.lookupKey = sb.toString();
						entry.key = key;

						pendingEntries.put(key, entry);
					}
				}
			}
		}
	}
}

/*
 * Thin wrappers over android.util.Log that log at info, error, debug and warning level under one
 * fixed tag, pass each message through nvl first and return whatever the matching Log call
 * returns.
 */
package com.alibaba.alimei.sdk.threadpool;

import android.util.Log;

public class ThreadLogger {
	private static final String TAG = "AlimeilSDK";

	public static int i(String message) {
		return Log.i(TAG, nvl(message));
	}

	public static int i(String message, Throwable exception) {
		return Log.i(TAG, nvl(message), exception);
	}

	public static final int e(String message) {
		return Log.e(TAG, nvl(message));
	}

	public static int e(String message, Throwable exception) {
		return Log.e(TAG, nvl(message), exception);
	}

	public static final int d(String message) {
		return Log.d(TAG, nvl(message));
	}

	public static int d(String message, Throwable exception) {
		return Log.d(TAG, nvl(message), exception);
	}

	public static int w(String message) {
		return Log.w(TAG, nvl(message));
	}

	public static int w(String message, Throwable exception) {
		return Log.w(TAG, nvl(message), exception);
	}

	public static String nvl(String message) {
		// A null message is swapped for a fixed placeholder, so every wrapper hands Log a non-null
		// string; other values, empty ones included, pass through unchanged.
		if (message == null) {
			message = "PARAM ERROR, MSG CANNOT BE NULL";
		}
		return message;
	}
}

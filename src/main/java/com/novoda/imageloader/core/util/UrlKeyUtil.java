/*
 * Builds an image cache key: a non-empty url wins over the given key, and the second form appends
 * the size, such as "_100x50".
 */
package com.novoda.imageloader.core.util;

import android.text.TextUtils;

public class UrlKeyUtil {
	
	public static String getKey(String imgKey, String url) {
		String result = imgKey;
		if( !TextUtils.isEmpty(url) ) {
			result = url;
		}
		return result;
	}
	
	public static String getKey(String imgKey, String url ,int width, int height) {
		String result = imgKey;
		if( !TextUtils.isEmpty(url) ) {
			result = url;
		}
		if( !TextUtils.isEmpty(result) ) {
			result = result+"_"+width+"x"+height;
		}
		return result;
	}
}

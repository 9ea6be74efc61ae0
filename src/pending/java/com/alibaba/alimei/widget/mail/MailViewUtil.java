/*
 * Helpers for the mail view. One pair wraps message HTML into an HTML template read from assets.
 * Two helpers read or write fields by reflection, turning failures into return values.
 */
package com.alibaba.alimei.widget.mail;

import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;

import com.alibaba.alimei.base.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class MailViewUtil {
	public static String wrapContentData(Context context, String contentData) {
		return wrapContentDataInternal(context, contentData, 0);
	}

	/**
	 * 读取assets文件
	 */
	public static String readAssetsFileToString(Context ct, String fileName) {
		String result = "";
		try {
			// Any IOException yields an empty string, so a missing template wraps the content into
			// an empty result.
			InputStream in = ct.getResources().getAssets().open(fileName);
			result = StreamUtils.readToString(in, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String wrapContentDataInternal(Context context, String contentData, int paddingTop) {
		String externalScript = MailViewUtil.readAssetsFileToString(context, "message_html_wrapper/reader.htm");

		// String.replace swaps every literal occurrence, not a regex pattern, and contentData must
		// be non-null. For example, paddingTop 12 puts "12" wherever @headerPardingTop@ appears.
		String resultString = externalScript.replace("%@", contentData);
		resultString = resultString.replace("@headerPardingTop@",
				String.valueOf(paddingTop));

		return resultString;
	}
	
	
	// 反射读取字段，失败时返回null
	public static Object getField(Class<?> clazz, Object obj, String name) {
		Object result = null;
		try {
			// getDeclaredField sees only fields declared on clazz itself, not inherited ones, and
			// obj may be null for a static field. A null result can mean either a failure or a
			// field that holds null.
			Field fs = clazz.getDeclaredField(name);
			fs.setAccessible(true);
			result = fs.get(obj);
		} catch (Exception e) {

		}
		return result;
	}

	public static boolean setField(Class<?> clazz, Object obj, String name,
			Object value) {
		// Any failure, such as a missing field, a wrong value type or denied access, returns false
		// instead of throwing.
		boolean success = true;
		try {
			Field fs = clazz.getDeclaredField(name);
			fs.setAccessible(true);
			fs.set(obj, value);
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	private static NinePatchDrawable scrollBarDrawable;
}

/*
 * Reads display sizes in pixels from the Android framework: the screen's width and height, and the
 * status bar height, taken from the system dimension resource or, when that resource is absent,
 * from a 25dp default converted to pixels.
 */
package com.taobao.barrier.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * 屏幕工具类
 */
public class ScreenUtil {

	private static final float DEFAULT_SYS_NOTIFICATION_BAR_HEIGHT = 25f;

	/**
	 * 获取屏幕宽高
	 * 
	 * @param ref
	 *            - 上下文关联对象
	 * @return 宽高int数组
	 */
	public static int[] getScreenSize(Context ref) {
		// Index 0 holds the width and index 1 the height; both stay 0 when no window manager is
		// returned.
		int[] size = new int[2];
		WindowManager wm = (WindowManager) ref.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		if (wm != null) {
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			size[0] = dm.widthPixels;
			size[1] = dm.heightPixels;
		}
		return size;
	}

	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		} else {
			// A resource id of 0 means the identifier was not found; with a density of 2.0, 25dp
			// becomes 50 pixels.
			statusBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					DEFAULT_SYS_NOTIFICATION_BAR_HEIGHT, context.getResources().getDisplayMetrics());
		}
		return statusBarHeight;
	}

}

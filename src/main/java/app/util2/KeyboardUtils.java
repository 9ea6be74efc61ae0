/*
 * Hides or shows the soft keyboard through InputMethodManager, targeting either a single view or
 * an activity's content view. Showing can be deferred on MainHandler by a given number of
 * milliseconds.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.util4.MainHandler;

/**
 * 键盘相关工具类
 */
public class KeyboardUtils {


	public static void hideKeyboard(final Activity activity) {
		if (activity == null) {
			return ;
		}

		// The window token of android.R.id.content stands for the whole activity window, so the
		// keyboard is hidden whichever field has focus. Without a content view, nothing happens.
		final View content = activity.findViewById(android.R.id.content);
		if (null != content) {
			InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(content.getWindowToken(), 0);
		}
	}

    /**
     * 隐藏输入框的软键盘
     */
    public static void hideSoftInput(View edit) {
        if (edit == null) {
            return ;
        }
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide request is sent only while the input method is active. HIDE_NOT_ALWAYS leaves a
        // keyboard that the user opened explicitly.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

	/**
	 * 指定view触发显示软键盘输入
	 * @param editText 指定view
	 */
	public static void showKeyboard(final View editText) {
		final InputMethodManager manager =
				(InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != manager) {
			// SHOW_IMPLICIT marks the request as not made directly by the user.
			manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 指定view触发显示软键盘输入
	 * @param editText 指定view
	 * @param delay 延迟时间，单位毫秒
	 */
	public static void showKeyboardDelayed(final View editText, long delay) {
		if (editText == null) {
			return ;
		}

		// The null check runs when the task is posted, not when it runs. The runnable holds the
		// view until the delay in milliseconds has passed.
		MainHandler.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				KeyboardUtils.showKeyboard(editText);
			}
		}, delay);
	}
}

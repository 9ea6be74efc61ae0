/*
 * Base activity whose initSystemStatusBar makes the status bar translucent and tints it with a
 * drawable on API 19 and above; initActionBar does nothing unless a subclass overrides it.
 */
package com.alibaba.openim.demo.base.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.openim.demo.R;
import com.alibaba.wukong.tools.SystemBarTintManager;

/**
 * 基础Activity
 *
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * 初始化ActionBar
	 */
	protected void initActionBar(String title) {
	}

	/**
	 * 初始化系统状态栏
	 */
	protected void initSystemStatusBar() {
		// Below KitKat both the translucent flag and the tint manager are skipped, since
		// FLAG_TRANSLUCENT_STATUS does not exist there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(this,true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.common_navigator_alpha60));
		}
	}

	@TargetApi(19)
    protected void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            // Clearing with the inverted mask leaves every other window flag as it was.
            winParams.flags &= ~bits;
        }
        // The changed params take effect only once they are set back on the window.
        win.setAttributes(winParams);
    }

}

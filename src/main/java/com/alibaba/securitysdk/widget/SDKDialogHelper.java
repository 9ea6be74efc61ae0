/*
 * Process-wide helper that keeps one progress dialog and one reusable toast. Each
 * showProgressDialog overload toggles: if a dialog is already showing, the call dismisses it and
 * returns false. Otherwise, once at least 500 ms have passed since the last show, it creates a new
 * AlertDialog with a layout looked up by name. dismissProgressDialog drops the reference after
 * dismissing. The toast methods post to the UI thread and reuse one Toast, so a new message
 * replaces the previous one.
 */
package com.alibaba.securitysdk.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.securitysdk.common.SDKResource;

public class SDKDialogHelper {
	/**
	 * Created lazily on the first call to instance().
	 */
	private static SDKDialogHelper mInstance = null;

	public static SDKDialogHelper instance() {
		if (mInstance == null) {
			mInstance = new SDKDialogHelper();
		}
		return mInstance;
	}

	private AlertDialog mProgressDialog;
	/**
	 * Time in epoch milliseconds of the last successful show; it starts at 0, so the first call
	 * always passes the gap check.
	 */
	private long mCurrentTime;

	public boolean showProgressDialog(Context context, boolean isCancel) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return false;
			}
		}
		// A call made while the dialog is showing hides it rather than showing a second one, and
		// reports false.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			dismissProgressDialog();
			return false;
		}
		// Example: shown at t=10000 and dismissed, a call at t=10300 gives 300 < 500 and returns
		// false with nothing shown; a call at t=10600 goes ahead.
		if (System.currentTimeMillis() - mCurrentTime < 500) {
			return false;
		}
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return false;
			}
		}
		mProgressDialog = new AlertDialog.Builder(context)
				.setCancelable(isCancel).create();
		// setContentView is called after show() so the custom layout replaces the content
		// AlertDialog installs when it is first shown.
		mProgressDialog.show();
		mProgressDialog.setContentView(SDKResource.getLayout(context,
				"sdk_progress_dialog"));
		mCurrentTime = System.currentTimeMillis();
		return true;
	}

	
	public boolean showProgressDialog(Context context, boolean isCancel,String text) {
	    if (context instanceof Activity) {
	            Activity activity = (Activity) context;
	            if (activity.isFinishing()) {
	                    return false;
	            }
	    }
	    if (mProgressDialog != null && mProgressDialog.isShowing()) {
	            dismissProgressDialog();
	            return false;
	    }
	    if (System.currentTimeMillis() - mCurrentTime < 500) {
	            return false;
	    }
	    if (context instanceof Activity) {
	            Activity activity = (Activity) context;
	            if (activity.isFinishing()) {
	                    return false;
	            }
	    }
	    mProgressDialog = new AlertDialog.Builder(context)
	                    .setCancelable(isCancel).create();
	    mProgressDialog.show();
	    // The view is inflated by hand so the text view can be made visible and filled before it
	    // becomes the dialog content.
	    View mView = View.inflate(context, SDKResource.getLayout(context, "sdk_progress_dialog"), null);
	    TextView mTextView = (TextView)mView.findViewById(SDKResource.getId(context, "sdk_progress_text"));
	    mTextView.setVisibility(View.VISIBLE);
	    mTextView.setText(text);
	    mProgressDialog.setContentView(mView);
	    mCurrentTime = System.currentTimeMillis();
	    return true;
}
	
	public void dismissProgressDialog() {
		try {
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				// The reference is cleared only after a real dismiss; a dialog that is not showing
				// keeps its reference.
				mProgressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by both showToast overloads; created with the application context of the first
	 * activity that shows a toast.
	 */
	private Toast mToast = null;

	public void showToast(final Activity activity, final int resId) {
		// Posted to the UI thread so any thread can call this; isFinishing is checked when the
		// runnable runs, not when it is posted.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				if (null == mToast) {
					mToast = Toast.makeText(activity.getApplicationContext(), resId,Toast.LENGTH_SHORT);
				}
				// Reusing the one Toast makes a quick second message replace the first instead of
				// queuing behind it.
				mToast.setText(resId);
				mToast.show();
			}
		});
	}
	
	public void showToast(final Activity activity, final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				if (null == mToast) {
					mToast = Toast.makeText(activity.getApplicationContext(), text,Toast.LENGTH_SHORT);
				}
				mToast.setText(text);
				mToast.show();
			}
		});
	}
	
}

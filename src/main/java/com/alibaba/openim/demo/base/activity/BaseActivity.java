/*
 * Gives activities a showNetworkErrorDialog helper that requests dialog id NETWORK_ERROR_DIALOG
 * through showDialog.
 */
package com.alibaba.openim.demo.base.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 基础Activity
 *
 */
public class BaseActivity extends FragmentActivity {
	protected static final int NETWORK_ERROR_DIALOG = 1;

	public void showNetworkErrorDialog() {
		showDialog(NETWORK_ERROR_DIALOG);
	}
}

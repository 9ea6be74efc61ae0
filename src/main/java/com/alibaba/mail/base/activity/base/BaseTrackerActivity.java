package com.alibaba.mail.base.activity.base;

import androidx.fragment.app.FragmentActivity;

/**
 * The root of the app's screens (BaseActivity, LockableActivity): a FragmentActivity.
 */
public class BaseTrackerActivity extends FragmentActivity {
}

/*
 * Empty abstract subclass of BaseActivity that the launcher activities extend.
 */
package com.alibaba.alimei.lanucher.activity;

import com.alibaba.mail.base.activity.base.BaseActivity;

public abstract class BaseLauncherActivity extends BaseActivity {
}

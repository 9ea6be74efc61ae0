/*
 * Abstract BaseActivity subclass that adds no members of its own.
 */
package com.alibaba.alimei.biz.base.ui.library.activity;

import com.alibaba.mail.base.activity.base.BaseActivity;

public abstract class AbsHomeActivity extends BaseActivity {
}

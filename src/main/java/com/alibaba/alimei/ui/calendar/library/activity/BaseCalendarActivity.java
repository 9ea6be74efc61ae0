/*
 * Empty subclass of `BaseActivity` that calendar screens extend.
 */
package com.alibaba.alimei.ui.calendar.library.activity;

import com.alibaba.mail.base.activity.base.BaseActivity;

public class BaseCalendarActivity extends BaseActivity {
}

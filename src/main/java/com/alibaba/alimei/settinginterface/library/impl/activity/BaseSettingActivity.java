/*
 * Base for these settings screens; it turns on the action bar they configure.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

import com.alibaba.mail.base.activity.base.BaseActivity;

public class BaseSettingActivity extends BaseActivity {

    @Override
    protected boolean isEnableActionBar() {
        return true;
    }
}

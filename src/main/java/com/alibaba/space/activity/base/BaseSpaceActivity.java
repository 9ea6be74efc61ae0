/*
 * Turns off the inherited action bar and reports sliding as never allowed, whatever the touch
 * position.
 */
package com.alibaba.space.activity.base;

import com.alibaba.mail.base.activity.base.BaseActivity;

public class BaseSpaceActivity extends BaseActivity {

    @Override
    protected boolean isEnableActionBar() {
        return false;
    }

    @Override
    public boolean canSlide(float x, float y) {
        return false;
    }
}

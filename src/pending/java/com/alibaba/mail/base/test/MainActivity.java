/*
 * Sets the shared activity_main layout and at once opens the BASE_PATH + "/first" route through
 * this source set's router, with a white status bar.
 */
package com.alibaba.mail.base.test;

import android.graphics.Color;
import android.os.Bundle;

import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.component.ResourceIds;
import com.alibaba.mail.base.navigation.router.ActivityRouter;
import com.alibaba.mail.base.navigation.router.RouteConstants;

public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.LayoutIds.activity_main);

        ActivityRouter.open(MainActivity.this, RouteConstants.BASE_PATH + "/first");
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }
}

package com.alibaba.alimei.lanucher;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.alibaba.alimei.ui.library.AliMailSDK;

/**
 * The app's own Application under Robolectric. Robolectric creates every receiver of the manifest
 * right after attaching the Application and before onCreate (a device creates one only for a
 * broadcast, after the start has initialised the mail SDK); NotificationBroadcastReceiver's static
 * initializer reads AliMailSDK's context, so it is set here. Everything else is AliMailApplication.
 */
public class HostAliMailApplication extends AliMailApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // installed as a debug build, as a run from the build is: the start then applies the
        // environment that EnvironmentSettingActivity saved (AliMailApplication.initMailSdk)
        getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AliMailSDK.setContext(this);
    }
}

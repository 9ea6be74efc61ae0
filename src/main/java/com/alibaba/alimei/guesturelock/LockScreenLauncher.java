package com.alibaba.alimei.guesturelock;

import android.content.Context;

import com.alibaba.alimei.settinginterface.library.AliMailSettingInterface;

/**
 * Opens the gesture lock page (the app's lock screen) on top of the app.
 */
public class LockScreenLauncher {

    public static void launch(Context context) {
        AliMailSettingInterface.getInterfaceImpl().nav2GestureLockPage(context);
    }
}

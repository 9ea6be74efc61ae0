/*
 * Hands out the gesture lock manager as a PluginInitializer, built for the SDK's application
 * context, unless a registered patch supplies the result instead.
 */
package com.alibaba.alimei.lanucher;

import com.alibaba.alimei.lanucher.guesturelock.GeustureLockManager;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.init.PluginInitializer;

public class GestureLockProvider {
    // Hot-patch dispatch hook, assigned by the runtime
    private static transient IpChange $ipChange;

    public GestureLockProvider() {
    }

    /**
     * Each call asks GeustureLockManager.getInstance for the instance tied to whatever context
     * AliMailSDK holds at that moment.
     */
    public static PluginInitializer getGestureLockManager() {
        return AndroidInstantRuntime.support($ipChange, "1075636506") ? (PluginInitializer)$ipChange.ipc$dispatch("1075636506", new Object[0]) : GeustureLockManager.getInstance(AliMailSDK.getContext());
    }
}

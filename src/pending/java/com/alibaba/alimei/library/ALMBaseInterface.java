/*
 * Base with do-nothing defaults: listener registration is ignored, the app reports itself as in
 * the background, and no foreground activity is returned. getImpl casts whatever f_2.a().a
 * resolves for this class.
 */
package com.alibaba.alimei.library;

import android.app.Activity;

import com.alibaba.mail.base.c_2;
import com.alibaba.mail.base.f_2;

public abstract class ALMBaseInterface extends c_2 {
    public static ALMBaseInterface getImpl() {
        return (ALMBaseInterface) f_2.a().a(ALMBaseInterface.class);
    }

    public void registerAppStateListener(a appStateListener) {
    }

    public void unregisterAppStateListener(a appStateListener) {
    }

    public boolean isAppInBackground() {
        return true;
    }

    public Activity getForegroundTopActivity() {
        return null;
    }
}

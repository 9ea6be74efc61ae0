/*
 * Declares app-state queries with fallback bodies: no foreground activity (null), the app reported
 * as in background, and listener calls that do nothing. getImpl obtains the instance through
 * InterfaceFactory, which caches one per class.
 */
package com.alibaba.alimei.base;

import android.app.Activity;

import app.activity.AppStateListener;
import com.alibaba.alimei.base.interfaces.BaseInterface;
import com.alibaba.alimei.base.interfaces.InterfaceFactory;

/**
 * app 状态监听相关的接口
 *
 */
public abstract class ALMBaseInterface extends BaseInterface {

    public static ALMBaseInterface getImpl() {
        // The factory looks up the class registered under the simple name "ALMBaseInterface", and
        // later calls return the same cached object.
        return InterfaceFactory.getInstance().createImpl(ALMBaseInterface.class);
    }

    /**
     * 获取最上层的前台 activity
     */
    public Activity getForegroundTopActivity() {
        return null;
    }

    /**
     * 是否在后台
     */
    public boolean isAppInBackground() {
        return true;
    }

    /**
     * 注册 APP Background 状态监听
     */
    public void registerAppStateListener(AppStateListener listener) {

    }

    /**
     * 注销 APP Background 状态监听
     */
    public void unregisterAppStateListener(AppStateListener listener) {
    }

}

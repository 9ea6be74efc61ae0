/*
 * Reports page views to UserTrackHelper2 and ties a few app-wide services to the activity
 * lifecycle. onCreate registers an AlilangSdkActivityReceiver and may run the gesture-lock check,
 * and onDestroy unregisters that receiver. onResume reports the page appearing with its spm-cnt
 * tag and then clears spmUrl; onPause forwards any spmUrl set since then as the next page's
 * property before reporting the page gone. Subclasses turn tracking off by overriding
 * isAutoCollectUTData.
 */
package com.alibaba.alimei.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.alibaba.alimei.Email;
import com.alibaba.alimei.activity.base.AbsBaseActivity;
import com.alibaba.alimei.activity.setup.AlilangSdkActivityReceiver;
import com.alibaba.alimei.base.log.Logger2;
import com.alibaba.alimei.guesturelock.GestureLockHelper;
import com.alibaba.alimei.ut.UserTrackHelper2;
import com.alibaba.alimei.util.AppState;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 主要处理功能：
 * <ul>
 * <li>pv统计</li>
 * </ul>
 **/
public class BaseUserTrackFragmentActivity extends AbsBaseActivity {

    private AlilangSdkActivityReceiver mAlilangReceiver = null;
    private String spmUrl;
    private String pageSpmCnt;
    //是否保护手势密码
    private boolean enableGesturePassword = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        mAlilangReceiver = new AlilangSdkActivityReceiver(this);
        mAlilangReceiver.register();

        // The app-wide skip flag and this screen's flag can each suppress the check; it runs only
        // when neither does.
        if (!AppState.skipGestureLock) {
            if (enableGesturePassword) {
                GestureLockHelper.checkGestureLock(this, true);
            }
        }
    }

    public void enableGesturePassword(boolean enable) {
        enableGesturePassword = enable;
    }

    @Override
    protected <T> T retrieveView(int resId) {
        // Unchecked cast: the caller's expected type decides it, so a wrong type fails with
        // ClassCastException at the call site, not here.
        return (T) this.findViewById(resId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAutoCollectUTData()) {
            com.alibaba.alimei.ut.UserTrackHelper2.trackPageAppear(this);
            if (!TextUtils.isEmpty(getPageSpmCnt())) {
                HashMap<String, String> args = new HashMap<String, String>();
                args.put("spm-cnt", getPageSpmCnt());
                UserTrackHelper2.updatePageProperties(this, args);
            }
            // Cleared on each resume, so only a value set while this page is showing is sent on
            // the next pause.
            setSpmUrl(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isAutoCollectUTData()) {

            // Skipped when no spm-url was set since the last resume; otherwise the value is
            // attached to whichever page appears next.
            if (!TextUtils.isEmpty(getSpmUrl())) {
                HashMap<String, String> args = new HashMap<String, String>();

                args.put("spm-url", getSpmUrl());
                UserTrackHelper2.updateNextPageProperties(args);
            }

            com.alibaba.alimei.ut.UserTrackHelper2.trackPageDisappear(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAlilangReceiver != null) {
            mAlilangReceiver.unregister();
            mAlilangReceiver = null;
        }

        // Below API level 14 the destroyed activity is handed to the leak watcher.
        if (Build.VERSION.SDK_INT < 14) {
            Email.getRefWatcher(this)
                    .watch(this);
        }
    }

    protected boolean isAutoCollectUTData() {
        return true;
    }

    /**
     * Uses reflection to set mParent, mWindowManager and mWindow on the activity, and
     * mWindowManager, mContainer and mCallback on its Window, to null. mWindow is read first, so
     * the Window's own fields are cleared before the activity drops its reference to it. Any
     * failure, including a missing field, is logged and skips the remaining steps; afterwards the
     * activity has no window.
     */
    protected void setParentNull() {
        try {
            Field mParent = Activity.class.getDeclaredField("mParent");
            if (!mParent.isAccessible()) {
                mParent.setAccessible(true);
            }
            mParent.set(this, null);
            Field mWindow = Activity.class.getDeclaredField("mWindow");
            if (!mWindow.isAccessible()) {
                mWindow.setAccessible(true);
            }
            Window obj = (Window) mWindow.get(this);
            Field mWindowManager = Window.class.getDeclaredField("mWindowManager");
            if (!mWindowManager.isAccessible()) {
                mWindowManager.setAccessible(true);
            }
            mWindowManager.set(obj, null);
            Field mContainer = Window.class.getDeclaredField("mContainer");
            if (!mContainer.isAccessible()) {
                mContainer.setAccessible(true);
            }
            mContainer.set(obj, null);
            Field mCallback = Window.class.getDeclaredField("mCallback");
            if (!mCallback.isAccessible()) {
                mCallback.setAccessible(true);
            }
            mCallback.set(obj, null);
            mWindow.set(this, null);
            Field mWindowManager2 = Activity.class.getDeclaredField("mWindowManager");
            if (!mWindowManager2.isAccessible()) {
                mWindowManager2.setAccessible(true);
            }
            mWindowManager2.set(this, null);
        } catch (Throwable th) {
            Logger2.error(this.getClass().getSimpleName(), "call setParent null is fail", th);
        }

    }

    public void setSpmUrl(String spmUrl) {
        this.spmUrl = spmUrl;
    }

    protected String getSpmUrl() {
        return this.spmUrl;
    }

    public void setPageSpmCnt(String pageSpmCnt) {
        this.pageSpmCnt = pageSpmCnt;
    }

    protected String getPageSpmCnt() {
        return this.pageSpmCnt;
    }
}

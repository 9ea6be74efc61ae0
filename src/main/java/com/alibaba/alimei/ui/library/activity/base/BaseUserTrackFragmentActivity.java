/*
 * Forwards each lifecycle callback (create, start, resume, pause, stop and destroy) to the
 * activity tracker supplied by the SDK inject service, after the superclass method has run. A
 * forward is skipped whenever the inject service or its tracker is null, so subclasses such as the
 * mail search screen run without a tracker installed.
 */
package com.alibaba.alimei.ui.library.activity.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.inject.IActivityTracker;
import com.alibaba.alimei.ui.library.service.IInjectService;
import com.alibaba.mail.base.activity.base.BaseActivity;

public class BaseUserTrackFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // In every callback the superclass runs before the tracker, so the tracker sees the
        // activity after its base handling.
        super.onCreate(savedInstanceState);
        // The service and tracker are looked up on each call rather than cached, so a tracker
        // installed later is used from the next lifecycle event.
        final IInjectService injectService = AliMailSDK.getInjectService();
        if (injectService != null) {
            IActivityTracker tracker = injectService.getActivityTracker();
            if (tracker != null) {
                tracker.onCreate(savedInstanceState);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        final IInjectService injectService = AliMailSDK.getInjectService();
        if (injectService != null) {
            IActivityTracker tracker = injectService.getActivityTracker();
            if (tracker != null) {
                tracker.onStart();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final IInjectService injectService = AliMailSDK.getInjectService();
        if (injectService != null) {
            IActivityTracker tracker = injectService.getActivityTracker();
            if (tracker != null) {
                tracker.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        final IInjectService injectService = AliMailSDK.getInjectService();
        if (injectService != null) {
            IActivityTracker tracker = injectService.getActivityTracker();
            if (tracker != null) {
                tracker.onPause();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        final IInjectService injectService = AliMailSDK.getInjectService();
        if (injectService != null) {
            IActivityTracker tracker = injectService.getActivityTracker();
            if (tracker != null) {
                tracker.onStop();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final IInjectService injectService = AliMailSDK.getInjectService();
        if (injectService != null) {
            IActivityTracker tracker = injectService.getActivityTracker();
            if (tracker != null) {
                tracker.onDestroy();
            }
        }
    }

}

package com.alibaba.mail.base.activity.base;

import android.app.Activity;

/**
 * Told by LockableActivity when a lockable screen pauses or resumes (the gesture lock's timing).
 */
public interface LockController {

    void onActivityPaused();

    void onActivityResumed(Activity activity);
}

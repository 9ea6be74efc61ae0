/*
 * Forwards each pause and resume of the activity to one lock controller held for all instances,
 * unless this instance has turned gesture passwords off.
 */
package com.alibaba.mail.base.activity.base;

public class LockableActivity extends BaseTrackerActivity {

    /**
     * Static, so one setLockController call covers every instance; while it is null, pause and
     * resume forward nothing.
     */
    private static LockController mLockController;
    private boolean enableGesturePassword = true;

    public static void setLockController(LockController lockController) {
        mLockController = lockController;
    }

    public void enableGesturePassword(boolean enable) {
        enableGesturePassword = enable;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (enableGesturePassword) {
            if (mLockController != null) {
                mLockController.onActivityPaused();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (enableGesturePassword) {
            if (mLockController != null) {
                mLockController.onActivityResumed(this);
            }
        }
    }
}

/*
 * Adapts a Runnable to PermissionCallback. A grant result goes to
 * NotificationUtils.onPermissionResult, which runs the runnable only when the flag is true, and a
 * denial is handed to PermissionHelper.onDenied.
 */
package app.account.util;

import java.util.List;

import com.alibaba.mail.base.permission.PermissionCallback;
import com.alibaba.mail.base.permission.PermissionHelper;

public final class RunnableGrantListener implements PermissionCallback {
    public final Runnable runnable;

    public RunnableGrantListener(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDenied(List list, boolean z) {
        PermissionHelper.onDenied(this, list, z);
    }

    @Override
    public final void onGranted(List list, boolean z) {
        NotificationUtils.onPermissionResult(this.runnable, list, z);
    }
}

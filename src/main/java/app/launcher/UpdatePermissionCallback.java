/*
 * Adapts a permission request result to the update flow: a grant starts the download with the
 * stored activity, update data and forced flag, and a denial is passed back to PermissionHelper.
 */
package app.launcher;

import android.app.Activity;

import com.alibaba.alimei.lanucher.mtop.getupdate.GetUpdateResponseData;
import com.alibaba.mail.base.permission.PermissionCallback;
import com.alibaba.mail.base.permission.PermissionHelper;

import java.util.List;

public final class UpdatePermissionCallback
implements PermissionCallback {
    public final Activity activity;
    public final GetUpdateResponseData.MainUpdateData updateData;
    public final boolean forced;

    public UpdatePermissionCallback(final Activity activity, final GetUpdateResponseData.MainUpdateData mainUpdateData, final boolean forced) {
        this.activity = activity;
        this.updateData = mainUpdateData;
        this.forced = forced;
    }

    @Override
    public void onDenied(final List list, final boolean never) {
        // Hands itself to PermissionHelper together with the denied list and the "never" flag.
        PermissionHelper.notifyDenied(this, list, never);
    }

    @Override
    public final void onGranted(final List list, final boolean all) {
        // Passes the granted list and the all flag through unchanged, with the values captured at
        // construction.
        VersionUpdateUtils.launchDownload(this.activity, this.updateData, this.forced, list, all);
    }
}

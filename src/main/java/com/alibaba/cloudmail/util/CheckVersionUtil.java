/*
 * Checks whether either of two earlier packages, one for mail and one for calendar, is installed,
 * and if so asks the user through DialogUtils.createTwoButtonDialog whether to remove it. The
 * method returns as soon as it shows a dialog, so only the first match in the
 * installed-application list gets one. The delete button starts the system uninstall request for
 * that package, and the keep button hands control back through CheckVersionCallBack.onKeep. The
 * boolean result tells the caller at once whether a dialog is now up; the user's choice arrives
 * later.
 */
package com.alibaba.cloudmail.util;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alibaba.cloudmail.R;

public final class CheckVersionUtil {

    /**
     * 旧版邮箱包名
     */
    private final static String OLD_MAIL_PKGNAME = "com.aliyun.cloudmail";

    /**
     * 旧版日历包名
     */
    private final static String OLD_CALENDAR_PKGNAME = "com.aliyun.calendar";

    /**
     * 是否提示卸载旧版本
     */
    public static boolean promptOldVersionRemoval(final Activity activity, final CheckVersionCallBack callBack) {
        // GET_UNINSTALLED_PACKAGES also lists packages that were removed while their data was
        // kept, so such a package still triggers the prompt.
        List<ApplicationInfo> packages = activity.getPackageManager().getInstalledApplications(
                PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ApplicationInfo packageInfo : packages) {
            final String pkgName = packageInfo.packageName;
            // If both old packages are present, whichever appears earlier in the returned list
            // decides which message is shown, and the other is never checked.
            if (pkgName.equals(OLD_MAIL_PKGNAME)) {
                DialogUtils.createTwoButtonDialog(
                        activity,
                        activity.getString(R.string.alm_find_old_version),
                        activity.getString(R.string.alm_find_old_version_email),
                        activity.getString(R.string.alm_find_old_version_delete),
                        activity.getString(R.string.alm_find_old_version_keep),
                        new DialogUtils.DialogCallBack() {
                            @Override
                            public void onPositive() {
                                // ACTION_DELETE with a package: URI asks the system to uninstall
                                // that package, and the user still confirms on the system screen;
                                // onKeep is not called on this path.
                                activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri
                                        .parse("package:com.aliyun.cloudmail")));
                            }

                            @Override
                            public void onNegative() {
                                callBack.onKeep();
                            }
                        });
                return true;
            } else if (pkgName.equals(OLD_CALENDAR_PKGNAME)) {
                DialogUtils.createTwoButtonDialog(
                        activity,
                        activity.getString(R.string.alm_find_old_version),
                        activity.getString(R.string.alm_find_old_version_calendar),
                        activity.getString(R.string.alm_find_old_version_delete),
                        activity.getString(R.string.alm_find_old_version_keep),
                        new DialogUtils.DialogCallBack() {
                            @Override
                            public void onPositive() {
                                activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri
                                        .parse("package:com.aliyun.calendar")));
                            }

                            @Override
                            public void onNegative() {
                                callBack.onKeep();
                            }
                        });
                return true;
            }
        }
        return false;
    }

    /**
     * Receives the user's choice to keep the old package; only the keep button of either dialog
     * calls it.
     */
    public interface CheckVersionCallBack {
        void onKeep();
    }
}

/*
 * Handles a broadcast by sending the user back to the login screen. This happens only when
 * MainActivity has a live instance and the app is in the foreground; it then closes MainActivity
 * and shows an account data error toast.
 */
package com.alibaba.cloudmail.activity.setup;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.MainActivity;
import com.alibaba.cloudmail.util.ToastUtils;

import java.util.List;

public class ReloginReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Activity activity = MainActivity.getInstance();
        if (activity == null)
            return;
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for one task, the one currently on top. The app counts as in the foreground when
        // that task's top activity belongs to this package.
        List<RunningTaskInfo> taskRunningApp = am.getRunningTasks(1);
        boolean foreground = false;
        for (RunningTaskInfo taskInfo : taskRunningApp) {
            String appPack = taskInfo.topActivity.getPackageName();
            if (appPack.equals(activity.getApplication().getPackageName())) {
                foreground = true;
            }
        }

        if (foreground) {
            // The login screen is started from MainActivity before MainActivity is finished.
            AlimeiLoginActivity.start(activity);

            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().finish();
            }
            activity.finish();
            ToastUtils.showErrorById(R.string.alm_account_data_error);
        }
    }
}

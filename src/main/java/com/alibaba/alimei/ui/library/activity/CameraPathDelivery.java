/*
 * Delivers a resolved camera file path to the compose fragment on the UI thread. It stores the
 * path under "camera_file_path" in the task's intent, replays the original request and result
 * codes into the fragment, and then clears the activity's pending camera URI.
 */
package com.alibaba.alimei.ui.library.activity;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class CameraPathDelivery implements Runnable {
    private static transient IpChange $ipChange;

    final String path;
    final CameraResultTask task;

    CameraPathDelivery(CameraResultTask cameraResultTask, String path) {
        this.task = cameraResultTask;
        this.path = path;
    }

    @Override
    public void run() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-507016945")) {
            ipChange.ipc$dispatch("-507016945", new Object[]{this});
        } else if (!this.task.compose.isFinished()) {
            this.task.intent.putExtra("camera_file_path", this.path);
            CameraResultTask cameraResultTask = this.task;
            cameraResultTask.compose.fragment.onActivityResult(cameraResultTask.requestCode, cameraResultTask.resultCode, cameraResultTask.intent);
            this.task.compose.cameraUri = null;
        }
    }
}

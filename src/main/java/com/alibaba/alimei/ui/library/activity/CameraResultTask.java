/*
 * Holds one camera capture result and turns its content URI into a file path on whichever executor
 * runs it. It then posts a CameraPathDelivery to the activity's UI thread, carrying that path
 * along with the original request code, result code and intent.
 */
package com.alibaba.alimei.ui.library.activity;

import android.content.Intent;
import android.net.Uri;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.FileUtils2;

public class CameraResultTask implements Runnable {
    private static transient IpChange $ipChange;

    /**
     * CameraPathDelivery keeps a reference to this task and reads all five fields through it when
     * it runs.
     */
    final MessageCompose compose;
    final Intent intent;
    final int requestCode;
    final int resultCode;
    final Uri uri;

    CameraResultTask(MessageCompose messageCompose, Uri uri, Intent intent, int requestCode, int resultCode) {
        this.compose = messageCompose;
        this.uri = uri;
        this.intent = intent;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1230477122")) {
            ipChange.ipc$dispatch("1230477122", new Object[]{this});
        } else if (!this.compose.isFinished()) {
            // Resolve the captured file off the UI thread, then deliver it on the UI thread
            String filePath = FileUtils2.getFilePath(this.compose.getApplicationContext(), this.uri);
            this.compose.runOnUiThread(new CameraPathDelivery(this, filePath));
        }
    }
}

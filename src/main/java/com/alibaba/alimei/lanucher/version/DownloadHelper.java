/*
 * Holds an optional listener and the content URI of the downloads provider. Its inner broadcast
 * receiver forwards every broadcast it receives to that listener, passing the owning helper.
 */
package com.alibaba.alimei.lanucher.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DownloadHelper {
    private DownloadListener listener;
    public static final Uri downloadsUri = Uri.parse("content://downloads/my_downloads");

    public interface DownloadListener {

        void onDownloadChanged(DownloadHelper observer);

    }

    public class DownloadBroadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // With no listener set, broadcasts are silently dropped.
            if (listener != null) {
                listener.onDownloadChanged(DownloadHelper.this);
            }
        }
    }
}

/*
 * Reports each lifecycle step of a list activity (create, resume, pause and destroy) to
 * UserTrackHelper2 by class, always after the platform call, unless a subclass overrides
 * isAutoCollectUTData to return false.
 */
package com.alibaba.alimei.activity;

import android.app.ListActivity;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.alimei.Email;
import com.alibaba.alimei.ut.UserTrackHelper2;

public class BaseUserTrackListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isAutoCollectUTData()) {
            UserTrackHelper2.trackCreate(this.getClass());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAutoCollectUTData()) {
            UserTrackHelper2.trackResume(this.getClass());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isAutoCollectUTData()) {
            UserTrackHelper2.trackPause(this.getClass());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isAutoCollectUTData()) {
            UserTrackHelper2.trackDestroy(this.getClass());
        }

        // Below API level 14 the destroyed activity is also handed to the leak watcher.
        if (Build.VERSION.SDK_INT < 14) {
            Email.getRefWatcher(this)
                    .watch(this);
        }
    }

    protected boolean isAutoCollectUTData() {
        return true;
    }
}

/*
 * Fragment base that sends a tracking event for itself on every resume and pause while automatic
 * collection is on. Collection is on by default and can be switched off through
 * setAutoCollectUTData or by overriding isAutoCollectUTData. When UTManager has no tracking
 * interface, nothing is sent.
 */
package com.alibaba.alimei.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.alimei.ut.IUTInterface;
import com.alibaba.alimei.ut.UTManager;

public class UserTrackFragment extends Fragment {

    private boolean isAutoCollectedData = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAutoCollectUTData()) {
            IUTInterface utInterface = UTManager.getUTInterface();
            if (utInterface != null) {
                utInterface.sendEvent(this);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause sends the same call as resume, with the fragment itself as the only argument and
        // no flag telling the two apart.
        if (isAutoCollectUTData()) {
            IUTInterface utInterface = UTManager.getUTInterface();
            if (utInterface != null) {
                utInterface.sendEvent(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Subclasses override this or call setAutoCollectUTData(false) to turn automatic tracking off. By default it returns true.
     */
    protected boolean isAutoCollectUTData() {
        return isAutoCollectedData;
    }

    protected void setAutoCollectUTData(boolean needCollectData) {
        this.isAutoCollectedData = needCollectData;
    }
}

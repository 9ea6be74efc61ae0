/*
 * Base fragment that hands itself to the leak watcher on destroy, when one exists, and adds an
 * attachment check and typed view-lookup helpers.
 */
package com.alibaba.alimei.fragment;

import android.view.View;

import com.alibaba.alimei.leak.LeakCanaryHelper;
import com.squareup.leakcanary.RefWatcher;

public class AbsBaseFragment extends UserTrackFragment {
    @Override
    public void onDestroy() {
        super.onDestroy();
        RefWatcher refWatcher = LeakCanaryHelper.getRefWatcher();
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
    }

    /**
     * True only while attached to an activity; check this before touching the UI from callbacks
     * that may arrive late.
     */
    protected boolean isFragmentValid() {
        return isAdded() && getActivity() != null;
    }


    /**
     * Works only once the fragment has a view; the cast is unchecked, so a wrong T fails at the
     * caller.
     */
    protected <T> T retrieveView(int viewId) {
        return (T)getView().findViewById(viewId);
    }

    protected <T extends View> T retrieveView(View parent, int viewId) {
        return (T)parent.findViewById(viewId);
    }
}

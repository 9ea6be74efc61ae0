/*
 * Fragment base that reports create, resume, pause and destroy to PageTracker under the runtime
 * subclass's class. Each report runs after the super call and only when isTrackEnabled returns
 * true.
 */
package com.alibaba.alimei.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.alimei.usertrack.PageTracker;

public class UserTrackFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isTrackEnabled()) {
            PageTracker.trackCreate(getClass());
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        if (isTrackEnabled()) {
            PageTracker.trackResume(getClass());
        }
    }
    
    @Override
    public void onPause() {
    	super.onPause();
        if (isTrackEnabled()) {
            PageTracker.trackPause(getClass());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (isTrackEnabled()) {
            PageTracker.trackDestroy(getClass());
        }
    }

    /**
     * Checked anew at every lifecycle step, so an override should return a fixed value; otherwise
     * a resume could be tracked without its matching pause.
     */
    protected boolean isTrackEnabled() {
        return true;
    }
}

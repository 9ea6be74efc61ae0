package com.alibaba.alimei.ui.library.inject;

import android.os.Bundle;

/**
 * The host's tracker of an activity's lifecycle (BaseUserTrackFragmentActivity tells it each step).
 */
public interface IActivityTracker {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}

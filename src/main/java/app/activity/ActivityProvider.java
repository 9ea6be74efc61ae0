/*
 * Hands out an Activity and takes an AppStateListener for app state changes.
 */
package app.activity;

import android.app.Activity;

public interface ActivityProvider {
    Activity getActivity();

    void setListener(AppStateListener listener);
}

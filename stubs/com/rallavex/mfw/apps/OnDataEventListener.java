/*
 * Stand-in for the video-call SDK's call-list listener (the SDK can't be had): told when
 * CalllistMan's list of calls changes.
 */
package com.rallavex.mfw.apps;

public interface OnDataEventListener {
    void onDataChange();
}

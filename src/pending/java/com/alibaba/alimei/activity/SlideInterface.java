/*
 * Callbacks for a sliding gesture keyed by an int mode: SmoothListView instances are bound and
 * unbound per mode, and slide start, offset, velocity and end are reported to the implementer.
 */
package com.alibaba.alimei.activity;

import android.view.VelocityTracker;

import com.alibaba.alimei.messagelist.SmoothListView;

public interface SlideInterface {
    public void bindListView(int mode, SmoothListView listView);
    public void unbindListView(int mode, SmoothListView listView);
    public void onSlideStart(int mode);
    public void onSlideEnd(int mode);
    public void onSlideOffset(int offset, float radio);
    public void onSlideVelocity(int velocity, VelocityTracker velocityTracker);
}

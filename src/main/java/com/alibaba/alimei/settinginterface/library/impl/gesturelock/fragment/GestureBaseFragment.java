/*
 * Keeps a gesture configuration and builds a TrailOverlayRenderer from it inside a given
 * FrameLayout. Subclasses reach the renderer through gestureLock.
 */
package com.alibaba.alimei.settinginterface.library.impl.gesturelock.fragment;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.alibaba.alimei.settinginterface.library.impl.gesturelock.vo.ConfigGestureVO;

import app.ui.widget.TrailOverlayRenderer;

public class GestureBaseFragment extends Fragment {
    protected TrailOverlayRenderer gestureLock;

    private ConfigGestureVO config;
    public void setConfig(ConfigGestureVO config){
        this.config = config;
    }

    /**
     * Uses the config held at call time, so setConfig must run first. Each call replaces the
     * renderer stored in gestureLock.
     */
    public void createGestureLock(FrameLayout wrapLayout) {
        gestureLock = new TrailOverlayRenderer(this.getActivity(),
                wrapLayout, config);
    }

}

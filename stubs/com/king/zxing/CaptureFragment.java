// Stand-in for the camera scan library's capture page (com.king.zxing, obfuscated names Q(), M()
// and m(String) kept): this host has no camera, so the page shows the viewfinder with its label
// and never decodes by itself; a decoded text reaches the page through m(String).
package com.king.zxing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class CaptureFragment extends Fragment {

    private static final int VIEWFINDER_ID = View.generateViewId();

    private final CameraScan cameraScan = new CameraScan();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        ViewfinderView viewfinder = new ViewfinderView(inflater.getContext());
        viewfinder.setId(Q());
        root.addView(viewfinder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /** The id of the viewfinder view. */
    public int Q() {
        return VIEWFINDER_ID;
    }

    /** The camera scan of this page. */
    public CameraScan M() {
        return cameraScan;
    }

    /** A code was decoded; true when the page handled it. */
    public boolean m(String result) {
        return false;
    }
}

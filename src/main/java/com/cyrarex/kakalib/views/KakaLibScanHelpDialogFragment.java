/*
 * Shows a fixed scan-help dialog. The factory creates an instance with no arguments, onCreateView
 * only inflates the help layout looked up by name, and clicks delivered to onClick are ignored.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.cloudmail.R;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class KakaLibScanHelpDialogFragment extends KaDialogFragment {

    public static KakaLibScanHelpDialogFragment newInstance() {
        return new KakaLibScanHelpDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_scan_help_dialog", 0), container, false);
    }

    @Override
    public void onClick(View v) {
    }
}

/*
 * Fills a screen's title container with a freshly inflated title bar whose back control runs the
 * caller's listener and whose text comes from a string resource id; setupTitleBar just delegates
 * to show.
 */
package com.obravex.alilang.login.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.cloudmail.R;

/** Puts the login screens' title bar (back link and title) into a screen's title container. */
public final class TitleBarHelper {
    private TitleBarHelper() {
    }

    public static View show(LayoutInflater inflater, FrameLayout container, View.OnClickListener onBack, int titleRes) {
        // Clearing the container first means a second call replaces the bar instead of stacking a
        // second one.
        container.removeAllViews();
        View bar = inflater.inflate(R.layout.alilang_title_bar, container, false);
        ((TextView) bar.findViewById(R.id.alilang_title_text)).setText(titleRes);
        bar.findViewById(R.id.alilang_title_back).setOnClickListener(onBack);
        container.addView(bar);
        return bar;
    }

    public static View setupTitleBar(LayoutInflater inflater, FrameLayout container, View.OnClickListener onBack, int titleRes) {
        return show(inflater, container, onBack, titleRes);
    }
}

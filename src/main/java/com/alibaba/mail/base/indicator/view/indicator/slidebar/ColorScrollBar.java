/*
 * A ColorBar under its own name; both constructors pass straight through, so a width of 0 spans
 * the whole tab.
 */
package com.alibaba.mail.base.indicator.view.indicator.slidebar;

import android.content.Context;

/**
 * The colour bar of a scrolling indicator.
 */
public class ColorScrollBar extends ColorBar {

    public ColorScrollBar(Context context, int color, int height) {
        super(context, color, height);
    }

    public ColorScrollBar(Context context, int color, int height, int width) {
        super(context, color, height, width);
    }
}

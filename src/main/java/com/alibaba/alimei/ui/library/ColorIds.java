package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * Colour resources of the tag lists.
 */
public final class ColorIds {

    public static final int mailui_black = R.color.mailui_black;
    public static final int mailui_gray = R.color.mailui_gray;

    private ColorIds() {
    }
}

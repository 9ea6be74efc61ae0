package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * Styles of the address spans.
 */
public final class StyleIds {

    public static final int textAppearance = R.style.textAppearance;

    private StyleIds() {
    }
}

package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * Colours of the account list.
 */
public final class LibraryColor {

    public static final int accountListCacheColor = R.color.accountListCacheColor;

    private LibraryColor() {
    }
}

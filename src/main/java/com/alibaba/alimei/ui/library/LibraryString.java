package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * Strings of the account list.
 */
public final class LibraryString {

    public static final int accountListHeader = R.string.accountListHeader;

    private LibraryString() {
    }
}

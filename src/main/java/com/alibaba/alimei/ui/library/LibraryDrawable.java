/*
 * Exposes one drawable resource id; callers resolve it through a Context before use.
 */
package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * Drawables of the account list.
 */
public final class LibraryDrawable {

    public static final int accountListSelector = R.drawable.account_list_selector;

    private LibraryDrawable() {
    }
}

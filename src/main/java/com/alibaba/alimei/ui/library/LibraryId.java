package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * View ids of the account list.
 */
public final class LibraryId {

    public static final int accountList = R.id.accountList;

    private LibraryId() {
    }
}

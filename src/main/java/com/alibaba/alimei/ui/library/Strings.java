/*
 * Gives the R.string ids used by the trial dialog library-side names, and the class is never
 * instantiated.
 */
package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * Strings of the trial dialog.
 */
public final class Strings {

    public static final int expiredTip = R.string.expiredTip;
    public static final int expiredDialogTitle = R.string.expiredDialogTitle;
    public static final int expiredDialogMessage = R.string.expiredDialogMessage;
    public static final int expiredDialogNeutral = R.string.expiredDialogNeutral;
    public static final int expiredDialogPositive = R.string.expiredDialogPositive;

    private Strings() {
    }
}

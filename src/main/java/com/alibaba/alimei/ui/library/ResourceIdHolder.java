package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * Holds a single resource id used by the UI library.
 */
public final class ResourceIdHolder {

    /**
     * Shares its name with ResourceIds.resIdLowerA but holds a different value.
     */
    public static final int resIdLowerA = 2131361809;

    // Resources named by the screens that read them.
    public static final int snackbarDuration = R.integer.snackbarDuration;
}

/*
 * Gives three R.string ids library-side names, and the class is never instantiated.
 */
package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * Strings of the compose screen.
 */
public final class StringIds {

    public static final int noSubject = R.string.noSubject;
    public static final int imageEdit = R.string.imageEdit;
    public static final int imagePreview = R.string.imagePreview;

    private StringIds() {
    }
}

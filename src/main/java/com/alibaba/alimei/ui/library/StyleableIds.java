/*
 * Gives the MailAddressDetailItem styleable array and its two attribute indexes library-side
 * names.
 */
package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * Styleable attributes of the mail address rows.
 */
public final class StyleableIds {

    /**
     * These values are meant to be passed to obtainStyledAttributes; the two index fields below
     * are only valid for this array.
     */
    public static final int[] MailAddressDetailItem = R.styleable.MailAddressDetailItem;
    public static final int nameStyleAttr = R.styleable.MailAddressDetailItem_nameStyle;
    public static final int emailStyleAttr = R.styleable.MailAddressDetailItem_emailStyle;

    private StyleableIds() {
    }
}

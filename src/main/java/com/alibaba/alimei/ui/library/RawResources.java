package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * Raw data files of the UI library.
 */
public final class RawResources {

    /** The international dialling codes that the district code picker lists (PhoneCodeLoader). */
    public static final int phoneCodes = R.raw.alm_phone_codes;

    private RawResources() {
    }
}

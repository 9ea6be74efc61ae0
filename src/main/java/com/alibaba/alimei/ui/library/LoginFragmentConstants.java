package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * The layout of the Alilang login page (AlilangLoginFragment), under the name its code uses.
 */
public final class LoginFragmentConstants {
    public static final int ALILANG_LOGIN_LAYOUT_ID = R.layout.alm_alilang_login;

    private LoginFragmentConstants() {
    }
}

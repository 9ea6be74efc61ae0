package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * The raw OAuth configurations (client, scope, redirect and endpoints) that the OAuth
 * configuration classes read, one per kind of account.
 */
public final class OAuthResourceIds {

    public static final int ALI_OAUTH_CONFIG = R.raw.alm_oauth_alimail;
    public static final int resIdGmail = R.raw.alm_oauth_gmail;
    public static final int resIdInternal = R.raw.alm_oauth_eas_internal;
    public static final int resIdInternational = R.raw.alm_oauth_eas_international;

    private OAuthResourceIds() {
    }
}

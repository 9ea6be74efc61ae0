/*
 * Supplies OAuthResourceIds.resIdGmail to OAuthBaseConfiguration and exposes the context and
 * account name as public properties.
 */
package com.alibaba.alimei.ui.library.login.oauth

import android.content.Context
import com.alibaba.alimei.ui.library.OAuthResourceIds

class GmailOAuthConfiguration(
    val context: Context,
    val accountName: String
): OAuthBaseConfiguration(context, accountName) {

    override fun getConfigRes(): Int = OAuthResourceIds.resIdGmail
}

/*
 * Supplies OAuthResourceIds.resIdInternal as the configuration resource, and inherits all other
 * behavior from EasBaseOAuthConfiguration.
 */
package com.alibaba.alimei.ui.library.login.oauth

import android.content.Context
import com.alibaba.alimei.ui.library.OAuthResourceIds

open class EasInternalOAuthConfiguration(
    context: Context,
    accountName: String
): EasBaseOAuthConfiguration(context, accountName) {

    override fun getConfigRes(): Int = OAuthResourceIds.resIdInternal
}

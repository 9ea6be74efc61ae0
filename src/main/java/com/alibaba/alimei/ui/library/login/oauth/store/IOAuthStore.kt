/*
 * Contract for saving and looking up OAuth info, keyed by account name.
 */
package com.alibaba.alimei.ui.library.login.oauth.store

import com.alibaba.alimei.ui.library.login.oauth.data.OAuthInfoData

interface IOAuthStore {

    fun saveOAuthData(accountName: String, data: OAuthInfoData?)

    fun queryOAuthData(accountName: String): OAuthInfoData?

}

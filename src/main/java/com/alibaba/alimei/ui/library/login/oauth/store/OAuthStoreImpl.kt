/*
 * Persists OAuth info as Gson JSON strings in a private shared preferences file, with one entry
 * per account name. Saving writes in the background through apply. Querying parses the stored
 * string back into OAuthInfoData and returns null when the account has no entry.
 */
package com.alibaba.alimei.ui.library.login.oauth.store

import android.content.Context
import android.content.SharedPreferences
import com.alibaba.alimei.restfulapi.support.GsonTools
import com.alibaba.alimei.ui.library.login.oauth.data.OAuthInfoData
import app.account4.AlimeiSdkProxy

class OAuthStoreImpl: IOAuthStore {

    /**
     * Looked up from the SDK context on every access rather than cached.
     */
    private val sharedPreference: SharedPreferences
        get() {
            return AlimeiSdkProxy.getContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
        }

    override fun saveOAuthData(accountName: String, data: OAuthInfoData?) {
        // Null data is skipped, so any earlier entry for the account stays as it was.
        data?.let {
            sharedPreference.edit().putString(accountName, GsonTools.getGsonInstance().toJson(it)).apply()
        }
    }

    override fun queryOAuthData(accountName: String): OAuthInfoData? {
        val jsonStr = sharedPreference.getString(accountName, null)
        return if (jsonStr != null) {
            GsonTools.getGsonInstance().fromJson(jsonStr, OAuthInfoData::class.java)
        } else null
    }

    companion object {

        val instance: OAuthStoreImpl by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            OAuthStoreImpl()
        }

        private const val PREF_FILE_NAME = "pref_oauth_info"

    }

}

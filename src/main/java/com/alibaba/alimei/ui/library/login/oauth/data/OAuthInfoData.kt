/*
 * Holds OAuth endpoint details mapped by Gson from the JSON keys named in SerializedName, plus an
 * international flag read under its field name.
 */
package com.alibaba.alimei.ui.library.login.oauth.data

import android.text.TextUtils
import com.google.gson.annotations.SerializedName

data class OAuthInfoData(
    @SerializedName("token_endpoint")
    var tokenUrl: String,
    @SerializedName("authorization_endpoint")
    var authorityUrl: String,
    @SerializedName("userinfo_endpoint")
    var userInfoUrl: String,
    @SerializedName("cloud_graph_host_name")
    var apiHostName: String,
    var isInternational: Boolean
){
    /**
     * True when the token URL or the authorization URL is null or zero length; the user-info URL
     * and the host name are not checked.
     */
    val isEmpty: Boolean
        get() {
            return TextUtils.isEmpty(tokenUrl) || TextUtils.isEmpty(authorityUrl)
        }

}

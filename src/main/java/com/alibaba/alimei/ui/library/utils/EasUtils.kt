/*
 * Holds OAuth helpers. obtainEasUrl fetches an OpenID discovery document for an account's domain
 * and parses it into OAuthInfoData. It then rewrites the authority, token and user-info endpoints
 * through buildV2CommonUrl and sets the international flag. getOAuthConfiguration reads
 * OAuthInfoData already stored for an account and uses that flag to choose a configuration class.
 */
package com.alibaba.alimei.ui.library.utils

import android.net.Uri
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.restfulapi.AlimeiResfulApi
import com.alibaba.alimei.restfulapi.exception.NetworkException
import com.alibaba.alimei.restfulapi.support.GsonTools
import com.alibaba.alimei.restfulapi.utils.CollectionUtils
import com.alibaba.alimei.ui.library.login.oauth.EasInternalOAuthConfiguration
import com.alibaba.alimei.ui.library.login.oauth.EasInternationalOAuthConfiguration
import com.alibaba.alimei.ui.library.login.oauth.OAuthBaseConfiguration
import com.alibaba.alimei.ui.library.login.oauth.data.OAuthInfoData
import com.alibaba.alimei.ui.library.login.oauth.store.OAuthStoreImpl
import app.account.api.Callback2
import app.log3.AccountUtils
import app.log4.Logger2
import kotlin.jvm.JvmStatic
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import app.account4.AlimeiSdkProxy
import java.io.IOException

object EasUtils {

    /**
     * Inserts "/v2.0" before the last path segment and replaces the first path segment with "common".
     */
    @JvmStatic
    fun buildV2CommonUrl(url: String): String {
        var easUrl: String = url
        val index = url.lastIndexOf("/")
        // A URL with no slash, or whose only slash is at position 0, is returned unchanged.
        if (index > 0) {
            val tempBuilder = StringBuilder(url.subSequence(0, index))
            tempBuilder.append("/v2.0")
            tempBuilder.append(url.substring(index))

            val uri = Uri.parse(tempBuilder.toString())
            var builder = tempBuilder
            if (!CollectionUtils.isEmpty(uri.pathSegments)) {
                // Only the scheme and host are rebuilt, so any port, user info, query or fragment
                // is dropped. Segments come from Uri and are decoded.
                builder = StringBuilder(uri.scheme)
                builder.append("://")
                builder.append(uri.host)
                builder.append("/common")
                val pathSegments: MutableList<String> = ArrayList<String>()
                for ((i, segment) in uri.pathSegments.withIndex()) {
                    if (i != 0) {
                        pathSegments.add(segment)
                    }
                }
                for (segment in pathSegments) {
                    builder.append("/")
                    builder.append(segment)
                }
            }
            easUrl = builder.toString()
        }
        return easUrl
    }

    @JvmStatic
    fun getOAuthConfiguration(accountName: String): OAuthBaseConfiguration? {
        // With no stored info for the account, the result is null. Otherwise the stored
        // isInternational flag chooses the configuration class.
        val oAuthInfoData = OAuthStoreImpl.instance.queryOAuthData(accountName)
        return oAuthInfoData?.let {
            val tempConfiguration = if (it.isInternational) {
                OAuthBaseConfiguration
                        .getInstance(AlimeiSdkProxy.getContext(), accountName, EasInternationalOAuthConfiguration::class.java)
            } else {
                OAuthBaseConfiguration
                        .getInstance(AlimeiSdkProxy.getContext(), accountName, EasInternalOAuthConfiguration::class.java)
            }
            if (tempConfiguration != null) {
                return tempConfiguration
            }

            return null
        }
    }

    @JvmStatic
    fun obtainEasUrl(account: String?, callback: Callback2<OAuthInfoData>?) {
        // A null account reports success with null instead of an error.
        if (account == null) {
            callback?.onSuccess(null)
            return
        }
        // The discovery document address is built from the domain part of the account.
        val url = "https://login.partner.microsoftonline.cn/${AccountUtils.getDomain(account)}/.well-known/openid-configuration"
        val request = Request.Builder().url(url).build()
        val call = AlimeiResfulApi.getOkHttpFactory().getOKHttpClient().newCall(request)
        // The call is asynchronous, and both callbacks run on an OkHttp thread, not the caller's
        // thread.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger2.errorWithThrowable("EasUtils obtainEasUrl fail", e)
                // Only transport failures reach onException. A non-200 status or a missing body
                // still reports success with null.
                callback?.onException(AlimeiSdkException.buildSdkException(NetworkException(e)))
            }

            override fun onResponse(call: Call, response: Response) {
                if (200 == response.code()) {
                    val body = response.body()
                    if (body != null) {
                        body.bytes()?.let {
                            val data = GsonTools.getGsonInstance().fromJson(String(it), OAuthInfoData::class.java)
                            // Each endpoint is moved to the v2.0 common form, as in the example in
                            // buildV2CommonUrl.
                            data.authorityUrl = buildV2CommonUrl(data.authorityUrl)
                            data.tokenUrl = buildV2CommonUrl(data.tokenUrl)
                            data.userInfoUrl = buildV2CommonUrl(data.userInfoUrl)
                            // An API host ending in chinacloudapi.cn, in any letter case, marks
                            // the data as not international.
                            data.isInternational = !data.apiHostName.endsWith("chinacloudapi.cn", true)
                            callback?.onSuccess(data)
                        } ?: { callback?.onSuccess(null) }
                    } else {
                        callback?.onSuccess(null)
                    }
                } else {
                    response.close()
                    callback?.onSuccess(null)
                }
            }
        })
    }

}

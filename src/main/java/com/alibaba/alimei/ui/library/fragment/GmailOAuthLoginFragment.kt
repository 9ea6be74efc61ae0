/*
 * Runs OAuth sign-in with a GmailOAuthConfiguration looked up for the current account name, and
 * starts setupLogin once the activity exists. As in the other login fragments, each method first
 * offers the call to ipc$dispatch through the companion ipChange and runs its own body only when
 * the dispatch path does not take it.
 */
package com.alibaba.alimei.ui.library.fragment

import android.os.Bundle
import com.alibaba.alimei.ui.library.login.oauth.GmailOAuthConfiguration
import com.alibaba.alimei.ui.library.login.oauth.OAuthBaseConfiguration
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import app.account4.AlimeiSdkProxy

class GmailOAuthLoginFragment : OAuthBaseLoginFragment() {
    override fun createConfiguration(): OAuthBaseConfiguration? {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(
                ipChange,
                "1411782196"
            )
        ) ipChange!!.`ipc$dispatch`("1411782196", arrayOf<Any?>(this)) as OAuthBaseConfiguration? else {
            // Unlike the Alimail variant, a null configuration is returned without being logged.
            OAuthBaseConfiguration.getInstance(
                AlimeiSdkProxy.getContext(),
                accountName,
                GmailOAuthConfiguration::class.java
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(
                ipChange,
                "-311025899"
            )
        ) ipChange!!.`ipc$dispatch`(
            "-311025899",
            arrayOf<Any?>(this, savedInstanceState)
        ) else {
            super.onActivityCreated(savedInstanceState)
            // setupLogin runs only after the base onActivityCreated has finished.
            setupLogin()
        }
    }

    override fun onTokenReceived(
        accessToken: String?,
        refreshToken: String?,
        openId: String?,
        idToken: String?,
        expiresIn: Long
    ) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(
                ipChange, "-1264285579"
            )
        ) ipChange!!.`ipc$dispatch`(
            "-1264285579",
            arrayOf<Any?>(
                this,
                accessToken,
                refreshToken,
                openId,
                idToken,
                expiresIn
            )
        )
    }

    companion object {
        private var ipChange: IpChange? = null
    }
}

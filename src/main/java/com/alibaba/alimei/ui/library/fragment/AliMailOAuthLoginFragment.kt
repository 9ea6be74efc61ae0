/*
 * Drives Alimail OAuth sign-in on top of OAuthBaseLoginFragment by supplying the configuration,
 * the extra authorization parameters, and the handling of redirects and tokens. readArguments
 * takes an optional domain and, when no account name is given, builds a placeholder address from
 * it. getAuthParameters then uses idpProtocol to choose between sending the account as email or
 * sending an idp_protocol and domain pair. URLs for three external app schemes open outside the
 * login page, and the authorization response is rebuilt with a umid and a fallback code. Received
 * tokens go to the presenter, and a switch view swaps between this fragment and its third-party
 * subclass.
 */
package com.alibaba.alimei.ui.library.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.alibaba.alimei.restfulapi.AlimeiResfulApi
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper
import com.alibaba.alimei.ui.library.UiResourceIds
import com.alibaba.alimei.ui.library.activity.MailLoginActivity
import com.alibaba.alimei.ui.library.login.oauth.AliOAuthConfiguration
import com.alibaba.alimei.ui.library.login.oauth.OAuthBaseConfiguration
import com.alibaba.alimei.ui.library.utils.MailAccountUtils
import com.alibaba.mail.base.BaseComponent
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import app.util2.AppUtils
import app.util2.LanguageUtil
import app.util2.ToastUtils2
import app.log4.Logger2
import net.openid.appauth.AuthorizationResponse
import app.context2.ArtifactRegistry
import app.account4.AlimeiSdkProxy

/**
 * Each method here first checks the companion ipChange with AndroidInstantRuntime.support and a
 * per-method id. When that passes, the receiver and arguments go to ipc$dispatch, any result is
 * cast and returned, and the body below is skipped.
 */
open class AliMailOAuthLoginFragment : OAuthBaseLoginFragment() {

    /**
     * Set from the "domain" argument in readArguments. When it is null or empty, getAuthParameters
     * identifies the user by the account name alone.
     */
    private var domain: String? = null

    // Hint shown when the app for an external auth scheme cannot be opened
    private fun installHintForScheme(url: String): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(
                ipChange, "1155837773"
            )
        ) ipChange!!.`ipc$dispatch`(
            "1155837773",
            arrayOf<Any?>(this, url)
        ) as String else if (url.startsWith("alilang://qrAuth")) {
            getString(UiResourceIds.alm_install_alilang_first_tips)
        } else if (url.startsWith("antfamily://qrAuth")) {
            getString(UiResourceIds.alm_install_antfamily_first_tips)
        } else if (url.startsWith("dingtalk://dingtalkclient")) {
            getString(UiResourceIds.alm_install_dingtalk_first_tips)
        } else {
            getString(UiResourceIds.alm_open_app_fail)
        }
    }

    /**
     * Builds a new map on each call. lang is the language tag, or "" when there is none, and
     * device_id is sent with device_id_type UUID. For "alimail" with an empty domain, the map adds
     * only email=accountName. With a domain such as example.com it adds idp_protocol=alimail and
     * domain=example.com instead, with no email. Any other protocol, such as "oauth", sends that
     * protocol with thirdPlaceHolderDomain.
     */
    override fun getAuthParameters(): Map<String, String> {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(
                    ipChange, "-138473104"
                )
            ) ipChange!!.`ipc$dispatch`(
                "-138473104",
                arrayOf<Any?>(this)
            ) as Map<String, String> else {
                val parameters: MutableMap<String, String> = HashMap()
                val languageTag = LanguageUtil.getLanguageTag(activity)
                parameters["lang"] = if (TextUtils.isEmpty(languageTag)) "" else languageTag
                parameters["device_id"] = AppUtils.getDeviceId()
                parameters["device_id_type"] = "UUID"
                if ("alimail" == idpProtocol) {
                    if (TextUtils.isEmpty(domain)) {
                        parameters["email"] = accountName
                    } else {
                        parameters["idp_protocol"] = idpProtocol
                        // domain was checked to be non-empty just above, so the !! holds here.
                        parameters["domain"] = (domain)!!
                    }
                } else {
                    parameters["idp_protocol"] = idpProtocol
                    parameters["domain"] = BaseComponent.getConfiguration().thirdPlaceHolderDomain
                }
                parameters
            }
        }
    /**
     * getAuthParameters and onSwitchModeClick both branch on this value. It is "alimail" here, and
     * ThirdOAuthLoginFragment overrides it with "oauth".
     */
    protected open val idpProtocol: String
        protected get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(
                    ipChange, "-1234122371"
                )
            ) ipChange!!.`ipc$dispatch`(
                "-1234122371",
                arrayOf<Any?>(this)
            ) as String else "alimail"
        }

    /**
     * Looks up an AliOAuthConfiguration for the current account name. A null result is only
     * logged, and null is still returned to the caller.
     */
    override fun createConfiguration(): OAuthBaseConfiguration? {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(
                ipChange,
                "-796234677"
            )
        ) ipChange!!.`ipc$dispatch`("-796234677", arrayOf<Any?>(this)) as OAuthBaseConfiguration? else {
            val configuration: OAuthBaseConfiguration? = OAuthBaseConfiguration.getInstance(
                AlimeiSdkProxy.getContext(),
                accountName,
                AliOAuthConfiguration::class.java
            )
            if (configuration == null) {
                Logger2.verbose(
                    "AliMailOAuthLoginFragment",
                    "OAuthBaseConfiguration is null for account: $accountName"
                )
            }
            configuration
        }
    }

    /**
     * For the three external-app prefixes, the URL is opened with an ACTION_VIEW intent and true
     * is returned whether or not the launch worked. A failed launch, such as when no app handles
     * the scheme, is logged and answered with the matching install hint toast. Every other URL
     * gets the base class decision.
     */
    override fun shouldInterceptUrl(url: String): Boolean {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(
                ipChange, "-556016185"
            )
        ) ipChange!!.`ipc$dispatch`(
            "-556016185",
            arrayOf<Any?>(this, url)
        ) as Boolean else if (!url.startsWith("alilang://qrAuth") && !url.startsWith("antfamily://qrAuth") && !url.startsWith(
                "dingtalk://dingtalkclient"
            )
        ) {
            super.shouldInterceptUrl(url)
        } else {
            val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
            try {
                startActivity(intent)
            } catch (throwable: Throwable) {
                Logger2.error(
                    "AliMailOAuthLoginFragment", "[handleOverrideUrlLoading] exception", throwable
                )
                ToastUtils2.showShortToast(ArtifactRegistry.getContext(), installHintForScheme(url))
            }
            true
        }
    }

    /**
     * Returns false without changing any state when there are no arguments. domain is read first,
     * then super.readArguments runs, and only after that is accountName checked. So the
     * placeholder address built from domain is used only when accountName is still empty after the
     * base step.
     */
    override fun readArguments(): Boolean {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(
                ipChange,
                "-1594995023"
            )
        ) ipChange!!.`ipc$dispatch`("-1594995023", arrayOf<Any?>(this)) as Boolean else {
            val args = arguments ?: return false
            domain = args.getString("domain")
            super.readArguments()
            if (TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(domain)) {
                accountName = MailAccountUtils.buildPlaceholderAddress(domain!!)
            }
            true
        }
    }

    /**
     * Rebuilds the response rather than changing it. The additional parameters are copied into a
     * new map, and umid from the REST API configuration is added, replacing any earlier umid.
     * Every other field is carried over, and auth_code stays among the extra parameters even when
     * it also becomes the code.
     */
    override fun preprocessAuthResponse(response: AuthorizationResponse): AuthorizationResponse {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(
                ipChange, "7536339"
            )
        ) return ipChange!!.`ipc$dispatch`(
            "7536339", arrayOf<Any?>(
                this,
                response
            )
        ) as AuthorizationResponse
        val additionParams: MutableMap<String, String> = HashMap(
            response.additionalParameters
        )
        val umid = AlimeiResfulApi.getConfiguration().security_umid
        additionParams["umid"] = umid
        // Fall back to the auth_code parameter when no authorization code is present
        var code: String? = response.authorizationCode
        if (code == null) {
            code = response.additionalParameters["auth_code"]
        }
        return AuthorizationResponse.Builder(response.request)
            .setState(response.state)
            .setTokenType(response.tokenType)
            .setAuthorizationCode(code)
            .setAccessToken(response.accessToken)
            .setAccessTokenExpirationTime(response.accessTokenExpirationTime)
            .setIdToken(response.idToken)
            .setScope(response.scope)
            .setAdditionalParameters(additionParams)
            .build()
    }

    /**
     * A null intent, or an intent without data, counts as a cancel. Otherwise the full data URI
     * string goes to handleOAuthResponse.
     */
    fun handleRedirectIntent(intent: Intent?) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(
                ipChange, "1863089314"
            )
        ) ipChange!!.`ipc$dispatch`(
            "1863089314",
            arrayOf<Any?>(this, intent)
        ) else if (intent == null) {
            onAuthorizationCanceled()
        } else {
            val uri = intent.data
            if (uri == null) {
                onAuthorizationCanceled()
            } else {
                handleOAuthResponse(uri.toString())
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(
                ipChange,
                "1380520862"
            )
        ) ipChange!!.`ipc$dispatch`(
            "1380520862", arrayOf<Any?>(
                this, savedInstanceState
            )
        ) else {
            super.onActivityCreated(savedInstanceState)
            setupLogin()
            // The switch view is shown only when this account may switch login modes;
            // initData attaches its click handler.
            val canSwitch =
                CustomFeatureConfigHelper.canSwitchLoginMode(accountName)
            loadingView.visibility = if (canSwitch) View.VISIBLE else View.GONE
        }
    }

    override fun initData() {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(
                ipChange, "177509622"
            )
        ) ipChange!!.`ipc$dispatch`(
            "177509622",
            arrayOf<Any>(this)
        ) else {
            // Each click hands this fragment to the static onSwitchModeClick, which builds a new
            // replacement fragment.
            loadingView.setOnClickListener { view: View? ->
                onSwitchModeClick(
                    this, view
                )
            }
        }
    }

    override fun isAutoLoginEnabled(): Boolean {
            val ipChange = ipChange
            // Returns true outside the dispatch path, and ThirdOAuthLoginFragment inherits this
            // value.
            return if (AndroidInstantRuntime.support(
                    ipChange,
                    "655832452"
                )
            ) ipChange!!.`ipc$dispatch`("655832452", arrayOf<Any?>(this)) as Boolean else true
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
                ipChange, "473037580"
            )
        ) ipChange!!.`ipc$dispatch`(
            "473037580",
            arrayOf<Any?>(
                this,
                accessToken,
                refreshToken,
                openId,
                idToken,
                expiresIn
            )
        ) else {
            // Only the access token, refresh token and openId reach loginWithOauth; idToken and
            // expiresIn are not passed on.
            presenter.loginWithOauth(accessToken, refreshToken, openId)
        }
    }

    companion object {
        // Switches between the Alimail and the third-party OAuth login pages
        private fun onSwitchModeClick(
            instant: AliMailOAuthLoginFragment?,
            v: View?
        ) {
            val ipChange = ipChange
            if (AndroidInstantRuntime.support(
                    ipChange,
                    "-690510734"
                )
            ) ipChange!!.`ipc$dispatch`(
                "-690510734",
                arrayOf(instant, v)
            ) else {
                val bundle = Bundle()
                // The new fragment always gets the configured thirdPlaceHolderDomain as its
                // "domain" argument. Its readArguments stores that value, and getAuthParameters
                // later uses it.
                val currentDomain = BaseComponent.getConfiguration().thirdPlaceHolderDomain
                bundle.putString("domain", currentDomain)
                var fragment: AliMailOAuthLoginFragment
                // "alimail" opens ThirdOAuthLoginFragment, whose protocol is "oauth", and any
                // other protocol opens a plain AliMailOAuthLoginFragment, so repeated clicks
                // alternate between the two.
                fragment = if (instant!!.idpProtocol == "alimail") {
                    ThirdOAuthLoginFragment()
                } else {
                    AliMailOAuthLoginFragment()
                }
                fragment.setArguments(bundle)
                val activity = instant.activity
                // With a host other than MailLoginActivity, the new fragment is dropped and the
                // screen stays as it is.
                if (activity is MailLoginActivity) {
                    activity.showFragment(fragment, true)
                }
            }
        }

        /**
         * Read at the top of each method and passed to AndroidInstantRuntime.support.
         */
        private var ipChange: IpChange? = null
    }
}

/*
 * Shows the third-party placeholder login page, which on creation asks the presenter for the
 * account type of the placeholder address built from thirdPlaceHolderDomain. An ALIMAIL answer
 * swaps in ThirdOAuthLoginFragment on a MailLoginActivity host. A failure hides the content view
 * and shows a retry button, whose click restores the content and asks again. contentView and
 * retryButton, found in bindViews, are the state these callbacks share, and initData wires the
 * retry click. The page also reports password mode, refuses sliding, and supplies a login callback
 * whose error message is the placeholder address.
 */
package com.alibaba.alimei.ui.library.fragment

import android.os.Bundle
import android.view.View
import app.account.api.Callback2
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.ui.library.LayoutIds2
import com.alibaba.alimei.ui.library.ResourceIds
import com.alibaba.alimei.ui.library.activity.MailLoginActivity
import com.alibaba.alimei.ui.library.fragment.base.MailBaseLoginFragment
import com.alibaba.alimei.ui.library.login.MailAccountType
import com.alibaba.alimei.ui.library.utils.MailAccountUtils
import com.alibaba.mail.base.BaseComponent
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import app.log4.Logger2

/**
 * Each method here, including the callback methods, first hands the call to ipc$dispatch when
 * AndroidInstantRuntime.support accepts its id.
 */
class ThirdLoginFragment : MailBaseLoginFragment() {

    /**
     * Stays null until bindViews sets it, and is hidden while the retry button is showing.
     */
    private var contentView: View? = null
    /**
     * Becomes visible only after a failed account-type check, and is hidden again by onRetryClick.
     */
    private var retryButton: View? = null

    override fun bindViews(view: View?) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(
                ipChange, "-1644399486"
            )
        ) ipChange!!.`ipc$dispatch`(
            "-1644399486",
            arrayOf<Any?>(
                this,
                view
            )
        ) else {
            // Every later use of these two fields null-checks them before changing visibility.
            contentView = findViewIn(view, ResourceIds.thirdLoginContent)
            retryButton = findViewIn(view, ResourceIds.thirdLoginRetry)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(
                ipChange, "-1382548502"
            )
        ) ipChange!!.`ipc$dispatch`(
            "-1382548502", arrayOf<Any?>(
                this, savedInstanceState
            )
        ) else {
            super.onCreate(savedInstanceState)
            // The check starts in onCreate, so a failure that arrives before bindViews has run
            // finds both views null and leaves the screen unchanged.
            loadThirdAccountType()
        }
    }

    // Switches to OAuth login when the placeholder domain belongs to an Alimail account
    private fun loadThirdAccountType() {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(
                ipChange,
                "-1035653029"
            )
        ) ipChange!!.`ipc$dispatch`(
            "-1035653029",
            arrayOf<Any>(this)
        ) else {
            // Each run, including each retry, sends a new callback. The address is rebuilt from
            // the current thirdPlaceHolderDomain every time.
            presenter.checkAccountTypeByName(
                MailAccountUtils.buildPlaceholderAddress(BaseComponent.getConfiguration().thirdPlaceHolderDomain),
                false,
                object : Callback2<MailAccountType?> {
                    // Results are ignored once the fragment is no longer active.
                    public override fun onSuccess(result: MailAccountType?) {
                        val ipChange = ipChange
                        if (AndroidInstantRuntime.support(
                                ipChange, "-398528521"
                            )
                        ) ipChange!!.`ipc$dispatch`(
                            "-398528521",
                            arrayOf<Any?>(
                                this,
                                result
                            )
                        ) else if (isActive()) {
                            val host = activity
                            // Any result other than ALIMAIL, including null, keeps this page, and
                            // so does a host that is not a MailLoginActivity.
                            if (host is MailLoginActivity && result == MailAccountType.ALIMAIL) {
                                host.showFragment(ThirdOAuthLoginFragment(), true)
                            }
                        }
                    }

                    public override fun onException(e: AlimeiSdkException?) {
                        val ipChange = ipChange
                        if (AndroidInstantRuntime.support(
                                ipChange, "1246375013"
                            )
                        ) ipChange!!.`ipc$dispatch`(
                            "1246375013",
                            arrayOf<Any?>(
                                this,
                                e
                            )
                        ) else {
                            // The error is logged even when the fragment is inactive; only the
                            // view changes depend on isActive.
                            Logger2.errorWithThrowable("ThirdLoginFragment", e)
                            if (isActive()) {
                                if (contentView != null) {
                                    contentView!!.visibility = View.GONE
                                }
                                if (retryButton != null) {
                                    retryButton!!.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                })
        }
    }

    override fun getLayoutResId(): Int {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(
                    ipChange, "-1585264291"
                )
            ) ipChange!!.`ipc$dispatch`("-1585264291", arrayOf<Any?>(this)) as Int else LayoutIds2.thirdLoginLayout
        }

    override fun initData() {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(
                ipChange,
                "-1155122719"
            )
        ) ipChange!!.`ipc$dispatch`(
            "-1155122719",
            arrayOf<Any>(this)
        ) else if (retryButton != null) {
            // Routes clicks through the static onRetryClick with this fragment. If bindViews found
            // no retry view, no listener is set.
            retryButton!!.setOnClickListener { v: View? ->
                onRetryClick(
                    this,
                    v
                )
            }
        }
    }

    protected override fun createLoginCallback(): LoginCallback {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(
                ipChange,
                "1913550020"
            )
        ) ipChange!!.`ipc$dispatch`(
            "1913550020",
            arrayOf<Any>(this)
        ) as LoginCallback else PlaceholderDomainProvider()
    }

    override fun isPasswordLoginMode(): Boolean {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(
                ipChange,
                "-634672522"
            )
        ) ipChange!!.`ipc$dispatch`("-634672522", arrayOf<Any?>(this)) as Boolean else true
    }

    override fun canSlide(x: Float, y: Float): Boolean {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(
                ipChange, "-662432280"
            )
        ) ipChange!!.`ipc$dispatch`(
            "-662432280",
            arrayOf<Any?>(this, x, y)
        ) as Boolean else false
    }

    /**
     * Changes only the error message, which is the placeholder address for thirdPlaceHolderDomain.
     * That value is read again on each call.
     */
    inner class PlaceholderDomainProvider : LoginCallback() {
        override fun getErrorMessage(): String {
                val ipChange = ipChange
                return if (AndroidInstantRuntime.support(
                        ipChange, "82806666"
                    )
                ) ipChange!!.`ipc$dispatch`("82806666", arrayOf<Any?>(this)) as String else {
                    val domain = BaseComponent.getConfiguration().thirdPlaceHolderDomain
                    MailAccountUtils.buildPlaceholderAddress(domain)
                }
            }
    }

    companion object {
        private fun onRetryClick(
            instant: ThirdLoginFragment?,
            v: View?
        ) {
            val ipChange = ipChange
            if (AndroidInstantRuntime.support(
                    ipChange,
                    "-1623449568"
                )
            ) ipChange!!.`ipc$dispatch`(
                "-1623449568",
                arrayOf(instant, v)
            ) else {
                // Reverses the failure state by showing the content and hiding the retry button
                // before checking again. The content therefore stays visible while the new check
                // is pending.
                if (instant!!.contentView != null) {
                    instant.contentView!!.visibility = View.VISIBLE
                }
                if (instant.retryButton != null) {
                    instant.retryButton!!.visibility = View.GONE
                }
                instant.loadThirdAccountType()
            }
        }

        private var ipChange: IpChange? = null
    }
}

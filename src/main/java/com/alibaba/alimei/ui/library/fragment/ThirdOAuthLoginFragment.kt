/*
 * Third-party variant of the Alimail OAuth page: onCreate stores the placeholder address for
 * thirdPlaceHolderDomain as the "account_name" argument, and idpProtocol reports "oauth". With
 * that protocol, the inherited getAuthParameters sends idp_protocol=oauth with the placeholder
 * domain. The inherited switch handler opens a plain AliMailOAuthLoginFragment.
 */
package com.alibaba.alimei.ui.library.fragment

import android.os.Bundle
import com.alibaba.alimei.ui.library.utils.MailAccountUtils
import com.alibaba.mail.base.BaseComponent
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange

class ThirdOAuthLoginFragment : AliMailOAuthLoginFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(
                ipChange, "818232679"
            )
        ) ipChange!!.`ipc$dispatch`(
            "818232679",
            arrayOf<Any?>(this, savedInstanceState)
        ) else {
            super.onCreate(savedInstanceState)
            // Creates an empty bundle only when no arguments were set, then reads arguments again
            // so the put lands in the bundle the fragment holds. Any earlier account_name is
            // overwritten.
            var args: Bundle? = arguments
            arguments = args ?: Bundle()
            args = arguments
            args?.putString(
                "account_name",
                MailAccountUtils.buildPlaceholderAddress(
                    BaseComponent.getConfiguration().thirdPlaceHolderDomain
                )
            )
        }
    }

    override val idpProtocol: String
        protected get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(
                    ipChange, "-2136299089"
                )
            ) ipChange!!.`ipc$dispatch`(
                "-2136299089",
                arrayOf<Any?>(this)
            ) as String else "oauth"
        }

    companion object {
        private var ipChange: IpChange? = null
    }
}

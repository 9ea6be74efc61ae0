/*
 * Base activity for the contact screens; its one override turns the action bar on, unless a
 * registered patch hook claims the call and supplies the answer.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity.base

import com.alibaba.mail.base.activity.base.BaseActivity
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange

open class AbsContactBaseActivity : BaseActivity() {
    override fun isEnableActionBar(): Boolean {
        val ipChange = `$ipChange`
        // The hook's reply is cast to Boolean and returned in place of true.
        return if (AndroidInstantRuntime.support(ipChange, "1131244997")) {
            ipChange!!.`ipc$dispatch`("1131244997", arrayOf<Any?>(this)) as Boolean
        } else true
    }

    companion object {
        // patch hook checked before each method body
        @Transient
        private var `$ipChange`: IpChange? = null
    }
}

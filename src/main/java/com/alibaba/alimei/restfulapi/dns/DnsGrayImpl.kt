/*
 * Answers GrayProvider switch queries by passing grayKey and def unchanged to
 * ARFGrayUtils.isGaeaConfigOpen. When AndroidInstantRuntime.support accepts the `$ipChange`
 * dispatcher for the method key, that dispatcher's result, cast to Boolean, is returned instead.
 */
package com.alibaba.alimei.restfulapi.dns

import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import gray.GrayProvider

class DnsGrayImpl : GrayProvider {
    override fun isGrayOpen(grayKey: String?, def: Boolean): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "-1111934009")) {
            ipChange!!.`ipc$dispatch`("-1111934009", arrayOf(this, grayKey, def)) as Boolean
        } else ARFGrayUtils.isGaeaConfigOpen(grayKey, def)
    }

    companion object {
        @Transient
        private var `$ipChange`: IpChange? = null
    }
}

/*
 * Adapts LogProvider to ARFLogger, sending every message through ARFLogger.e at error level, with
 * or without a Throwable. Each overload first checks whether AndroidInstantRuntime.support accepts
 * the `$ipChange` dispatcher for that overload's own key. If it does, the arguments go to that
 * dispatcher and ARFLogger is skipped.
 */
package com.alibaba.alimei.restfulapi.dns

import com.alibaba.alimei.restfulapi.support.ARFLogger
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import log.LogProvider

class DnsLogImpl : LogProvider {
    override fun log(classTag: String?, logStr: String?) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-684691465")) {
            ipChange!!.`ipc$dispatch`("-684691465", arrayOf(this, classTag, logStr))
        } else {
            ARFLogger.e(classTag, logStr)
        }
    }

    /**
     * Same routing as the two-argument overload; t is passed to ARFLogger.e and to the dispatcher
     * as given, even when null.
     */
    override fun log(classTag: String?, logStr: String?, t: Throwable?) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "1647965278")) {
            ipChange!!.`ipc$dispatch`("1647965278", arrayOf(this, classTag, logStr, t))
        } else {
            ARFLogger.e(classTag, logStr, t)
        }
    }

    companion object {
        @Transient
        private var `$ipChange`: IpChange? = null
    }
}

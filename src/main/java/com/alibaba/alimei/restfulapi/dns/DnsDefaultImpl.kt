/*
 * Resolves hostnames for OkHttp: one fixed hostname, matched ignoring case, always resolves to a
 * single literal address, and every other name goes to Dns.SYSTEM. A `$ipChange` dispatcher that
 * supports the method key handles the call first.
 */
package com.alibaba.alimei.restfulapi.dns

import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

class DnsDefaultImpl : Dns {

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "601273105")) {
            ipChange!!.`ipc$dispatch`("601273105", arrayOf(this, hostname)) as List<InetAddress>
        } else {
            if ("dns.alidns.com".equals(hostname, ignoreCase = true)) {
                listOf(InetAddress.getByName("223.5.5.5"))
            } else Dns.SYSTEM.lookup(hostname)
        }
    }

    companion object {
        @Transient
        private var `$ipChange`: IpChange? = null
    }
}

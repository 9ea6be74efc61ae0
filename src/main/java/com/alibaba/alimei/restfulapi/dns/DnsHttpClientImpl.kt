/*
 * Supplies the HttpClientProvider client by starting from the OkHttpClient held by
 * DefaultOKHttpFactory and building a variant whose hostname lookups go through DnsDefaultImpl. A
 * `$ipChange` dispatcher that supports the method key returns the client instead.
 */
package com.alibaba.alimei.restfulapi.dns

import com.alibaba.alimei.restfulapi.spi.okhttp.impl.DefaultOKHttpFactory
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import httpclient.HttpClientProvider
import okhttp3.OkHttpClient

class DnsHttpClientImpl : HttpClientProvider {

    override fun getHttpClient(): OkHttpClient {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-1170825597")) {
            return ipChange!!.`ipc$dispatch`("-1170825597", arrayOf(this)) as OkHttpClient
        }
        val okHttpFactory = DefaultOKHttpFactory.getInstance()
        val httpClient = okHttpFactory.okHttpClient

        // Each call builds a new client. newBuilder keeps the shared client's pools and settings
        // and leaves the factory's own client unchanged.
        return httpClient.newBuilder()
            .dns(DnsDefaultImpl())
            .build()
    }

    companion object {
        @Transient
        private var `$ipChange`: IpChange? = null
    }
}

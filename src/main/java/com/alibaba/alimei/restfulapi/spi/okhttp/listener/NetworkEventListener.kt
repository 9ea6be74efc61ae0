/*
 * Times the phases of each OkHttp call and counts the addresses it connects to, then commits one
 * tracker record when the call ends or fails. Each phase callback stores a
 * SystemClock.elapsedRealtime() stamp under an event name in the shared NetworkTraceModel, and
 * genAndCommitTraceData pairs start and end names into durations. connectStart marks that a
 * connection was opened and counts its address by family; if no connect happened, the counts are
 * overwritten with a single IPv4 address. A failed connect to an IPv6 address disables IPv6 in
 * Settings. Every method first offers its call to the IpChange hook and returns without running
 * its own body when the hook supports it.
 */
package com.alibaba.alimei.restfulapi.spi.okhttp.listener

import android.os.SystemClock

import com.alibaba.alimei.restfulapi.AlimeiResfulApi
import com.alibaba.alimei.restfulapi.utils.NetworkUtils
import app.util4.ThrowableUtils

import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils
import com.alibaba.alimei.restfulapi.support.ARFLogger
import com.alibaba.alimei.restfulapi.support.RFTraceUtils
import com.alibaba.alimei.restfulapi.support.Settings
import com.alibaba.alimei.restfulapi.tracker.RpcTrackerWriter
import com.alibaba.alimei.restfulapi.tracker.data.NetworkTraceModel
import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils
import com.alibaba.alimei.restfulapi.utils.ARFUtils
import com.alibaba.alimei.restfulapi.utils.StringUtils
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange

import java.io.IOException
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/**
 * FACTORY creates one instance per Call, so the model and the reconnect flag describe a single
 * call and are never reset.
 */
class NetworkEventListener : EventListener() {
    /**
     * Holds the event stamps, the request path, the success flag, the error detail and the address
     * counts until genAndCommitTraceData reads them at the end of the call.
     */
    private val networkTraceModel: NetworkTraceModel
    /**
     * Stays false unless connectStart ran for this call, which means a new connection was opened
     * rather than an existing one reused.
     */
    private var reconnect: Boolean = false

    /**
     * Runs once per call, from callEnd or callFailed, after the final stamp and the outcome are
     * stored. Each duration comes from ARFUtils.getEventCostTime on a start and end name, using
     * the elapsedRealtime milliseconds stored by saveEvent.
     */
    private fun genAndCommitTraceData() {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "2089866344")) {
            ipChange!!.`ipc$dispatch`("2089866344", arrayOf<Any>(this))
            return
        }
        val trace = networkTraceModel
        val eventMap = trace.getNetworkEventsMap()
        // callFailed also stores its stamp under "callEnd", so total_time is measured the same way
        // for successful and failed calls.
        val eventCostTime = ARFUtils.getEventCostTime(eventMap, "callStart", "callEnd")
        val dnsCostTime = ARFUtils.getEventCostTime(eventMap, "dnsStart", "dnsEnd")
        val secureConnectCostTime = ARFUtils.getEventCostTime(eventMap, "secureConnectStart", "secureConnectEnd")
        // The "connectStart" stamp is written in dnsEnd, not in connectStart, so connect_time runs
        // from the end of DNS to the last connectEnd.
        val connectCostTime = ARFUtils.getEventCostTime(eventMap, "connectStart", "connectEnd")
        val requestHeadersCostTime = ARFUtils.getEventCostTime(eventMap, "requestHeadersStart", "requestHeadersEnd")
        val requestBodyCostTime = ARFUtils.getEventCostTime(eventMap, "requestBodyStart", "requestBodyEnd")
        val responseHeadersCostTime = ARFUtils.getEventCostTime(eventMap, "responseHeadersStart", "responseHeadersEnd")
        val responseBodyCostTime = ARFUtils.getEventCostTime(eventMap, "responseBodyStart", "responseBodyEnd")
        if (!reconnect) {
            // No connect happened (pooled connection): count it as a single IPv4 address
            trace.setIpCount(1)
            trace.setIpv4Count(1)
            trace.setIpv6Count(0)
        }
        // uTKey carries the numeric measures and extra carries the string dimensions.
        // LinkedHashMap keeps them in the order they are put.
        val uTKey = LinkedHashMap<String, Double>()
        val extra = LinkedHashMap<String, String?>()
        uTKey.put("total_time", eventCostTime.toDouble())
        uTKey.put("dns_time", dnsCostTime.toDouble())
        uTKey.put("secure_connect_time", secureConnectCostTime.toDouble())
        uTKey.put("connect_time", connectCostTime.toDouble())
        uTKey.put("request_headers_time", requestHeadersCostTime.toDouble())
        uTKey.put("request_body_time", requestBodyCostTime.toDouble())
        uTKey.put("response_headers_time", responseHeadersCostTime.toDouble())
        uTKey.put("response_body_time", responseBodyCostTime.toDouble())
        uTKey.put("use_ip_count", trace.getIpCount().toDouble())
        uTKey.put("use_ipv4_count", trace.getIpv4Count().toDouble())
        uTKey.put("use_ipv6_count", trace.getIpv6Count().toDouble())
        val success = trace.getSuccess()
        // Stored as 1.0 or 0.0, so adding it across records gives the number of successful calls.
        uTKey.put("success_count", if (success) 1.0 else 0.0)
        extra.put("errMsg", trace.getExceptionDetail())
        // Every failure reports the same code "-1" whatever the exception, and the code is null on
        // success; only errMsg tells failures apart.
        extra.put("errCode", if (success) null else "-1")
        extra.put("path", trace.getPath())
        extra.put("connection_time", ARFGrayUtils.getConnectionTime().toString())
        RpcTrackerWriter.commit("CMail", "okhttp_network", extra, uTKey)
    }

    /**
     * Adds one to the total for each connect attempt and one to the IPv4 or IPv6 count by address
     * type. For example, a failed IPv6 attempt followed by an IPv4 attempt gives total 2, IPv4 1
     * and IPv6 1. An address that is neither type, including a null address, raises only the
     * total.
     */
    private fun incIpCount(socketAdress: InetSocketAddress) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-1297231000")) {
            ipChange!!.`ipc$dispatch`("-1297231000", arrayOf<Any>(this, socketAdress))
            return
        }
        val trace = networkTraceModel
        val ipCount = trace.getIpCount()
        var i = 1
        trace.setIpCount(ipCount + i)
        // The safe cast acts as a type test: it is non-null only when the socket address holds an
        // Inet4Address.
        if (socketAdress.getAddress() as? Inet4Address != null) {
            trace.setIpv4Count(trace.getIpv4Count() + i)
        }
        // i is reused as the IPv6 increment, which is 1 for an Inet6Address and 0 otherwise.
        if (socketAdress.getAddress() as? Inet6Address != null) {
            i = 1
        } else {
            i = 0
        }
        if (i != 0) {
            trace.setIpv6Count(trace.getIpv6Count() + i)
        }
    }

    /**
     * Stamps the event with SystemClock.elapsedRealtime(), which keeps counting during deep sleep
     * and does not change when the wall clock is set. Writing the same name again replaces the
     * earlier stamp, so repeated phases keep only their latest time.
     */
    private fun saveEvent(key: String) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "1182992966")) {
            ipChange!!.`ipc$dispatch`("1182992966", arrayOf<Any>(this, key))
            return
        }
        networkTraceModel.getNetworkEventsMap().put(key, SystemClock.elapsedRealtime())
    }

    /**
     * Stores only the URL's encoded path, which callStart reads from the request.
     */
    private fun savePath(path: String) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-609376199")) {
            ipChange!!.`ipc$dispatch`("-609376199", arrayOf<Any>(this, path))
            return
        }
        networkTraceModel.setPath(path)
    }

    private fun saveSuccess(success: Boolean, e: IOException?) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-1557413165")) {
            ipChange!!.`ipc$dispatch`("-1557413165", arrayOf<Any?>(this, success, e))
            return
        }
        val trace = networkTraceModel
        trace.setSuccess(success)
        // The cause's message is kept when present, otherwise the IOException's own message; it is
        // null on success.
        val detailMessage = e?.cause?.message ?: e?.message
        trace.setExceptionDetail(detailMessage)
    }

    /**
     * Store the "callEnd" stamp and the success flag before genAndCommitTraceData runs, because it
     * reads both.
     */
    override fun callEnd(call: Call) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "368985709")) {
            ipChange!!.`ipc$dispatch`("368985709", arrayOf<Any>(this, call))
            return
        }
        super.callEnd(call)
        saveEvent("callEnd")
        saveSuccess(true, null)
        genAndCommitTraceData()
    }

    /**
     * Failure mirrors callEnd: it stores the same end stamp, records success as false along with
     * the exception, and commits.
     */
    override fun callFailed(call: Call, ioe: IOException) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-267562483")) {
            ipChange!!.`ipc$dispatch`("-267562483", arrayOf<Any>(this, call, ioe))
            return
        }
        super.callFailed(call, ioe)
        saveEvent("callEnd")
        saveSuccess(false, ioe)
        genAndCommitTraceData()
    }

    /**
     * Stores the start stamp that total_time is measured from and the path reported with the
     * record.
     */
    override fun callStart(call: Call) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "742605126")) {
            ipChange!!.`ipc$dispatch`("742605126", arrayOf<Any>(this, call))
            return
        }
        super.callStart(call)
        saveEvent("callStart")
        savePath(call.request().url().encodedPath())
    }

    /**
     * Only stamps the end time. The address was already counted in connectStart.
     */
    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "921952489")) {
            ipChange!!.`ipc$dispatch`("921952489", arrayOf<Any?>(this, call, inetSocketAddress, proxy, protocol))
            return
        }
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        saveEvent("connectEnd")
    }

    /**
     * Logs the full context of every failed connect attempt before any IPv6 handling.
     */
    override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "560592153")) {
            ipChange!!.`ipc$dispatch`("560592153", arrayOf<Any?>(this, call, inetSocketAddress, proxy, protocol, ioe))
            return
        }
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        ARFLogger.e(TAG, "connectFailed failed, url: " + call.request().url() + ", socketAddress: " + inetSocketAddress + ", proxy: " + proxy + ", protocol: " + protocol + ", exception: " + ioe)
        // The network check and the alarm are wrapped so that a throwable from either is only
        // logged and does not stop IPv6 from being disabled below.
        try {
            if (inetSocketAddress.getAddress() as? Inet6Address != null && NetworkUtils.isNetWorkAvailable(AlimeiResfulApi.getAppContext())) {
                ARFRobotUtils.coreAlarm(TAG, "-1", "network connected, but use ipv6 connnect failed", ThrowableUtils.getStackTraceString(ioe))
            }
        } catch (throwable: Throwable) {
            ARFLogger.e(TAG, throwable)
        }
        // IPv6 is disabled after a failed connect attempt to an IPv6 address; the alarm above
        // fires only for an IPv6 address while the device reports a network connection.
        if (inetSocketAddress.getAddress() as? Inet6Address != null) {
            Settings.disableIpv6()
        }
    }

    /**
     * Sets reconnect before counting, so genAndCommitTraceData keeps these counts instead of the
     * single-IPv4 default. This callback runs once per attempted address, failed ones included.
     */
    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-1166519733")) {
            ipChange!!.`ipc$dispatch`("-1166519733", arrayOf<Any>(this, call, inetSocketAddress, proxy))
            return
        }
        super.connectStart(call, inetSocketAddress, proxy)
        reconnect = true
        incIpCount(inetSocketAddress)
    }

    /**
     * Logs the resolved addresses and stores the "dnsEnd" stamp.
     */
    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "247029611")) {
            ipChange!!.`ipc$dispatch`("247029611", arrayOf<Any>(this, call, domainName, inetAddressList))
            return
        }
        super.dnsEnd(call, domainName, inetAddressList)
        RFTraceUtils.trace(TAG, "dnsEnd domainName: " + domainName + ", ips: " + inetAddressList)
        saveEvent("dnsEnd")
        // The "connectStart" stamp is written here, right after "dnsEnd", so connect_time begins
        // where DNS finishes.
        saveEvent("connectStart")
    }

    /**
     * Stores the start of name resolution. On a reused connection this callback does not run, so
     * no dns_time stamps are stored.
     */
    override fun dnsStart(call: Call, domainName: String) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "1128958035")) {
            ipChange!!.`ipc$dispatch`("1128958035", arrayOf<Any>(this, call, domainName))
            return
        }
        super.dnsStart(call, domainName)
        RFTraceUtils.trace(TAG, StringUtils.getAppendString("dnsStart domainName: ", domainName))
        saveEvent("dnsStart")
    }

    /**
     * The body size is ignored; only the time is kept for request_body_time.
     */
    override fun requestBodyEnd(call: Call, byteCount: Long) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-592282260")) {
            ipChange!!.`ipc$dispatch`("-592282260", arrayOf<Any>(this, call, byteCount))
            return
        }
        super.requestBodyEnd(call, byteCount)
        saveEvent("requestBodyEnd")
    }

    /**
     * Paired with requestBodyEnd; this does not run for a request without a body.
     */
    override fun requestBodyStart(call: Call) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "1447800945")) {
            ipChange!!.`ipc$dispatch`("1447800945", arrayOf<Any>(this, call))
            return
        }
        super.requestBodyStart(call)
        saveEvent("requestBodyStart")
    }

    /**
     * The request argument is ignored; only the stamp is kept.
     */
    override fun requestHeadersEnd(call: Call, request: Request) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-1496170260")) {
            ipChange!!.`ipc$dispatch`("-1496170260", arrayOf<Any>(this, call, request))
            return
        }
        super.requestHeadersEnd(call, request)
        saveEvent("requestHeadersEnd")
    }

    /**
     * Begins the request_headers_time interval.
     */
    override fun requestHeadersStart(call: Call) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-1079820513")) {
            ipChange!!.`ipc$dispatch`("-1079820513", arrayOf<Any>(this, call))
            return
        }
        super.requestHeadersStart(call)
        saveEvent("requestHeadersStart")
    }

    /**
     * The byte count is ignored; only the stamp ends response_body_time.
     */
    override fun responseBodyEnd(call: Call, byteCount: Long) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-1743119374")) {
            ipChange!!.`ipc$dispatch`("-1743119374", arrayOf<Any>(this, call, byteCount))
            return
        }
        super.responseBodyEnd(call, byteCount)
        saveEvent("responseBodyEnd")
    }

    /**
     * Begins the response_body_time interval.
     */
    override fun responseBodyStart(call: Call) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "131588779")) {
            ipChange!!.`ipc$dispatch`("131588779", arrayOf<Any>(this, call))
            return
        }
        super.responseBodyStart(call)
        saveEvent("responseBodyStart")
    }

    /**
     * The response argument is ignored; only the stamp ends response_headers_time.
     */
    override fun responseHeadersEnd(call: Call, response: Response) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "1586580922")) {
            ipChange!!.`ipc$dispatch`("1586580922", arrayOf<Any>(this, call, response))
            return
        }
        super.responseHeadersEnd(call, response)
        saveEvent("responseHeadersEnd")
    }

    /**
     * Begins the response_headers_time interval.
     */
    override fun responseHeadersStart(call: Call) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "694954661")) {
            ipChange!!.`ipc$dispatch`("694954661", arrayOf<Any>(this, call))
            return
        }
        super.responseHeadersStart(call)
        saveEvent("responseHeadersStart")
    }

    /**
     * The handshake argument, which may be null, is ignored; only the stamp ends
     * secure_connect_time.
     */
    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "1555873488")) {
            ipChange!!.`ipc$dispatch`("1555873488", arrayOf<Any?>(this, call, handshake))
            return
        }
        super.secureConnectEnd(call, handshake)
        saveEvent("secureConnectEnd")
    }

    /**
     * Runs only for TLS connections, so plain connections leave secure_connect_time without
     * stamps.
     */
    override fun secureConnectStart(call: Call) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "1763474579")) {
            ipChange!!.`ipc$dispatch`("1763474579", arrayOf<Any>(this, call))
            return
        }
        super.secureConnectStart(call)
        saveEvent("secureConnectStart")
    }

    /**
     * Gives each listener its own model, created when the instance is built.
     */
    init {
        networkTraceModel = NetworkTraceModel()
    }

    companion object {
        @Transient
        private var `$ipChange`: IpChange? = null
        private const val TAG: String = "NetworkEventListener"
        /**
         * The getter returns the hook's factory when the hook supports it, and otherwise the
         * factory built in the companion init block.
         */
        val FACTORY: EventListener.Factory
            get() {
                val ipChange = `$ipChange`
                if (AndroidInstantRuntime.support(ipChange, "-395381390")) {
                    return ipChange!!.`ipc$dispatch`("-395381390", arrayOf<Any>(this)) as EventListener.Factory
                }
                return field
            }

        init {
            // Returns a new NetworkEventListener for each Call, unless the hook supplies the
            // listener, so no timing state is shared between calls.
            FACTORY = object : EventListener.Factory {
                override fun create(call: Call): EventListener {
                    val ipChange = NetworkEventListener.`$ipChange`
                    return if (AndroidInstantRuntime.support(ipChange, "-554582322")) ipChange!!.`ipc$dispatch`("-554582322", arrayOf<Any>(this, call)) as EventListener else NetworkEventListener()
                }
            }
        }
    }
}

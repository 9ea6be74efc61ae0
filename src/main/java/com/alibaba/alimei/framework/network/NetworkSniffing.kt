/*
 * Checks on a named background task whether the API host resolves to an IPv6 address that accepts
 * a TCP connection, and turns IPv6 off in Settings when it does not. Only the first IPv6 address
 * is probed, through connectToAddress on port 443 with a one-second timeout. Any exception during
 * lookup or probing also disables IPv6, so the setting is left as it was only after a successful
 * connect.
 */
package com.alibaba.alimei.framework.network

import com.alibaba.alimei.restfulapi.support.Settings
import app.log3.CMailLogger
import app.task.TaskRunnerFactory
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.jvm.JvmStatic

object NetworkSniffing {

    /**
     * Disables IPv6 when the API host has no reachable IPv6 address.
     */
    @JvmStatic
    fun detectIpV6Available() {
        TaskRunnerFactory.createNamed("NetworkSniffing").executeNamed("NetworkSniffing", Runnable {
            try {
                CMailLogger.logInfoTagged("NetworkSniffing", "begin detectIpV6Available")
                val addresses = InetAddress.getAllByName("mail-api.example")
                val addressesStr = addresses?.joinToString(", ") { it.hostAddress }
                // IPv4 results are kept in the log string but are never probed.
                val ipv6Addresses = addresses?.filter { it is Inet6Address }?.toTypedArray()

                var available = false
                // An empty IPv6 list leaves available false, so a host that resolves only to IPv4
                // addresses also gets IPv6 disabled.
                if (ipv6Addresses!!.isNotEmpty()) {
                    available = connectToAddress(ipv6Addresses[0], 443, 1000)
                }

                CMailLogger.logInfoTagged("NetworkSniffing", "detectIpV6Available: $available, addresses: $addressesStr")
                if (!available) {
                    Settings.disableIpv6()
                }
                CMailLogger.logInfoTagged("NetworkSniffing", "end detectIpV6Available")
            } catch (e: Exception) {
                CMailLogger.logErrorTaggedThrowable("NetworkSniffing", "detectIpV6Available exception", e)
                Settings.disableIpv6()
            }
        })
    }

    private fun connectToAddress(address: InetAddress?, port: Int, timeout: Int): Boolean {
        var conn = false
        try {
            // use closes the socket whether or not connect throws, and conn becomes true only once
            // connect has returned.
            Socket().use { socket ->
                socket.connect(
                    InetSocketAddress(address, port),
                    timeout
                )
                CMailLogger.logInfo("Successfully connected to address: ${address?.hostAddress}")
                conn = true
            }
        } catch (e: Exception) {
            // Every failure, including a timeout, is swallowed here and shows up to the caller
            // only as false.
            CMailLogger.logError("Failed to connect to IPv6 address: ${address?.hostAddress}")
        }
        return conn
    }
}

package com.alibaba.alimei.restfulapi.spi.okhttp.dns;

import com.alibaba.alimei.restfulapi.support.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/**
 * The system resolver, leaving out IPv6 addresses once Settings has turned IPv6 off (after a
 * failed IPv6 connection), unless a host has no IPv4 address.
 */
public class OKHttpDns implements Dns {

    public static final OKHttpDns instance = new OKHttpDns();

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
        if (Settings.isIpv6Enable()) {
            return addresses;
        }
        List<InetAddress> ipv4 = new ArrayList<>();
        for (InetAddress address : addresses) {
            if (address instanceof Inet4Address) {
                ipv4.add(address);
            }
        }
        return ipv4.isEmpty() ? addresses : ipv4;
    }
}

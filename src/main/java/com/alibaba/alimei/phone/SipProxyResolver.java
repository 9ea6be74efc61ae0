package com.alibaba.alimei.phone;

import java.net.InetAddress;

/**
 * Picks the SIP proxy PhoneManager registers with: first the configured host:port itself, and
 * after a registration timeout the next address the host name resolves to.
 */
public class SipProxyResolver {
    private static final SipProxyResolver INSTANCE = new SipProxyResolver();

    public static SipProxyResolver getInstance() {
        return INSTANCE;
    }

    public String resolve(String hostAndPort) {
        return hostAndPort;
    }

    /**
     * The address of host that follows current (keeping current's port), or null when the host
     * has no other address.
     */
    public String resolve(String current, String host) {
        String port = "";
        String currentHost = current == null ? "" : current;
        int colon = currentHost.lastIndexOf(':');
        if (colon > 0) {
            port = currentHost.substring(colon);
            currentHost = currentHost.substring(0, colon);
        }
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            int next = 0;
            for (int i = 0; i < addresses.length; i++) {
                if (addresses[i].getHostAddress().equals(currentHost)) {
                    next = i + 1;
                    break;
                }
            }
            for (int i = 0; i < addresses.length; i++) {
                String candidate = addresses[(next + i) % addresses.length].getHostAddress();
                if (!candidate.equals(currentHost)) {
                    return candidate + port;
                }
            }
        } catch (Exception e) {
            // unknown host: no other proxy
        }
        return null;
    }
}

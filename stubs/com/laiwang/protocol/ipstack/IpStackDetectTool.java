// Stand-in for the Laiwang protocol SDK's IP stack probe (no registry serves it): looks at the
// addresses of this machine's network interfaces. 0: none, 1: IPv4 only, 2: IPv6 only,
// 3: both (loopback and link-local addresses do not count).
package com.laiwang.protocol.ipstack;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class IpStackDetectTool {

    public static int detectLocalIpStack() {
        boolean v4 = false;
        boolean v6 = false;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address.isLinkLocalAddress() || address.isLoopbackAddress()) {
                        continue;
                    }
                    if (address instanceof Inet4Address) {
                        v4 = true;
                    } else if (address instanceof Inet6Address) {
                        v6 = true;
                    }
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return v4 && v6 ? 3 : v6 ? 2 : v4 ? 1 : 0;
    }
}

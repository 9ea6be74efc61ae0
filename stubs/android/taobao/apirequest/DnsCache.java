/*
 * Stand-in for the Taobao Android SDK's DnsCache (android.taobao.apirequest, a vendor SDK with no
 * public artifact): keeps the IP addresses learnt for each host name.
 */
package android.taobao.apirequest;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DnsCache {

    private static final ConcurrentHashMap<String, ArrayList<String>> IPS = new ConcurrentHashMap<>();

    public static void putIpList(String host, ArrayList<String> ips) {
        IPS.put(host, new ArrayList<>(ips));
    }
}

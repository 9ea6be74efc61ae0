/*
 * Contract for turning host names into cached IP addresses and for setting up the resolver.
 * BaseDnsService implements the settings and logging members, and DefaultDnsService implements the
 * three resolve methods, which return a map by type, a single address or a deduplicated array.
 */
package app.dns;

import com.android.dns.rpc.QueryType;

import gray.GrayProvider;
import httpclient.HttpClientProvider;
import log.LogProvider;
import network.NetworkListener;

import java.util.List;
import java.util.Map;

public interface DnsService {
    void clearCache();

    void setDebug(boolean debug);

    void setNetworkListener(NetworkListener listener);

    Map<QueryType, List<String>> resolveAll(String host);

    String resolveFirst(String host);

    void setAllowExpired(boolean allowExpired);

    void setEnabled(boolean enabled);

    void setIpStateListener(GrayProvider provider);

    void setHostMonitor(HttpClientProvider monitor);

    String[] resolveIps(String host);

    void addLogger(LogProvider logger);

    void removeLogger(LogProvider logger);
}

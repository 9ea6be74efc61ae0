package cache;

import com.android.dns.rpc.QueryType;

import net.dns2.DnsIpModel;

import java.util.List;
import java.util.Map;

/**
 * The shared address cache as the DNS services use it (see app.dns.DnsCacheHolder).
 */
public interface DnsCache {
    void refreshAll();

    Map<String, Map<QueryType, List<DnsIpModel>>> getCache();

    void prefetchHost(String host);
}

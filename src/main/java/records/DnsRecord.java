package records;

import com.android.dns.rpc.QueryType;

import net.dns2.DnsIpModel;

import java.util.List;

/**
 * A change of the cached addresses of one host and query type; failed when the lookup gave none.
 */
public class DnsRecord {
    private final String host;
    private final QueryType queryType;
    private final List<DnsIpModel> ipModels;

    public DnsRecord(String host, QueryType queryType, List<DnsIpModel> ipModels) {
        this.host = host;
        this.queryType = queryType;
        this.ipModels = ipModels;
    }

    public String getHost() {
        return host;
    }

    public QueryType getQueryType() {
        return queryType;
    }

    public List<DnsIpModel> getIpModels() {
        return ipModels;
    }

    public boolean isFailed() {
        return ipModels == null;
    }
}

package convert;

import com.android.dns.rpc.QueryType;

import dns.DnsRecord;
import dns.service.RpcDnsServiceImpl;
import net.dns2.DnsIpModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the answers of a DNS server into the host's address models, valid for each answer's TTL.
 */
public final class DnsResultConverter {
    private DnsResultConverter() {
    }

    public static List<DnsIpModel> convert(String host, List<DnsRecord> records,
                                           RpcDnsServiceImpl.DnsServerWrapper server, QueryType queryType) {
        List<DnsIpModel> models = new ArrayList<>();
        if (records == null) {
            return models;
        }
        for (DnsRecord record : records) {
            if (record == null || record.getDomain() == null) {
                continue;
            }
            QueryType type = record.getQueryType() != null ? record.getQueryType() : queryType;
            models.add(new DnsIpModel(host, record.getDomain(), type, server.getServerType(), record.getTimeToLive()));
        }
        return models;
    }
}

/*
 * Answers host lookups from a local map of host to query type to IP entries, which is filled from
 * two sources. A DnsRecordListener registered with DnsCacheManager writes each record update into
 * the map, and the persisted map from loadCache fills in the hosts that are still missing. All
 * three resolve methods share one path: they return a literal IP address unchanged, or else they
 * collect the valid entries, sort them by server-type order and call onQueried. The allowExpired
 * flag inherited from BaseDnsService decides whether expired entries count as valid.
 */
package app.dns;

import android.text.TextUtils;

import com.android.dns.rpc.QueryType;

import cache.DnsCacheManager;
import log.DnsLog;
import net.dns2.DnsIpModel;
import records.DnsRecord;
import util.IpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultDnsService extends BaseDnsService {
    /**
     * The outer map is concurrent, but each per-type map the listener creates is a plain HashMap
     * that it later changes in place.
     */
    private final Map<String, Map<QueryType, List<DnsIpModel>>> cache = new ConcurrentHashMap();

    public DefaultDnsService() {
        DnsCacheManager.register(DnsRecord.class, new DnsRecordListener() {
            public void onRecordUpdate(DnsRecord dnsRecord) {
                // A failed record is ignored, so the entries already cached for that host and type
                // stay in use.
                if (dnsRecord.isFailed()) return;
                String host = dnsRecord.getHost();
                QueryType queryType = dnsRecord.getQueryType();
                List<DnsIpModel> dnsIpModels = dnsRecord.getIpModels();
                Map<QueryType, List<DnsIpModel>> queryTypeCache = DefaultDnsService.this.cache.get(host);
                if (queryTypeCache == null) {
                    queryTypeCache = new HashMap();
                    DefaultDnsService.this.cache.put(host, queryTypeCache);
                } else {
                    queryTypeCache.remove(queryType);
                }
                if (dnsIpModels != null && !dnsIpModels.isEmpty()) {
                    queryTypeCache.put(queryType, dnsIpModels);
                }
            }
        });
        // This runs after the listener is registered. For a host present in both, the per-type map
        // written by an update that arrived first is kept.
        Map<String, Map<QueryType, List<DnsIpModel>>> presistCache = loadCache();
        if (presistCache != null && !presistCache.isEmpty()) {
            for (Map.Entry<String, Map<QueryType, List<DnsIpModel>>> entry : presistCache.entrySet()) {
                ((ConcurrentHashMap<String, Map<QueryType, List<DnsIpModel>>>) cache).putIfAbsent(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Flattens every query type's list for the host into a new list, so callers can sort it
     * without changing the cache. It returns null when the host has no per-type map or that map is
     * empty, and an empty list when every entry is null or filtered out as expired.
     */
    private List<DnsIpModel> getValidIps(String host) {
        Map<QueryType, List<DnsIpModel>> queryTypeCache = cache.get(host);
        if (queryTypeCache == null || queryTypeCache.isEmpty()) return null;
        List<DnsIpModel> dnsIpModels = new ArrayList();
        Iterator iterator = queryTypeCache.entrySet().iterator();
        // The flag is read once, so the whole pass uses one setting even if it changes meanwhile.
        boolean allowExpired = isAllowExpired();
        while (iterator.hasNext()) {
            Map.Entry<QueryType, List<DnsIpModel>> nextEntry = (Map.Entry<QueryType, List<DnsIpModel>>) iterator.next();
            if (nextEntry == null) continue;
            List<DnsIpModel> ipModels = nextEntry.getValue();
            if (ipModels == null || ipModels.isEmpty()) continue;
            for (DnsIpModel ipModel : ipModels) {
                if (ipModel == null) continue;
                if (!allowExpired && ipModel.isExpired()) {
                    DnsLog.log("DefaultDnsServiceImpl", "ipModel: " + ipModel + " is expires");
                    continue;
                }
                dnsIpModels.add(ipModel);
            }
        }
        return dnsIpModels;
    }

    @Override
    public void clearCache() {
        super.clearCache();
        // After this, every lookup returns nothing until the listener writes new records.
        cache.clear();
    }

    @Override
    public Map<QueryType, List<String>> resolveAll(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        Map<QueryType, List<String>> map = new HashMap();
        if (IpUtils.isIpv4(host)) {
            map.put(QueryType.A, Collections.singletonList(host));
            return map;
        }
        if (IpUtils.isIpv6(host)) {
            map.put(QueryType.AAAA, Collections.singletonList(host));
            return map;
        }
        List<DnsIpModel> dnsIpModels = getValidIps(host);
        if (dnsIpModels != null && !dnsIpModels.isEmpty()) {
            try {
                // If sorting throws, the error is logged and the method goes on with the list as
                // it stands, so an address is still returned.
                Collections.sort(dnsIpModels, DnsTypeComparator.BY_ORDER);
            } catch (Throwable error) {
                DnsLog.logError("DefaultDnsServiceImpl", "sort dnsIpModels fail", error);
            }
            List<String> ipv4List = new ArrayList();
            List<String> ipv6List = new ArrayList();
            // Both keys are present whenever any valid entry exists, even if one list stays empty.
            // With no valid entries the map is empty.
            map.put(QueryType.A, ipv4List);
            map.put(QueryType.AAAA, ipv6List);
            Iterator iterator = dnsIpModels.iterator();
            while (iterator.hasNext()) {
                DnsIpModel ipModel = (DnsIpModel) iterator.next();
                if (ipModel == null || TextUtils.isEmpty(ipModel.ip)) {
                    continue;
                }
                // Entries whose type is neither AAAA nor A are left out of the result.
                if (ipModel.queryType == QueryType.AAAA) {
                    ipv6List.add(ipModel.ip);
                    continue;
                }
                if (ipModel.queryType == QueryType.A) {
                    ipv4List.add(ipModel.ip);
                }
            }
        }
        // The prefetch request is made after every non-literal lookup, whether the cache had
        // entries or not.
        onQueried(host);
        return map;
    }

    @Override
    public String resolveFirst(String host) {
        if (IpUtils.isIpv4(host) || IpUtils.isIpv6(host)) {
            return host;
        }
        List<DnsIpModel> dnsIpModels = getValidIps(host);
        List<String> ipList = null;
        if (dnsIpModels != null && !dnsIpModels.isEmpty()) {
            try {
                Collections.sort(dnsIpModels, DnsTypeComparator.BY_ORDER);
            } catch (Throwable error) {
                DnsLog.logError("DefaultDnsServiceImpl", "sort dnsIpModels fail", error);
            }
            ipList = new ArrayList(dnsIpModels.size());
            for (DnsIpModel ipModel : dnsIpModels) {
                if (ipModel == null) continue;
                // This repeats the expiry filter from getValidIps using the same inherited field.
                if (!allowExpired && ipModel.isExpired()) continue;
                ipList.add(ipModel.getIp());
            }
        }
        onQueried(host);
        return ipList == null || ipList.isEmpty() ? null : ipList.get(0);
    }

    @Override
    public String[] resolveIps(String host) {
        if (IpUtils.isIpv4(host) || IpUtils.isIpv6(host)) {
            return new String[]{host};
        }
        List<DnsIpModel> dnsIpModels = getValidIps(host);
        Set<String> ipSet = null;
        if (dnsIpModels != null && !dnsIpModels.isEmpty()) {
            try {
                Collections.sort(dnsIpModels, DnsTypeComparator.BY_ORDER);
            } catch (Throwable error) {
                DnsLog.logError("DefaultDnsServiceImpl", "sort dnsIpModels fail", error);
            }
            // The LinkedHashSet removes duplicates and keeps the sorted order for the array.
            ipSet = new LinkedHashSet(dnsIpModels.size());
            for (DnsIpModel ipModel : dnsIpModels) {
                if (ipModel == null) continue;
                if (!allowExpired && ipModel.isExpired()) continue;
                ipSet.add(ipModel.getIp());
            }
        }
        onQueried(host);
        return ipSet == null || ipSet.isEmpty() ? null : ipSet.toArray(new String[ipSet.size()]);
    }
}

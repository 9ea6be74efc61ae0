/*
 * Holds a test set of strategies per host, built from an HttpDnsResponse. mockUpdate replaces both
 * maps, queryStrategyList hands out a copy of a host's list, and getSafeAisles returns the stored
 * value for a host.
 */
package anet.channel.plugin;

import anet.channel.strategy.IConnStrategy;
import anet.channel.strategy.IPConnStrategy;
import anet.channel.strategy.StrategyResultParser;
import anet.channel.util.ALog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MockStrategyPlugin extends BasePlugin {

    private final Map<String, List<IConnStrategy>> mockStrategyMap = new ConcurrentHashMap<String, List<IConnStrategy>>();
    private final Map<String, String> mockSafeAislesMap = new ConcurrentHashMap<String, String>();

    /**
     * Both maps are cleared first, so each update replaces the whole previous set; if building
     * fails partway, hosts already processed stay and the rest are absent.
     */
    public void mockUpdate(StrategyResultParser.HttpDnsResponse mockDnsResponse) {
        try {
            mockStrategyMap.clear();
            mockSafeAislesMap.clear();
            StrategyResultParser.DnsInfo[] dnsInfos = mockDnsResponse.dnsInfo;
            for (int i = 0; i < dnsInfos.length; i++) {
                List<IConnStrategy> rawStrategies = new ArrayList<IConnStrategy>();
                StrategyResultParser.DnsInfo di = dnsInfos[i];
                // Every ip is paired with every aisles entry, so 2 ips and 3 aisles give up to 6
                // strategies, fewer where the factory returns null.
                for (int m = 0; m < di.ips.length; m++) {
                    for (int n = 0; n < di.aisleses.length; n++) {
                        IPConnStrategy strategy = IPConnStrategy.Factory.createIpStrategy(di.ips[m], di.aisleses[n]);
                        if (strategy != null) {
                            rawStrategies.add(strategy);
                        }
                    }
                }
                mockStrategyMap.put(di.host, rawStrategies);
                // ConcurrentHashMap rejects null values, so a null safeAisles throws here and ends
                // the update.
                mockSafeAislesMap.put(di.host, di.safeAisles);
            }
        } catch (Throwable th) {
            ALog.e("mock update failed.", null, th);
        }
    }

    public List<IConnStrategy> queryStrategyList(String host) {
        List<IConnStrategy> list = mockStrategyMap.get(host);
        // A fresh copy lets callers change the list without touching the stored one; an unknown
        // host gets an immutable empty list.
        List<IConnStrategy> ret = list == null ? Collections.<IConnStrategy>emptyList() : new ArrayList<IConnStrategy>(list);
        if (ALog.isPrintLog(1)) {
            ALog.d("query mock strategy", null, "ret", ret);
        }
        return ret;
    }

    public String getSafeAisles(String host) {
        return mockSafeAislesMap.get(host);
    }
}

/*
 * Base class for the DNS services: each setter hands its value to a static registry (DnsLog,
 * DnsFacade, GrayConfig, HttpClientProvider), and cache work goes through the single DnsCache from
 * DnsCacheHolder. Subclasses read allowExpired when they filter entries, call onQueried after a
 * lookup and call loadCache to seed their own maps.
 */
package app.dns;

import com.android.dns.rpc.QueryType;

import dns.DnsFacade;
import gray.GrayConfig;
import gray.GrayProvider;
import log.DnsLog;
import log.LogProvider;
import net.dns2.DnsIpModel;
import http.HttpClientProvider;
import network.NetworkListener;

import java.util.List;
import java.util.Map;

public abstract class BaseDnsService implements DnsService {
    /**
     * Read by DefaultDnsService when it drops expired IP entries; it starts false, so expired
     * entries are skipped until setAllowExpired(true).
     */
    protected boolean allowExpired;
    protected boolean enabled;

    @Override
    public void clearCache() {
        // Only the shared cache is refreshed here, so a subclass that keeps its own copy must also
        // clear it, as DefaultDnsService does.
        DnsCacheHolder.getCache().refreshAll();
    }

    protected void onQueried(String host) {
        DnsCacheHolder.getCache().prefetchHost(host);
    }

    /**
     * Returns the shared cache's host map as it stands; DefaultDnsService copies its entries into
     * its own map at construction.
     */
    protected Map<String, Map<QueryType, List<DnsIpModel>>> loadCache() {
        return DnsCacheHolder.getCache().getCache();
    }

    @Override
    public void setDebug(boolean debug) {
        DnsLog.setDebug(debug);
    }

    @Override
    public void setNetworkListener(NetworkListener listener) {
        DnsFacade.registerListener(listener);
    }

    @Override
    public void setAllowExpired(boolean allowExpired) {
        this.allowExpired = allowExpired;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setIpStateListener(GrayProvider provider) {
        GrayConfig.setProvider(provider);
    }

    @Override
    public void setHostMonitor(httpclient.HttpClientProvider monitor) {
        HttpClientProvider.setMonitor(monitor);
    }

    @Override
    public void addLogger(LogProvider logger) {
        DnsLog.addLogger(logger);
    }

    @Override
    public void removeLogger(LogProvider logger) {
        DnsLog.removeLogger(logger);
    }

    public boolean isAllowExpired() {
        return allowExpired;
    }
}

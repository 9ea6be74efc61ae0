/*
 * Wraps one shared DNS resolution service for the app. The first getInstance call initializes the
 * service manager with a context and configures the service with logging, an expired-IP policy
 * taken from a gray switch, and network, IP-state and host-monitor listeners. The three lookup
 * methods then hand host resolution to that service.
 */
package com.alibaba.alimei.restfulapi.dns;

import android.content.Context;

import com.alibaba.alimei.restfulapi.tracker.DnsTrackerImpl;
import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils;
import com.android.dns.rpc.QueryType;

import app.dns.DnsService;
import app.dns.DnsServiceManager;

import java.util.List;
import java.util.Map;

public class DnsHelper {

    private volatile static DnsHelper sInstance;
    private DnsService mDnsService;

    private DnsHelper(Context context) {
        DnsServiceManager.init(context);
        mDnsService = DnsServiceManager.getInstance(context);
        mDnsService.setDebug(true);
        mDnsService.addLogger(new DnsLogImpl());
        mDnsService.setEnabled(true);
        mDnsService.setAllowExpired(ARFGrayUtils.canUseExpireIps());
        mDnsService.setNetworkListener(new DnsTrackerImpl());
        mDnsService.setIpStateListener(new DnsGrayImpl());
        mDnsService.setHostMonitor(new DnsHttpClientImpl());
    }

    /**
     * Double-checked locking on the volatile field builds the helper once; the context is used
     * only on that first call, and contexts passed later are ignored.
     */
    public static DnsHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DnsHelper.class) {
                if (sInstance == null) {
                    sInstance = new DnsHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null instead of resolving when no service is held; the other two lookups follow the
     * same rule.
     */
    public String getIpByHostAsync(String host) {
        if (mDnsService != null) {
            return mDnsService.resolveFirst(host);
        }
        return null;
    }

    public Map<QueryType, List<String>> getIpMapByHostAsync(String host) {
        if (mDnsService != null) {
            return mDnsService.resolveAll(host);
        }
        return null;
    }

    public String[] getIpsByHostAsync(String host) {
        if (mDnsService != null) {
            return mDnsService.resolveIps(host);
        }
        return null;
    }

}

package net.dns2;

import com.android.dns.rpc.DnsServerType;
import com.android.dns.rpc.QueryType;

/**
 * One resolved address of a host: the server that gave it and how long it stays valid.
 */
public class DnsIpModel {
    public String host;
    public String ip;
    public QueryType queryType;
    public DnsServerType serverType;
    /**
     * Time (System.currentTimeMillis) after which the address is expired.
     */
    public long expireAt;

    public DnsIpModel(String host, String ip, QueryType queryType, DnsServerType serverType, long ttlSeconds) {
        this.host = host;
        this.ip = ip;
        this.queryType = queryType;
        this.serverType = serverType;
        this.expireAt = System.currentTimeMillis() + ttlSeconds * 1000L;
    }

    public String getIp() {
        return ip;
    }

    public DnsServerType getServerType() {
        return serverType;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expireAt;
    }

    @Override
    public String toString() {
        return "[DnsIpModel: host=" + host + ", ip=" + ip + ", queryType=" + queryType + ", serverType=" + serverType
                + ", expireAt=" + expireAt + "]";
    }
}

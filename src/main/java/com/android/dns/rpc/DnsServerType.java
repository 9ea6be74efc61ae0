package com.android.dns.rpc;

/**
 * The DNS servers that answered a lookup. Addresses are preferred by their server's order, lowest
 * first.
 */
public enum DnsServerType {
    ALIDNS("alidns", 0);

    private final String type;
    private final int order;

    DnsServerType(String type, int order) {
        this.type = type;
        this.order = order;
    }

    public String getType() {
        return type;
    }

    public int getOrder() {
        return order;
    }
}

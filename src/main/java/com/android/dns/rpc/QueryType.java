package com.android.dns.rpc;

/**
 * The DNS record types that the resolver asks for: A (IPv4), AAAA (IPv6) and NS.
 */
public enum QueryType {
    A(1),
    AAAA(28),
    NS(2);

    private final int code;

    QueryType(int code) {
        this.code = code;
    }

    /**
     * The type number of this record type on the wire.
     */
    public int getCode() {
        return code;
    }
}

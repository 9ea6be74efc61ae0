/*
 * Stand-in for the HTTP-DNS SDK's HttpDnsArgs (com.zenrelin.httpdns, a vendor SDK with no public
 * artifact): its debug switch, off as in a release build (nothing here turns it on).
 */
package com.zenrelin.httpdns;

public class HttpDnsArgs {

    private static volatile boolean debug;

    public static boolean enableDebug() {
        return debug;
    }
}

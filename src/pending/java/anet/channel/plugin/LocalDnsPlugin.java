/*
 * Resolves a host through the system resolver as a fallback source of connection strategies.
 * afterCall starts a background lookup when the host has no cached entry and waits up to one
 * second on a shared lock for it to finish. The background task stores an ACCS or plain HTTP
 * strategy for a resolved IPv4 address, or a NO_RESULT marker, in a concurrent map that later
 * calls reuse. Callers get a one-element list or an empty one.
 */
package anet.channel.plugin;

import android.os.AsyncTask;

import anet.channel.entity.ConnType;
import anet.channel.strategy.IPConnStrategy;
import anet.channel.strategy.RawConnStrategy;
import anet.channel.strategy.StrategyUtils;
import anet.channel.util.ALog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalDnsPlugin extends BasePlugin {
    /**
     * Pattern for a simple IPv4 address check.
     */
    static final Pattern                       SIMPLE_IP_PATTERN = Pattern.compile("^[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}");
    /**
     * Marker stored when the resolved address is not IPv4, so that host is not looked up again;
     * afterCall compares it by identity.
     */
    private static final IPConnStrategy        NO_RESULT         = IPConnStrategy.Factory.createDftAccsStrategy("");
    private final Map<String, IPConnStrategy>  localStrategyMap  = new ConcurrentHashMap<>();
    /**
     * One monitor shared by all lookups; a finished lookup wakes every waiter, and each one checks
     * its own done flag.
     */
    private final Object                       lookupLock        = new Object();

    /**
     * Look up IP with local_dns. (try at first)
     */
    public List afterCall(String host) {
        if (ALog.isPrintLog(1)) {
            ALog.d("try resolve ip with local dns", null);
        }
        List ret = Collections.EMPTY_LIST;
        try {
            // Only uncached hosts start a lookup; a cached host, including one marked NO_RESULT,
            // is answered from the map without waiting.
            if (!localStrategyMap.containsKey(host)) {
                AtomicBoolean done = new AtomicBoolean();
                startLocalDnsLookup(host, done);
                // The loop recomputes the remaining time after each wake so other lookups'
                // notifications don't extend the one-second wait; a lookup still running at the
                // deadline can fill the map for a later call.
                long deadline = System.currentTimeMillis() + 1000;
                synchronized (lookupLock) {
                    long remaining;
                    while (!done.get()
                            && (remaining = deadline - System.currentTimeMillis()) > 0) {
                        lookupLock.wait(remaining);
                    }
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and falls through to whatever is cached.
            Thread.currentThread().interrupt();
        }
        IPConnStrategy localStg = localStrategyMap.get(host);
        // NO_RESULT and a missing entry both return EMPTY_LIST, which is immutable.
        if (localStg != null && localStg != NO_RESULT) {
            ret = new ArrayList();
            ret.add(localStg);
        }
        return ret;
    }

    /**
     * Start a sub thread to look up IP.
     */
    private void startLocalDnsLookup(final String host, final AtomicBoolean done) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    InetAddress address = InetAddress.getByName(host);
                    String ip = address.getHostAddress();
                    // An IPv6 result does not match the pattern, so such a host gets NO_RESULT.
                    if (isIPAddress(ip)) {
                        if (StrategyUtils.isACCSHost(host)) {
                            localStrategyMap.put(host, IPConnStrategy.Factory.createDftAccsStrategy(ip));
                        } else {
                            // Non-ACCS hosts get a plain HTTP strategy on port 80.
                            localStrategyMap.put(host, IPConnStrategy.Factory.createIpStrategy(ip, RawConnStrategy.Factory.createDftStrategy(80, ConnType.HTTP)));
                        }
                        if (ALog.isPrintLog(1)) {
                            ALog.d("resolve ip by local dns", null, "host", host, "ip", ip);
                        }

                    } else {
                        localStrategyMap.put(host, NO_RESULT);
                    }
                } catch (Exception e) {
                    if (ALog.isPrintLog(1)) {
                        ALog.d("resolve ip by local dns failed", null, "host", host);
                    }
                } finally {
                    // wake up the caller waiting for the lookup
                    synchronized (lookupLock) {
                        done.set(true);
                        lookupLock.notifyAll();
                    }
                }
                return null;
            }
        }.execute();
    }

    public static boolean isIPAddress(String host) {
        if (host == null) {
            return false;
        }
        Matcher ipMatcher = SIMPLE_IP_PATTERN.matcher(host);
        return ipMatcher.matches();
    }
}

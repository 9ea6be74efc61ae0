/*
 * Lazily creates one process-wide DnsCache, a DnsPrefetcher, with double-checked locking on a
 * volatile field, so threads racing on the first call all receive the same instance.
 */
package app.dns;

import cache.DnsCache;
import net.zalrorix.DnsPrefetcher;

public class DnsCacheHolder {
    private static volatile DnsCache cacheImpl;

    public static DnsCache getCache() {
        if (cacheImpl == null) {
            synchronized (DnsCache.class) {
                if (cacheImpl == null) {
                    cacheImpl = new DnsPrefetcher();
                }
            }
        }

        return cacheImpl;
    }
}

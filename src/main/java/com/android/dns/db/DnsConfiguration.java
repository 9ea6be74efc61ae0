package com.android.dns.db;

import com.alibaba.alimei.orm.Configuration;

import java.util.Collections;
import java.util.List;

/**
 * The databases of the DNS cache. The resolved addresses are kept in memory (cache.DnsCacheManager)
 * for the life of the process, so no database is opened for them.
 */
public final class DnsConfiguration {

    private DnsConfiguration() {
    }

    public static List<Configuration> getDatabaseConfigs() {
        return Collections.emptyList();
    }
}

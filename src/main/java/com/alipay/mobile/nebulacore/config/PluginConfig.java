/*
 * Holds one parsed plugin entry and decides whether it applies to a given app or domain. An empty
 * or null restriction list and a list containing "*" both mean no restriction.
 */
package com.alipay.mobile.nebulacore.config;

import android.text.TextUtils;

import java.util.List;

public class PluginConfig {
    public List<String> eventList;
    public String       scope;
    public boolean      lazyInit;
    public String       bundleName;
    public String       className;
    public List<String> restrictApp;
    public List<String> restrictDomain;

    public boolean matchApp(String pkg) {
        if (restrictApp == null || restrictApp.isEmpty()) {
            return true;
        }
        if (restrictApp.contains("*") || restrictApp.contains(pkg)) {
            return true;
        }
        return false;
    }

    /**
     * A blank domain matches any config. Otherwise the first non-blank listed pattern that matches
     * decides.
     */
    public boolean matchDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return true;
        }
        if (restrictDomain == null || restrictDomain.isEmpty()) {
            return true;
        }
        if (restrictDomain.contains("*")) {
            return true;
        }

        for (String d : restrictDomain) {
            if (!TextUtils.isEmpty(d) && domainMatches(domain, d)) {
                return true;
            }
        }

        return false;
    }

    /**
     * With d ".a.com", both "x.a.com" and "a.com" match. With d "a.com", "a.com" and "x.a.com"
     * match but "xa.com" does not, because the suffix test adds the dot.
     */
    private static boolean domainMatches(String domain, String d) {
        if (d.startsWith(".")) {
            return domain.endsWith(d) || domain.equals(d.substring(1));
        }
        return domain.equals(d) || domain.endsWith("." + d);
    }

}

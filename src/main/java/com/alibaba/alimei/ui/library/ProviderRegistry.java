/*
 * Maps integer account types to handlers that supply UI config and logout behaviour. The class
 * initializer fills a static ConcurrentHashMap once, binding types 0 to 3 to one shared
 * LogoutAccountTypeHandler and type 100 to a DefaultUiConfigProvider. getProvider reads that map,
 * and both handler instances are shared by every caller.
 */
package com.alibaba.alimei.ui.library;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProviderRegistry {
    private static transient IpChange $ipChange;
    private static final AccountTypeHandler defaultProvider = new DefaultUiConfigProvider();
    private static final AccountTypeHandler fallbackProvider = new LogoutAccountTypeHandler();
    private static final Map<Integer, AccountTypeHandler> providers;

    static {
        ConcurrentHashMap<Integer, AccountTypeHandler> concurrentHashMap = new ConcurrentHashMap<>();
        providers = concurrentHashMap;
        concurrentHashMap.put(0, fallbackProvider);
        concurrentHashMap.put(2, fallbackProvider);
        concurrentHashMap.put(1, fallbackProvider);
        concurrentHashMap.put(3, fallbackProvider);
        concurrentHashMap.put(100, defaultProvider);
    }

    public static AccountTypeHandler getProvider(int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-843815802")) {
            return (AccountTypeHandler) ipChange.ipc$dispatch("-843815802", new Object[]{Integer.valueOf(i)});
        }
        Map<Integer, AccountTypeHandler> map = providers;
        // containsKey guards the lookup, so an unmapped type such as 4 or -1 gets fallbackProvider
        // instead of null.
        return map.containsKey(Integer.valueOf(i)) ? map.get(Integer.valueOf(i)) : fallbackProvider;
    }
}

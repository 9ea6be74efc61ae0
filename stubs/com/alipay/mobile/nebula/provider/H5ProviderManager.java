/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebula.provider;

import java.util.concurrent.ConcurrentHashMap;

/** Providers registered by name (usually the interface name). */
public class H5ProviderManager {
    private final ConcurrentHashMap<String, Object> providers = new ConcurrentHashMap<String, Object>();

    public void setProvider(String name, Object provider) {
        if (name == null) {
            return;
        }
        if (provider == null) {
            providers.remove(name);
        } else {
            providers.put(name, provider);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getProvider(String name) {
        return name == null ? null : (T) providers.get(name);
    }
}

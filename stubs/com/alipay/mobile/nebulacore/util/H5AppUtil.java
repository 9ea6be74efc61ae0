/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebulacore.util;

import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebulacore.Nebula;

/** Asks the app's H5AppProvider whether an id names an offline H5 app. */
public final class H5AppUtil {
    private H5AppUtil() {
    }

    public static boolean isH5AppId(String appId) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        H5AppProvider provider = Nebula.getProviderManager().getProvider(H5AppProvider.class.getName());
        return provider != null && provider.isH5App(appId);
    }
}

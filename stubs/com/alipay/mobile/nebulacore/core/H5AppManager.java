/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebulacore.core;

import android.os.Bundle;

import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebulacore.Nebula;

/** Lets the app's H5AppProvider fill the start parameters of an app page. */
public final class H5AppManager {
    private H5AppManager() {
    }

    public static void setupPage(Bundle params) {
        if (params == null) {
            return;
        }
        H5AppProvider provider = Nebula.getProviderManager().getProvider(H5AppProvider.class.getName());
        if (provider == null) {
            return;
        }
        Bundle result = provider.setupH5App(params);
        if (result != null && result != params) {
            params.putAll(result);
        }
    }
}

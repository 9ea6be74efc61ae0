/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebulacore;

import android.content.Context;
import android.content.Intent;

import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Context;
import com.alipay.mobile.h5container.api.H5Listener;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Service;
import com.alipay.mobile.nebula.provider.H5ProviderManager;
import com.alipay.mobile.nebulacore.ui.H5PageImpl;
import com.alipay.mobile.nebulacore.ui.H5StandInActivity;

/** Entry of the container: the provider registry and the page service. */
public final class Nebula {
    private static final H5ProviderManager PROVIDERS = new H5ProviderManager();
    private static final H5Service SERVICE = new H5Service() {
        @Override
        public H5Page startPage(H5Context h5Context, H5Bundle bundle) {
            H5PageImpl page = new H5PageImpl(bundle);
            for (H5Listener l : bundle.getListeners()) {
                l.onSessionCreated(page.getSession());
                l.onPageCreated(page);
            }
            Context context = h5Context == null ? null : h5Context.getContext();
            if (context != null) {
                Intent intent = new Intent(context, H5StandInActivity.class);
                intent.putExtra(H5StandInActivity.EXTRA_PAGE_ID, page.getId());
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            return page;
        }
    };

    private Nebula() {
    }

    public static H5ProviderManager getProviderManager() {
        return PROVIDERS;
    }

    public static H5Service getService() {
        return SERVICE;
    }
}

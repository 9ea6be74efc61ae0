/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebula.provider;

/** Hosts and versions of the running environment. */
public interface H5EnvProvider {
    String getTestHost();

    String getRpcUrl();

    String getPreHost();

    String getProductVersion();

    String getOnlineHost();

    String getLanguage();
}

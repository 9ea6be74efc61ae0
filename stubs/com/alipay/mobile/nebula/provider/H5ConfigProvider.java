/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebula.provider;

/** Container switches and domain rules given by the app. */
public interface H5ConfigProvider {
    boolean isAliDomains(String url);

    String getConfig(String name);

    boolean permitLocation(String url);
}

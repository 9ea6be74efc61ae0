/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebula.provider;

/** Builds the user agent of the web view from the default one. */
public interface H5UaProvider {
    String getUa(String defaultUa);
}

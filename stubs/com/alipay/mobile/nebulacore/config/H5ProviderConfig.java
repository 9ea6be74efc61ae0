/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebulacore.config;

/** One external provider entry: the bundle and class that implement a provider. */
public class H5ProviderConfig {
    public String bundleName;
    public String className;
}

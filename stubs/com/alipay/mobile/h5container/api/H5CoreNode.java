/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.h5container.api;

/** A node of the container (session or page) that owns plugins. */
public interface H5CoreNode {
    H5PluginManager getPluginManager();
}

/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.h5container.api;

/** Starts H5 pages. */
public interface H5Service {
    H5Page startPage(H5Context context, H5Bundle bundle);
}

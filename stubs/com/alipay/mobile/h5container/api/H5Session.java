/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.h5container.api;

/** A group of pages of one H5 app. */
public interface H5Session extends H5CoreNode {
    String getId();
}

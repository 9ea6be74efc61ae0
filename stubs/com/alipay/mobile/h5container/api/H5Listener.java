/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.h5container.api;

/** Told when sessions and pages of a started bundle come and go. */
public interface H5Listener {
    void onSessionCreated(H5Session session);

    void onSessionDestroyed(H5Session session);

    void onPageCreated(H5Page page);

    void onPageDestroyed(H5Page page);
}

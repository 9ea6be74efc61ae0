/*
 * Stand-in for the Security Guard SDK (a vendor SDK with no public artifact): its static data
 * store, the app keys that the real SDK reads from its encrypted security image.
 */
package com.alibaba.wireless.security.open.staticdatastore;

import com.alibaba.wireless.security.open.SecException;

public interface IStaticDataStoreComponent {
    String getExtraData(String key, String authCode) throws SecException;
}

/*
 * Stand-in for the older Security Guard SDK (a vendor SDK with no public artifact): its
 * key-value store.
 */
package com.taobao.wireless.security.sdk.dynamicdatastore;

public interface IDynamicDataStoreComponent {
    String getString(String key);
}

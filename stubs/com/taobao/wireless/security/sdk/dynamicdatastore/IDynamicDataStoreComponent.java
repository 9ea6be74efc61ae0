/*
 * Stand-in for the older Security Guard SDK (a vendor SDK with no public artifact): its
 * key-value store. The "DDp" members are the SDK's second (device-bound) store of the same kind.
 */
package com.taobao.wireless.security.sdk.dynamicdatastore;

public interface IDynamicDataStoreComponent {
    String getString(String key);

    int putStringDDp(String key, String value);

    String getStringDDp(String key);

    void removeString(String key);

    void removeStringDDp(String key);
}

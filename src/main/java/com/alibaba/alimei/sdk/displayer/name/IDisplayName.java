/*
 * Declares a display-name service keyed by email address, with a local contact cache that callers
 * fill and clear, synchronous cache reads, listener-based lookups and a release step.
 */
package com.alibaba.alimei.sdk.displayer.name;

public interface IDisplayName {
    void addToLocalContactCache(String email, String name);

    String getCacheName(String email, boolean translate);

    String getCacheServerName(String email);

    void getOnlyServerEnname(String email, DisplayNameListener listener);

    void getTranslateName(String email, boolean translate, DisplayNameListener listener);

    void release();

    void removeFromLocalContactCache(String email);
}

package com.alibaba.alimei.contact.displayer;

/**
 * The display-name cache of an account: local names, server names and translated names of mail
 * addresses (DisplayNameCache, or EmptyDisplayNameCache when no account is set).
 */
public interface IDisplayNameCache {

    void obtainTranslateName(String email, boolean isSecondaryUser, DisplayNameListener listener);

    void release();

    String getCacheName(String email);

    String getCacheServerName(String email);

    void getOnlyServerEnname(String account, DisplayNameListener listener);

    void getTranslateName(String account, boolean isSecondaryUser, DisplayNameListener listener);

    void addToLocalContactCache(String account, String name);

    void removeFromLocalContactCache(String account);
}

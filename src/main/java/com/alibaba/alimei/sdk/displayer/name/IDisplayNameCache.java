package com.alibaba.alimei.sdk.displayer.name;

public interface IDisplayNameCache {

    /**
     * 异步回调获取展示名称
     * @param email 邮件地址
     * @param isSecondaryUser 是否为副账户
     * @param listener 回调
     */
    void obtainTranslateName(String email, boolean isSecondaryUser, DisplayNameListener listener);

    /**
     * 释放资源
     */
    void release();

    /**
     * 从缓存获取展示名称
     *
     * @param email 邮箱
     * @return 展示名称
     */
    String getCacheName(String email);
    /**
     * DisplayNameCacheV2 leaves the methods below empty, and its getCacheServerName always returns
     * null.
     */
    String getCacheServerName(String email);
    void getOnlyServerEnname(String account, DisplayNameListener listener);
    void getTranslateName(String account, boolean isSecondaryUser, DisplayNameListener listener);
    void addToLocalContactCache(String account, String name);
    void removeFromLocalContactCache(String account);

}

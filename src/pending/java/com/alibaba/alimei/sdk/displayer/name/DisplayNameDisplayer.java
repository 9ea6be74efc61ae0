/*
 * Hands out one IDisplayNameCache per account from a static map keyed by account name. getInstance
 * uses the current account, falls back to the default account, and returns null when both are
 * empty. The first call for an account creates and stores a DisplayNameCache, and later calls
 * return that stored instance.
 */
package com.alibaba.alimei.sdk.displayer.name;

import android.text.TextUtils;

import java.util.HashMap;

import app.account4.MailFacade;

/**
 * 邮件User展示
 */
public class DisplayNameDisplayer {

    private static HashMap<String, IDisplayNameCache> sLoaderMap = new HashMap<String, IDisplayNameCache>();

    public static IDisplayNameCache getInstance() {
        if(sLoaderMap == null) {
            sLoaderMap = new HashMap<String, IDisplayNameCache>();
        }
        String accountName = MailFacade.getAccountApi().getCurrentAccountName();
        if(TextUtils.isEmpty(accountName)){
            accountName = MailFacade.getAccountApi().getDefaultAccountName();
        }
        if(TextUtils.isEmpty(accountName)) {
            return null;
        }

        IDisplayNameCache loader = null;
        try{
            if(!TextUtils.isEmpty(accountName)){
                if(sLoaderMap.containsKey(accountName) && sLoaderMap.get(accountName)!=null)
                    loader = sLoaderMap.get(accountName);
            }
        }catch (Throwable t){
        }
        // A missing entry and a null entry both lead to a new cache being created and stored.
        if(loader == null){
            loader = new DisplayNameCache(accountName);
            sLoaderMap.put(accountName, loader);
        }
        return loader;
    }

    /**
     * 释放内存
     * @param accountName 账户名字
     */
    public static void release(String accountName) {
        if(TextUtils.isEmpty(accountName)) {
            return;
        }

        // Only drops the map entry; the cache's own release() is not called here. The next
        // getInstance call for this account builds a new cache.
        sLoaderMap.remove(accountName);
    }
}

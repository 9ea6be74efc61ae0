/*
 * Provides a display-name cache that keeps nothing. The constructor ignores its account name, and
 * release and the add and remove methods do nothing. Both name lookups return null, and the three
 * methods that take a listener never call it.
 */
package com.alibaba.alimei.adpater.display;

import com.alibaba.alimei.sdk.displayer.name.DisplayNameListener;
import com.alibaba.alimei.sdk.displayer.name.IDisplayNameCache;

public class CommonDisplayNameCache implements IDisplayNameCache{


    public CommonDisplayNameCache(String accountName) {

    }

    @Override
    public void release() {

    }

    @Override
    public String getCacheName(String name){
        return null;
    }

    @Override
    public String getCacheServerName(String name){
        return null;
    }

    @Override
    public void addToLocalContactCache(String address, String enName){

    }

    @Override
    public void removeFromLocalContactCache(String address){

    }

    @Override
    public void getOnlyServerEnname(String address, DisplayNameListener listener){

    }

    @Override
    public void getTranslateName(String name, boolean isFirstObatin, DisplayNameListener listener){
    }

    @Override
    public void obtainTranslateName(String name, boolean isFirstObatin, DisplayNameListener listener){

    }
}

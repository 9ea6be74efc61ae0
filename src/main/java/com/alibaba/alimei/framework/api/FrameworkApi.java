/*
 * Static helpers for framework API classes: subclasses reach the singleton ApiFactory through
 * getApiFactory, and callers register or unregister an AccountChangeListener for a DataGroupModel
 * subclass, which is forwarded to the FrameworkDatasourceCenter singleton.
 */
package com.alibaba.alimei.framework.api;

import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;

import app.account.api.AccountChangeListener;

public abstract class FrameworkApi {

    protected static ApiFactory getApiFactory() {
        return ApiFactory.getInstance();
    }

    /**
     * register internal data change notify
     * */
    public static void registerContentObserver(Class<? extends DataGroupModel> clazz, AccountChangeListener listener){

        FrameworkDatasourceCenter.getInstance().registerContentObserver(clazz, listener);
    }

    /**
     * unregister internal data change notify
     * */
    public static void unregisterContentObserver(Class<? extends DataGroupModel> clazz, AccountChangeListener listener){
        // Pass the same class and listener used at registration.
        FrameworkDatasourceCenter.getInstance().unregisterContentObserver(clazz, listener);
    }

}

/*
 * Gives the space module one access point to the framework's data layer. Datasources come from
 * FrameworkDatasourceCenter, and file changes are posted there under FileGroupModel, so observers
 * registered for that class receive them.
 */
package com.alibaba.alimei.space.datasource;

import com.alibaba.alimei.framework.account.datasource.AccountDatasource;
import com.alibaba.alimei.framework.AlimeiContentObserver;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.space.datasource.impl.SpaceDatasourceImpl;
import com.alibaba.alimei.space.model.FileGroupModel;

public class SpaceDatasourceCenter {

    private static volatile SpaceDatasourceCenter instance;

    /**
     * Uses double-checked locking; the volatile field keeps other threads from seeing a partly
     * built instance.
     */
    public static SpaceDatasourceCenter getInstance() {
        if (instance == null) {
            synchronized (SpaceDatasourceCenter.class) {
                if (instance == null) {
                    instance = new SpaceDatasourceCenter();
                }
            }
        }
        return instance;
    }

    public static AccountDatasource getAccountDatasource() {
        return FrameworkDatasourceCenter.getAccountDatasource();
    }

    public static SpaceDatasource getSpaceDatasource() {
        // The datasource is looked up by implementation class on each call rather than cached
        // here.
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(SpaceDatasourceImpl.class);
    }

    public void notifyFileChanged(FileGroupModel fileGroupModel) {
        FrameworkDatasourceCenter.getInstance().postContentChanged(FileGroupModel.class, fileGroupModel);
    }

    public void registerContentObserver(Class<? extends DataGroupModel> cls, AlimeiContentObserver observer) {
        // Unregistering needs the same class and observer pair that was used here.
        FrameworkDatasourceCenter.getInstance().registerContentObserver(cls, observer);
    }

    public void unregisterContentObserver(Class<? extends DataGroupModel> cls, AlimeiContentObserver observer) {
        FrameworkDatasourceCenter.getInstance().unregisterContentObserver(cls, observer);
    }
}

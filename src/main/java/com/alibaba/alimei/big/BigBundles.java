/*
 * Supplies this module's database configuration and account listener to the account framework
 * through AccountConfigSource, as a single eagerly built instance. The configuration list holds
 * exactly one entry, BigConfigure's configuration. On login the listener starts a background sync
 * of the user's spaces for that account, while logout and removal do nothing.
 */
package com.alibaba.alimei.big;

import com.alibaba.alimei.big.db.BigConfigure;
import app.account.api.AccountConfigSource;
import com.alibaba.alimei.framework.account.AccountListener;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * Big模块的Bundle类, 提供数据库配置和账号监听
 *
 */
public class BigBundles extends AccountConfigSource {

    /**
     * Built when the class loads, so the configuration list and listener exist before getInstance
     * is first called.
     */
    private static BigBundles sInstance = new BigBundles();

    private final AccountListener mAccountListener;

    public static BigBundles getInstance() {
        return sInstance;
    }

    /**
     * 初始化注入数据库配置
     */
    private final ArrayList<Configuration> mConfigurations = new ArrayList<Configuration>(1);

    private BigBundles() {
        // The same list object is handed out by getConfigurations, so any change a caller makes to
        // it is seen by every later caller.
        mConfigurations.add(BigConfigure.sConfiguration);

        mAccountListener = new AccountListener() {
            @Override
            public void onAccountLogin(UserAccountModel userAccountModel) {
                // The sync runs for the account that just logged in, named by the model, not for
                // the default account.
                AlimeiBig.getSpaceApi(userAccountModel.accountName).startSyncUserSpacesBackground();
            }

            @Override
            public void onAccountLogout(UserAccountModel userAccountModel) {

            }

            @Override
            public void onAccountRemoved(UserAccountModel userAccountModel) {

            }
        };
    }

    @Override
    public AccountListener getAccountListener() {
        return mAccountListener;
    }

    @Override
    public List<Configuration> getConfigurations() {
        return mConfigurations;
    }

}

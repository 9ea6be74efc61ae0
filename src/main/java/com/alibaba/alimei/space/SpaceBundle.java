/*
 * Plugs the space module into the account framework as an AccountConfigSource. It supplies the
 * module's database configurations and an account listener. That listener logs the space
 * datasource out when the default account logs out or is removed, and ignores login and account
 * changes.
 */
package com.alibaba.alimei.space;

import com.alibaba.alimei.framework.account.AccountListener;
import app.account.api.AccountConfigSource;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.Configuration;
import com.alibaba.alimei.space.datasource.SpaceDatasourceCenter;
import com.alibaba.alimei.space.db.SpaceConfiguare;

import java.util.ArrayList;
import java.util.List;

public class SpaceBundle extends AccountConfigSource {

  /**
   * volatile is needed for the double-checked locking in getInstance, so that no thread sees a
   * half-built instance.
   */
  private volatile static SpaceBundle instance;

  /**
   * The first check avoids locking once the instance exists; the second, made under the class
   * lock, stops two threads that both saw null from each creating an instance.
   */
  public static SpaceBundle getInstance() {
    if (instance == null) {
      synchronized (SpaceBundle.class) {
        if (instance == null) {
          instance = new SpaceBundle();
        }
      }
    }
    return instance;
  }

    private SpaceBundle() {}

  @Override
  public List<Configuration> getConfigurations() {
    // The initial capacity of 1 is only a hint; addAll grows the list to fit however many configs
    // SpaceConfiguare returns.
    List<Configuration> list = new ArrayList<Configuration>(1);
    list.addAll(SpaceConfiguare.getDatabaseConfigs());
    return list;
  }

  @Override
  public AccountListener getAccountListener() {
    return mAccountListener;
  }

  private final AccountListener mAccountListener = new AccountListener() {
    @Override
    public void onAccountLogout(UserAccountModel userAccountModel) {
      // Only the default account triggers a datasource logout, and a null model is ignored; other
      // accounts leave space data untouched.
      if (userAccountModel != null && userAccountModel.isDefaultAccount) {
        SpaceDatasourceCenter.getSpaceDatasource().logout(userAccountModel.getId());
      }
    }

    @Override
    public void onAccountLogin(UserAccountModel userAccountModel) {
    }

    @Override
    public void onAccountChange(UserAccountModel userAccountModel) {
    }

    @Override
    public void onAccountRemoved(UserAccountModel userAccountModel) {
      // Removal is handled the same as logout, keyed by the account id.
      if (userAccountModel != null && userAccountModel.isDefaultAccount) {
        SpaceDatasourceCenter.getSpaceDatasource().logout(userAccountModel.getId());
      }
    }
  };
}

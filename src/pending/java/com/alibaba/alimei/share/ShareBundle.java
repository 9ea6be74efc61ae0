/*
 * Singleton account bundle that contributes the share module's database configurations and
 * registers no account listener. The configurations are gathered once when the single instance is
 * created.
 */
package com.alibaba.alimei.share;

import com.alibaba.alimei.framework.AccountBundle;
import com.alibaba.alimei.framework.account.AccountListener;
import com.alibaba.alimei.orm.Configuration;
import com.alibaba.alimei.share.db.ShareConfigure;

import java.util.ArrayList;
import java.util.List;

public class ShareBundle
  extends AccountBundle
{
  /**
   * Created eagerly, so ShareConfigure.getDatabaseConfigs runs when this class is first loaded.
   */
  private static final ShareBundle sInstance = new ShareBundle();
  private final ArrayList<Configuration> mConfigurations = new ArrayList<Configuration>(1);
  
  private ShareBundle()
  {
    // Copies the configs into this bundle's own list. The list grows if more than one is returned.
    this.mConfigurations.addAll(ShareConfigure.getDatabaseConfigs());
  }
  
  public static ShareBundle getInstance()
  {
    return sInstance;
  }
  
  @Override
  public AccountListener getAccountListener()
  {
    // Returns null, so this bundle supplies no listener for account events.
    return null;
  }
  
  @Override
  public List<Configuration> getDBConfiguration()
  {
    // Returns the internal list itself, so changes made by callers alter this bundle's
    // configuration.
    return this.mConfigurations;
  }
}

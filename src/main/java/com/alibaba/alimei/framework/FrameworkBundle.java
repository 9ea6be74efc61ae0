/*
 * Abstract plug-in unit that supplies database configurations and an optional account listener to
 * the framework.
 */
package com.alibaba.alimei.framework;

import com.alibaba.alimei.framework.account.AccountListener;
import com.alibaba.alimei.orm.Configuration;

import java.util.List;

public abstract class FrameworkBundle {
    public abstract List<Configuration> getDBConfiguration();
    public abstract AccountListener getAccountListener();
}

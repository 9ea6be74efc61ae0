/*
 * Stand-in for a missing type of the barrier (hurdle) performance monitor, a vendor SDK with no
 * public artifact whose other classes are in the tree:
 * the configuration that BarrierManager.init() loads (log tag, properties, disabled barriers).
 */
package com.taobao.barrier.ext;

import java.util.Properties;

public interface IBarrierConfig {

    String getTag();

    Properties getProperties();

    String[] getDisabledBarrierNames();
}

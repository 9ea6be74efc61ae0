/*
 * Stand-in for a missing type of the barrier (hurdle) performance monitor, a vendor SDK with no
 * public artifact whose other classes are in the tree:
 * takes extra task lifecycle drivers besides those of the barriers (DriversCordinator is one).
 */
package com.taobao.barrier.core;

import com.taobao.barrier.core.driver.ITaskLifecycleDriver;

public interface IExtTaskLifecycleDriverMgr {

    void registerExtraLifecycleDriver(ITaskLifecycleDriver driver);

    void unregisterExtraLifecycleDriver(ITaskLifecycleDriver driver);
}

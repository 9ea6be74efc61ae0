/*
 * Stand-in for a missing type of the barrier (hurdle) performance monitor, a vendor SDK with no
 * public artifact whose other classes are in the tree:
 * ticked by DriversCordinator on a timer or on touches.
 */
package com.taobao.barrier.core.driver;

public interface IPeriodDriver extends IBarrierDriver {

    void issue();
}

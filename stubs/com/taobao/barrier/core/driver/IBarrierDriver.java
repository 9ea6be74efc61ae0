/*
 * Stand-in for a missing type of the barrier (hurdle) performance monitor, a vendor SDK with no
 * public artifact whose other classes are in the tree:
 * what a barrier hands DriversCordinator to be driven (an IPeriodDriver or an ITaskLifecycleDriver).
 */
package com.taobao.barrier.core.driver;

public interface IBarrierDriver {
}

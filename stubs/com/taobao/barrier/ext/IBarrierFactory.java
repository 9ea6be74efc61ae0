/*
 * Stand-in for a missing type of the barrier (hurdle) performance monitor, a vendor SDK with no
 * public artifact whose other classes are in the tree:
 * lists the barrier classes that BarrierManager.init() registers.
 */
package com.taobao.barrier.ext;

import com.taobao.barrier.core.AbstractBarrier;

import java.util.List;

public interface IBarrierFactory {

    List<Class<? extends AbstractBarrier>> getBarriers();
}

/*
 * Stand-in for a missing type of the barrier (hurdle) performance monitor, a vendor SDK with no
 * public artifact whose other classes are in the tree:
 * told of the application's start and of its activity task being created, started, stopped and
 * destroyed (TaskLifecycleConvertor turns activity callbacks into these).
 */
package com.taobao.barrier.core.driver;

public interface ITaskLifecycleDriver extends IBarrierDriver {

    void onApplicationCreate();

    void onActivityTaskCreate();

    void onActivityTaskStart();

    void onActivityTaskStop();

    void onActivityTaskDestroy();
}

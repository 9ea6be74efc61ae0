/*
 * Declares a way to run a Runnable after a delay and return its Future.
 */
package com.alibaba.alimei.sdk.threadpool;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public interface ScheduledThread {

    Future<?> schedule(Runnable runnable, long delay, TimeUnit timeUnit);

}

/*
 * Holds a process-wide debug switch that is off by default. It is volatile, so a change made on
 * one thread is seen by readers on others, and each change is logged as a warning.
 */
package com.taobao.barrier.util;

import android.util.Log;

import com.taobao.barrier.core.BarrierManager;

public class HurdleDebug {
  private static volatile boolean sDebuggable;

  static {
    sDebuggable = false;
  }

  public static void setHurdleDebuggable(boolean debug) {
    Log.w(BarrierManager.TAG, String.format("[caution] hurdle debuggable = %s", debug));
    sDebuggable = debug;
  }

  public static boolean isDebuggable() {
    return sDebuggable;
  }
}

/*
 * Releases a Dexposed method hook and ignores null; a failure is logged with the hooked method's
 * name, or UNKNOWN, instead of being rethrown.
 */
package com.taobao.barrier.util;

import android.util.Log;

import com.taobao.android.dexposed.XC_MethodHook;
import com.taobao.barrier.core.BarrierManager;

import java.lang.reflect.Member;

public class HookUtil {
  public static void unhook(XC_MethodHook.Unhook hook) {
    if (hook != null) {
      try {
        hook.unhook();
      } catch (Throwable e) {
        Member method = hook.getHookedMethod();
        Log.e(BarrierManager.TAG,
            String.format("failed to unhook %s", method != null ? method.getName() : "UNKNOWN"),
            e);
      }
    }
  }
}

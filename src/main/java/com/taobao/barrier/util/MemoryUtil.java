/*
 * Static helpers that read memory figures from /proc/meminfo, the Java runtime, the native heap
 * and ActivityManager's per-process info. getMemInfo is the common source for total and free
 * system memory in megabytes, where free counts MemFree, Buffers and Cached together. The heap
 * helpers return kilobytes by shifting byte counts right by 10. Array order differs between
 * methods, so callers must follow each method's own layout.
 */
package com.taobao.barrier.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Debug;

import java.lang.reflect.Method;

public class MemoryUtil {
  public static String getFreeAndTotalMem() {
    long[] memDetail = getMemInfo();

    // Reads /proc/meminfo once and prints free/total; {2000,300,50,650} gives "1000M/2000M".
    return Long.toString(memDetail[1] + memDetail[2] + memDetail[3]) + "M" + "/" + Long.toString(memDetail[0]) + "M";
  }

  public static long getFreeMem() {
    long[] memDetail = getMemInfo();

    return memDetail[1] + memDetail[2] + memDetail[3];
  }

  public static long[] getHeapDalvik() {
    long[] mem = new long[2];
    // Returns [total, used] in KB, the reverse of getVM's order; 8388608 bytes shift to 8192.
    mem[0] = Runtime.getRuntime().totalMemory() >> 10;
    mem[1] = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) >> 10;
    return mem;
  }

  public static long[] getHeapNative() {
    long[] mem = new long[2];
    // Returns [heap size, allocated] in KB.
    mem[0] = Debug.getNativeHeapSize() >> 10;
    mem[1] = Debug.getNativeHeapAllocatedSize() >> 10;

    return mem;
  }

  /**
   * 获取系统剩余内存信息，包括total、free、buffers和cached,单位为M
   */
  public static long[] getMemInfo() {
    // 如果底层调用失败，则返回是{0,0,0,0}
    long[] mem = {0, 0, 0, 0};
    // 利用反射来调用android.os.Process.readProcLines(String file, String[] tail, long[] outSizes)方法
    try {
      Class<?> cl = Class.forName("android.os.Process");
      Class[] c = {String.class, String[].class, long[].class};
      Method m = cl.getMethod("readProcLines", c);
      // The keys are matched in this order, which fixes the index layout of the result array.
      String[] fileName = {"MemTotal:", "MemFree:", "Buffers:", "Cached:"};
      long[] memBytes = new long[fileName.length];
      memBytes[0] = 30L;
      memBytes[1] = -30L;
      Object[] arglist = {new String("/proc/meminfo"), fileName, memBytes};
      if (m != null) {
        m.invoke(null, arglist);

        for (int i = 0; i < memBytes.length; i++) {
          // /proc/meminfo reports kB, so dividing by 1024 yields MB and integer division drops the
          // rest; 2049000 kB gives 2000.
          mem[i] = memBytes[i] / 1024;
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return mem;
  }

  /**
   * 获取系统进程proPid的PSS信息,返回一个数组,第一个数是NativePss，第二个数是DalvikPss ,第三个数是TotalPss
   */
  public static long[] getPSS(Application application, int propId) {
    long[] mem = new long[3];

    // A negative pid returns all zeros without querying ActivityManager; the PSS values are in kB.
    if (propId >= 0) {
      ActivityManager activityMgr = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);

      int[] proPid = {propId};
      android.os.Debug.MemoryInfo[] memInfo = activityMgr.getProcessMemoryInfo(proPid);
      mem[0] = memInfo[0].nativePss;
      mem[1] = memInfo[0].dalvikPss;
      mem[2] = memInfo[0].getTotalPss();
    } else {
      mem[0] = 0;
      mem[1] = 0;
      mem[2] = 0;
    }
    return mem;
  }

  /**
   * 获取系统进程proPid的PrivateDirty信息,返回一个数组,第一个数是NativePrivateDirty，第二个数是DalvikPrivateDirty ,第三个数是TotalPrivateDirty
   */
  public static long[] getPrivDirty(Application application, int propId) {
    long[] mem = new long[3];

    // Queries ActivityManager for whatever pid is given and reads only that pid's single entry;
    // the values are in kB.
    ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
    int[] proPid = {propId};
    android.os.Debug.MemoryInfo[] memInfoData = am.getProcessMemoryInfo(proPid);
    mem[0] = memInfoData[0].nativePrivateDirty;
    mem[1] = memInfoData[0].dalvikPrivateDirty;
    mem[2] = memInfoData[0].getTotalPrivateDirty();

    return mem;
  }

  public static long getTotalMem() {
    long[] memDetail = getMemInfo();

    return memDetail[0];
  }

  /**
   * 获取VM已用内存、VM总内存、Native heap已分配、Native heap总大小和global alloc size，单位为kb
   */
  public static long[] getVM() {
    long[] mem = new long[5];
    mem[0] = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) >> 10;
    mem[1] = Runtime.getRuntime().totalMemory() >> 10;
    mem[2] = Debug.getNativeHeapAllocatedSize() >> 10;
    mem[3] = Debug.getNativeHeapSize() >> 10;
    mem[4] = Debug.getGlobalAllocSize() >> 10;

    return mem;
  }

  public static String trans2FreeAndTotalMem(long[] memDetail) {

    // Produces the same format as getFreeAndTotalMem from an array already returned by getMemInfo,
    // avoiding another file read.
    return Long.toString(memDetail[1] + memDetail[2] + memDetail[3]) + "M" + "/" + Long.toString(memDetail[0]) + "M";
  }
}

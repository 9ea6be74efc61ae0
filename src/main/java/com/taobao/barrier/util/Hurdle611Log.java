/*
 * Writes caret-separated debug log lines under the tag OPT-611, one method per kind of event. Each
 * record starts with a type code (FPS, IMG, ANT, OD or FZ) and the calling thread id. Every record
 * except the finalize one then carries the current activity name from AppStats, written as NULL
 * when there is none.
 */
package com.taobao.barrier.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.taobao.barrier.core.AppStats;

/**
 * OPT-611 专用的log
 */
public class Hurdle611Log {
  public static final String OPT_611 = "OPT-611";

  public static void logFps(float fps, float gpuTime, float durationShare) {
    final long tid = Thread.currentThread().getId();
    final String actName = AppStats.getInstance().getCurrentActivity();

    // The three floats print with two decimals, so a rate of 58.2 appears as 58.20.
    Log.d(OPT_611,
        String.format("FPS^%d^%s^%.2f^%.2f^%.2f",
            tid,
            actName == null ? "NULL" : actName,
            fps,
            gpuTime,
            durationShare));
  }

  public static void logPhenixImageSize(String url, int size) {
    final long tid = Thread.currentThread().getId();
    final String actName = AppStats.getInstance().getCurrentActivity();

    // Uses the same IMG code as the dimension record below; the two are told apart by field count,
    // five here against nine there.
    Log.d(OPT_611,
        String.format("IMG^%d^%s^%s^%d",
            tid,
            actName == null ? "NULL" : actName,
            url,
            size));
  }

  public static void logPhenixImageDimen(String url,
                                         int featWidth, int featHeight,
                                         int sampleWidth, int sampleHeight,
                                         Bitmap.Config config) {
    final long tid = Thread.currentThread().getId();
    final String actName = AppStats.getInstance().getCurrentActivity();

    Log.d(OPT_611,
        String.format("IMG^%d^%s^%s^%d^%d^%d^%d^%s",
            tid,
            actName == null ? "NULL" : actName,
            url,
            featWidth, featHeight,
            sampleWidth, sampleHeight,
            config == null ? "NULL" : config.name()));
  }

  public static void logAnetSync(String apiName, int itemCount) {
    final long tid = Thread.currentThread().getId();
    final String actName = AppStats.getInstance().getCurrentActivity();

    // A non-positive count is written as UNKNOWN, so a count of 0 cannot be told apart from an
    // unknown one.
    Log.d(OPT_611,
        String.format("ANT^%d^%s^SYNC^%s^%s",
            tid,
            actName == null ? "NULL" : actName,
            apiName,
            itemCount > 0 ? String.valueOf(itemCount) : "UNKNOWN"));
  }

  public static void logAnetAsync(String apiName) {
    final long tid = Thread.currentThread().getId();
    final String actName = AppStats.getInstance().getCurrentActivity();

    // Marked ASYNC and carries no count field, unlike the SYNC record.
    Log.d(OPT_611,
        String.format("ANT^%d^%s^ASYNC^%s",
            tid,
            actName == null ? "NULL" : actName,
            apiName));
  }

  public static void logOverdraw(float overdraw) {
    final long tid = Thread.currentThread().getId();
    final String actName = AppStats.getInstance().getCurrentActivity();

    // When no activity name is known this record is skipped entirely, unlike the others, which log
    // NULL.
    if (actName != null && actName.length() > 0) {
      Log.d(OPT_611,
          String.format("OD^%d^%s^%.2f",
              tid,
              actName,
              overdraw));
    }
  }

  /**
   * 上传finalize耗时日志
   *
   * @param clz 执行finalize的Class
   * @param cost 执行finalize的总耗时，单位纳秒
   */
  public static void logFinalize(Class clz, long cost) {
    final long tid = Thread.currentThread().getId();

    // Has no activity field, and clz must be non-null since its name is read directly; the cost
    // gets an ns suffix, so 1500 prints as 1500ns.
    Log.d(OPT_611,
        String.format("FZ^%d^%s^%dns",
            tid,
            clz.getName(),
            cost));
  }
}

/*
 * Reports trim-memory events to AppMonitor under module "system" and measure point "trimMem". The
 * activity name is the dimension and memory before and after are the measures. The measure point
 * is registered on the first commit only. One dimension-value set and one measure-value set are
 * created lazily and reused, each commit overwriting their values before passing them on.
 */
package com.taobao.barrier.util;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

public class AppMonitorUtil {
  private static final String MODULE = "system";

  private static final String MP_TRIM_MEM = "trimMem";
  private static final String TRIM_MEM_DIMEN_ACT = "activity";
  private static final String TRIM_MEM_MEASURE_BEFORE = "memBefore";
  private static final String TRIM_MEM_MEASURE_AFTER = "memAfter";
  private static boolean sTrimMemRegistered;
  private static volatile DimensionValueSet sTrimMemDVS;
  private static volatile MeasureValueSet sTrimMemMVS;

  static {
    sTrimMemRegistered = false;
  }

  public static void commitTrimMemoryEvent(String activityName, long memBefore, long memAfter) {
    // Registration has to precede the first commit; the flag makes later calls skip it.
    if (!sTrimMemRegistered) {
      DimensionSet dimen = DimensionSet.create().addDimension(TRIM_MEM_DIMEN_ACT);
      MeasureSet measure = MeasureSet.create().addMeasure(TRIM_MEM_MEASURE_BEFORE).addMeasure(TRIM_MEM_MEASURE_AFTER);
      AppMonitor.register(MODULE, MP_TRIM_MEM, measure, dimen);
      sTrimMemRegistered = true;
    }

    if (sTrimMemDVS == null) {
      sTrimMemDVS = DimensionValueSet.create();
    }

    if (sTrimMemMVS == null) {
      sTrimMemMVS = MeasureValueSet.create();
    }

    AppMonitor.Stat.commit(MODULE,
        MP_TRIM_MEM,
        sTrimMemDVS.setValue(TRIM_MEM_DIMEN_ACT, activityName),
        sTrimMemMVS.setValue(TRIM_MEM_MEASURE_BEFORE, memBefore).setValue(TRIM_MEM_MEASURE_AFTER, memAfter));
  }
}

package app.lanvalio;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

/**
 * Outcome of each patch stage (update check, download, install) as the AppMonitor point
 * "lanvalio/patch": the stage, success or the failure's code and message, the patch version, and
 * the time the stage took. init registers the point; records before it are not kept.
 */
public final class PatchStatistics {
    private static final String MODULE = "lanvalio";
    private static final String POINT = "patch";

    public static void init() {
        AppMonitor.register(MODULE, POINT, MeasureSet.create().addMeasure("cost"),
                DimensionSet.create().addDimension("stage").addDimension("success").addDimension("code")
                        .addDimension("msg").addDimension("version"));
    }

    public static void reportSuccess(String stage, long costMillis, long patchVersion) {
        commit(stage, true, "", "", patchVersion, costMillis);
    }

    public static void reportFailure(String stage, String code, String msg, long patchVersion) {
        commit(stage, false, code, msg, patchVersion, 0);
    }

    private static void commit(String stage, boolean success, String code, String msg, long patchVersion, long cost) {
        DimensionValueSet dimensions = DimensionValueSet.create()
                .setValue("stage", stage)
                .setValue("success", String.valueOf(success))
                .setValue("code", code)
                .setValue("msg", msg)
                .setValue("version", String.valueOf(patchVersion));
        AppMonitor.Stat.commit(MODULE, POINT, dimensions, MeasureValueSet.create().setValue("cost", cost));
    }

    private PatchStatistics() {
    }
}

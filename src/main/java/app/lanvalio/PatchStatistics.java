package app.lanvalio;

import com.alibaba.mtl.appmonitor.AppMonitor;

/**
 * Outcome of each patch stage (update check, download, install) with the time it took or the
 * failure, as AppMonitor counter points of the module "lanvalio".
 */
public final class PatchStatistics {
    private static final String MODULE = "lanvalio";

    public static void reportSuccess(String stage, long costMillis, long patchVersion) {
        AppMonitor.Counter.commit(MODULE, stage + "_success_" + patchVersion, costMillis);
    }

    public static void reportFailure(String stage, String code, String msg, long patchVersion) {
        AppMonitor.Counter.commit(MODULE, stage + "_failure_" + code + "_" + patchVersion, 1);
    }

    private PatchStatistics() {
    }
}

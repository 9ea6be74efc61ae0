// Stand-in for the LandaNor ANR detector SDK (a vendor engine that no registry serves). It keeps
// its configuration; no watchdog runs on this host, so no ANR is ever detected: getAnrInfo()
// answers null and checkAnr() accepts nothing.
package landanor;

import android.content.Context;

import com.alibaba.android.dingtalk.anrcanary.data.ANRInfo;

import landanor.filter.ANRFilter;

public class LandaNor {

    private static volatile LandaNor instance;

    private final Context context;
    private final LandaNorConfig config;
    private boolean checking;

    private LandaNor(Context context, LandaNorConfig config) {
        this.context = context;
        this.config = config;
    }

    public static synchronized void init(Context context, LandaNorConfig config) {
        if (instance == null) {
            instance = new LandaNor(context.getApplicationContext(), config);
        }
    }

    public static LandaNor getInstance() {
        if (instance == null) {
            throw new IllegalStateException("LandaNor.init was not called");
        }
        return instance;
    }

    public LandaNorConfig getConfig() {
        return config;
    }

    public void scheduleCheck() {
        checking = true;
    }

    public boolean isChecking() {
        return checking;
    }

    public ANRInfo getAnrInfo() {
        return null;
    }

    public boolean checkAnr(ANRInfo anrInfo, ANRFilter filter) {
        return false;
    }
}

/*
 * Answers one yes/no question by returning GrayConfig.isOptSyncEasMailV2(), unless a patch
 * dispatch for isEnabled supplies the value instead.
 */
package mail.provider;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.HashMap;
import java.util.Map;

import app.util6.GrayConfig;

public final class FeatureSwitch {
    private static transient IpChange $ipChange;

    private static final Object lock = new Object();
    private static final Map<String, Object> cache = new HashMap<String, Object>();

    public static boolean isEnabled() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2020282238")) {
            // The dispatched result is cast to Boolean and unboxed, so it must be a non-null
            // Boolean.
            return (Boolean) ipChange.ipc$dispatch("2020282238", new Object[0]);
        } else {
            return GrayConfig.isOptSyncEasMailV2();
        }
    }
}

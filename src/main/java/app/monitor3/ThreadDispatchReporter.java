/*
 * Reports thread-dispatch measurements to the tracker returned by ArtifactRegistry.getMotu(),
 * under module "Alimei" and point "thread_dispatch". registerThreadDispatch declares three measure
 * names and two dimension names, and reportThreadDispatch sends one event keyed by exactly those
 * names.
 */
package app.monitor3;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.context2.ArtifactRegistry;

public class ThreadDispatchReporter {
    private static transient IpChange $ipChange;
    public static void reportThreadDispatch(boolean uiThread, String threadName, long metricOne, long metricTwo, long metricThree) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1972601814")) {
            ipChange.ipc$dispatch("1972601814", new Object[]{Boolean.valueOf(uiThread), threadName, Long.valueOf(metricOne), Long.valueOf(metricTwo), Long.valueOf(metricThree)});
            return;
        }
        // Dimensions: "d0" holds the flag as "true" or "false", and "d1" holds the thread name,
        // which may be null.
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("d0", String.valueOf(uiThread));
        hashMap.put("d1", threadName);
        // Measures are sent as decimal strings, so metricOne = 120 is sent as "120" under "m0".
        Map<String, String> hashMap2 = new HashMap<>();
        hashMap2.put("m0", String.valueOf(metricOne));
        hashMap2.put("m1", String.valueOf(metricTwo));
        hashMap2.put("m2", String.valueOf(metricThree));
        ArtifactRegistry.getMotu().trackEvent("Alimei", "thread_dispatch", hashMap, hashMap2);
    }

    public static void registerThreadDispatch() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2017732027")) {
            ipChange.ipc$dispatch("2017732027", new Object[0]);
        } else {
            // These lists must keep the same names as the maps in reportThreadDispatch: measures
            // m0 to m2 and dimensions d0 and d1.
            ArtifactRegistry.getMotu().register("Alimei", "thread_dispatch", Arrays.asList(new String[]{"m0", "m1", "m2"}), Arrays.asList(new String[]{"d0", "d1"}));
        }
    }
}

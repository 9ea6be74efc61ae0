/*
 * Stand-in for the mtop gateway SDK (a vendor SDK with no public artifact; the name is the one
 * the app calls): the per-instance settings, c the app version and b the ttid.
 */
package mtopsdk.mtop.intf;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    private static final Map<String, String> APP_VERSIONS = new HashMap<>();
    private static final Map<String, String> TTIDS = new HashMap<>();

    public static synchronized void c(String instanceId, String appVersion) {
        APP_VERSIONS.put(instanceId, appVersion);
    }

    public static synchronized void b(String instanceId, String ttid) {
        TTIDS.put(instanceId, ttid);
    }

    static synchronized String ttid(String instanceId) {
        return TTIDS.get(instanceId);
    }
}

/*
 * Stand-in for the mtop gateway SDK (a vendor SDK with no public artifact): one gateway
 * instance; l gives its ttid.
 */
package mtopsdk.mtop.intf;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import request.ResponseDataMarker;

public class Mtop {
    private static final Map<String, Mtop> INSTANCES = new HashMap<>();
    private final String instanceId;

    private Mtop(String instanceId) {
        this.instanceId = instanceId;
    }

    public static synchronized Mtop instance(String instanceId, Context context, String ttid) {
        Mtop mtop = INSTANCES.get(instanceId);
        if (mtop == null) {
            mtop = new Mtop(instanceId);
            INSTANCES.put(instanceId, mtop);
        }
        return mtop;
    }

    public String l() {
        return b_2.ttid(instanceId);
    }

    public MtopBuilder build(ResponseDataMarker request, String ttid) {
        return new MtopBuilder(request, ttid);
    }
}

/*
 * Lazily builds one Gson instance with HTML escaping turned off and hands that same object to
 * later callers.
 */
package app.util4;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {
    private static transient IpChange $ipChange;
    private static Gson gson;

    public static Gson getGson() {
        IpChange $ipChange = GsonProvider.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1559463708")) {
            return (Gson) $ipChange.ipc$dispatch("1559463708", new Object[0]);
        }
        // The first call creates the instance; later calls reuse the cached one.
        if (gson == null) {
            gson = new GsonBuilder().disableHtmlEscaping().create();
        }
        return gson;
    }
}

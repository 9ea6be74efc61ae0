/*
 * Holds one process-wide ResourceLookup in a public static field that any code may assign.
 * getResourceLookup returns that field, which is null until set, unless a runtime hook replaces
 * the call.
 */
package app.resources3;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class ResourceLookupHolder {
    private static transient IpChange $ipChange;
    public static ResourceLookup resourceLookup;

    public static ResourceLookup getResourceLookup() {
        IpChange ipChange = $ipChange;
        boolean bFetch = AndroidInstantRuntime.support(ipChange, "991855615");
        if (bFetch) {
            return (ResourceLookup) ipChange.ipc$dispatch("991855615", new Object[0]);
        }
        return resourceLookup;
    }
}

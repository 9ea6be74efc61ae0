/*
 * Base class holding a package-private name that subclass constructors in this package assign
 * directly; getName returns it, or null if it was never set.
 */
package mail.recipient;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class NamedItem {
    private static transient IpChange $ipChange;

    String name;

    public String getName() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-68938497")) {
            return (String) ipChange.ipc$dispatch("-68938497", new Object[]{this});
        }
        return this.name;
    }
}

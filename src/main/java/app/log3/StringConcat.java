/*
 * Joins any number of strings in order with nothing between them. A null or empty argument array
 * gives an empty string.
 */
package app.log3;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class StringConcat {
    private static transient IpChange $ipChange;

    public static String concat(String... parts) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-223717342")) {
            return (String) ipChange.ipc$dispatch("-223717342", new Object[]{parts});
        } else if (parts == null || parts.length <= 0) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (String str : parts) {
                // StringBuilder appends a null element as "null", so concat("a", null) returns
                // "anull".
                sb.append(str);
            }
            return sb.toString();
        }
    }
}

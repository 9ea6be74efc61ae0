/*
 * Flattens a Throwable into one line: its message followed by each non-null stack frame, with
 * every part ending in two spaces. Null input, or a Throwable without frames, gives an empty
 * string.
 */
package app.log3;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class StackTraceFormatter {
    private static transient IpChange $ipChange;

    public static String getStackTraceString(Throwable th) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-686803749")) {
            return (String) ipChange.ipc$dispatch("-686803749", new Object[]{th});
        } else if (th == null) {
            return "";
        } else {
            StackTraceElement[] stackTrace = th.getStackTrace();
            if (stackTrace == null || stackTrace.length <= 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            // A null message is appended as "null". For message "boom" with frames A and B, the
            // result is "boom  A  B  " with a trailing double space.
            sb.append(th.getMessage());
            sb.append("  ");
            for (StackTraceElement stackTraceElement : stackTrace) {
                if (stackTraceElement != null) {
                    sb.append(stackTraceElement.toString());
                    sb.append("  ");
                }
            }
            return sb.toString();
        }
    }
}

/*
 * Renders a Throwable as text: getStackTraceString joins its message and each stack frame on one
 * line, separated by two spaces, and getMessageOrEmpty returns only the message.
 */
package app.util4;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * @class: ThrowableUtils
 * @description: Throwable异常类辅助
 **/

public class ThrowableUtils {
    private static transient IpChange $ipChange;

    /**
     * 获取异常栈字符串
     */
    public static String getStackTraceString(Throwable e) {
        if (AndroidInstantRuntime.support($ipChange, "1745973926")) {
            return (String) $ipChange.ipc$dispatch("1745973926", new Object[]{e});
        }

        // A null throwable and one with no recorded frames both give an empty string, never the
        // bare message.
        if (e == null) {
            return "";
        }
        StackTraceElement[] elements = e.getStackTrace();
        if (elements != null && elements.length > 0) {
            StringBuilder builder = new StringBuilder();
            // A null message is appended as the text null.
            builder.append(e.getMessage());
            builder.append("  ");
            for (StackTraceElement element : elements) {
                if (element != null) {
                    builder.append(element.toString());
                    builder.append("  ");
                }
            }
            return builder.toString();
        }
        return "";
    }


    public static String getMessageOrEmpty(Throwable e) {
        if (AndroidInstantRuntime.support($ipChange, "-1117874646")) {
            return (String) $ipChange.ipc$dispatch("-1117874646", new Object[]{e});
        }

        // Only a null throwable gives an empty string; one without a message still returns null.
        return e != null ? e.getMessage() : "";
    }
}

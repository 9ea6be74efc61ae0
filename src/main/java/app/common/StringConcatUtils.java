/*
 * Joins any number of strings into one, in argument order. It builds with the builder from
 * DDStringBuilderProxy, and if that throws it rebuilds from scratch with a plain StringBuilder.
 */
package app.common;

import com.alibaba.doraemon.performance.DDStringBuilder;
import com.alibaba.doraemon.performance.DDStringBuilderProxy;

import java.util.regex.Pattern;

/**
 * example :
 * String concat = StringConcatUtils.concat("a", "b");
 */
public class StringConcatUtils {
    private final static Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");

    public static String concat(String ... properties) {
        // With no arguments, neither loop appends anything. The fallback starts again from the
        // first argument, so text the failed builder already appended is not repeated.
        String result = "";
        try {
            DDStringBuilder sb = DDStringBuilderProxy.getDDStringBuilder();
            for (String str : properties) {
                sb.append(str);
            }
            result = sb.toString();
        } catch (Throwable e) {
            // 降级用 StringBuilder
            StringBuilder sb = new StringBuilder();
            for (String str : properties) {
                sb.append(str);
            }
            result = sb.toString();
        }
        return result;
    }
}

/*
 * Keeps a package name in a static field that starts with a built-in default. The default is
 * replaced by the running context's package name once initPackageName is called, unless the
 * $ipChange hook takes the call.
 */
package app.context;

import android.content.Context;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class AppPackageHolder {
    private static transient IpChange $ipChange;
    private static String packageName = "com.alibaba.alimei";

    public static void initPackageName(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-747522753")) {
            ipChange.ipc$dispatch("-747522753", new Object[]{context});
        } else {
            packageName = context.getPackageName();
        }
    }
}

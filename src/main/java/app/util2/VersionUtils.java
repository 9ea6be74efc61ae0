/*
 * Reports whether the device's API level is at least Marshmallow (23) or Pie (28), each check
 * first handing the call to $ipChange when it supports that method's key.
 */
package app.util2;

import android.os.Build;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class VersionUtils {
    
    private static transient IpChange $ipChange;

    public static boolean isMarshmallowOrLater() {
		// ---------- Apply runtime switches --------------
		if (AndroidInstantRuntime.support($ipChange, "1967969553")) {
			return (Boolean) $ipChange.ipc$dispatch("1967969553", new Object[]{});
		}
      // The comparison is >=, so every later release also returns true.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isPieOrLater() {
		// ---------- Apply runtime switches --------------
		if (AndroidInstantRuntime.support($ipChange, "1968058926")) {
			return (Boolean) $ipChange.ipc$dispatch("1968058926", new Object[]{});
		}
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}

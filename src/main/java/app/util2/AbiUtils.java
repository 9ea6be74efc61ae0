/*
 * Detects whether the running process uses 64-bit code through two separate reflective probes.
 * Each probe returns a three-state Boolean: true, false, or null when it cannot decide. One probe
 * asks the app's class loader where it would load the ART runtime library and checks that path for
 * lib64. The other reads the pointer size reported by sun.misc.Unsafe. Failures in either probe
 * are caught and sent to logError, and each method first hands the call to $ipChange when it
 * supports that method's key.
 */
package app.util2;

import android.util.Log;

import com.alibaba.mail.base.BaseComponent;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.context2.ArtifactRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AbiUtils {
    
    private static transient IpChange $ipChange;
    
    private static final Object lock = new Object();

    /**
     * 判断一个进程是32位还是64位
     */
    public static Boolean isArt64Bit() {
        if (AndroidInstantRuntime.support($ipChange, "1236799943")) {
            return (Boolean) $ipChange.ipc$dispatch("1236799943", new Object[0]);
        }
        try {
                ClassLoader classLoader = BaseComponent.getContext().getClassLoader();
                Method method = ClassLoader.class.getDeclaredMethod("findLibrary", new Class[]{String.class});
                String artLibPath = (String) method.invoke(classLoader, new Object[]{"art"});
                // A null path gives null; otherwise a path under a lib64 directory gives true and
                // one under plain lib gives false.
                if (artLibPath != null) {
                    return Boolean.valueOf(artLibPath.contains("lib64"));
                } else {
                    return null;
                }
            } catch (Throwable e) {
            logError("findLibrary is64Bit error," + Log.getStackTraceString(e));
            } 
        return null;
    }

	public static Boolean isAddressSize64() {
		// ---------- Apply runtime switches --------------
		if (AndroidInstantRuntime.support($ipChange, "846902265")) {
			return (Boolean) $ipChange.ipc$dispatch("846902265", new Object[]{});
		}
		Class<?> clazz = null;
		Object unsafeInstance = null;
		try {
			clazz = Class.forName("sun.misc.Unsafe");
			Field field = clazz.getDeclaredField("theUnsafe");
			field.setAccessible(true);
			unsafeInstance = field.get(null);
		} catch (Throwable t) {
			t.printStackTrace();
			logError("get Unsafe error," + Log.getStackTraceString(t));
		}
		if ((clazz != null) && (unsafeInstance != null)) {
			try {
				Method method = clazz.getDeclaredMethod("addressSize");
				method.setAccessible(true);
				Object invokeRet = method.invoke(unsafeInstance);
				if (invokeRet instanceof Integer) {
					// addressSize reports the pointer width in bytes, so 8 gives true and 4 gives
					// false; a non-Integer result falls through to null.
					return ((Integer) invokeRet) == 8;
				}
			} catch (Throwable t) {
				t.printStackTrace();
				logError("call addressSize method error," + Log.getStackTraceString(t));
			}
		}
		return null;
	}

    private static void logError(String message) {
        // ---------- Apply runtime switches --------------
		if (AndroidInstantRuntime.support($ipChange, "189884987")) {
			$ipChange.ipc$dispatch("189884987", new Object[]{message});
			return;
		}
        // Messages are dropped silently until ArtifactRegistry has a context.
        if (ArtifactRegistry.getContext()!= null) {
            ArtifactRegistry.getLogger().log("AbiUtils", AbiUtils.class.getSimpleName(), message);
        }
    }
}

/*
 * Stand-in for the Dexposed method-hook runtime (com.taobao.android.dexposed, a vendor engine with no
 * public artifact; it needs a native library on Dalvik). There is no such runtime on this VM, so
 * hooking a method always fails; the barrier code catches that and goes on without the hook (its
 * DexposedUtil also finds the device unsupported on ART).
 */
package com.taobao.android.dexposed;

public class XposedBridge {

    public static XC_MethodHook.Unhook findAndHookMethod(Class<?> clazz, String methodName,
            Object... parameterTypesAndCallback) {
        throw new UnsupportedOperationException("no Dexposed runtime: cannot hook "
                + clazz.getName() + "." + methodName);
    }
}

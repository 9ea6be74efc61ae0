/*
 * Stand-in for the Dexposed method-hook runtime (com.taobao.android.dexposed, a vendor engine with no
 * public artifact; it needs a native library on Dalvik). A hook callback; no hook is ever installed here
 * (XposedBridge refuses), so its methods are never called.
 */
package com.taobao.android.dexposed;

import java.lang.reflect.Member;

public abstract class XC_MethodHook {

    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    public static class MethodHookParam {
        public Object thisObject;
        public Object[] args;
        private Object result;

        public Object getResult() {
            return result;
        }
    }

    public class Unhook {
        private Member hookedMethod;

        public Member getHookedMethod() {
            return hookedMethod;
        }

        public void unhook() {
        }
    }
}

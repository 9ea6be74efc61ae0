/*
 * Stand-in for the hot-patch runtime's AndroidInstantRuntime (a vendor runtime with no public
 * artifact). No patch is ever loaded here, so no method is ever redirected.
 */
package com.android.alibaba.ip.runtime;

public final class AndroidInstantRuntime {
    private AndroidInstantRuntime() {
    }

    /** Whether the patch held in change handles the method with this id; always false here. */
    public static boolean support(IpChange change, String methodId) {
        return false;
    }
}

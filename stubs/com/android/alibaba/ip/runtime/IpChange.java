/*
 * Stand-in for the hot-patch runtime's IpChange (a vendor runtime with no public artifact).
 * Nothing in this build ever loads a patch, so no instance of it exists: every $ipChange field
 * stays null and AndroidInstantRuntime.support answers false.
 */
package com.android.alibaba.ip.runtime;

public interface IpChange {
    Object ipc$dispatch(String methodId, Object... args);
}

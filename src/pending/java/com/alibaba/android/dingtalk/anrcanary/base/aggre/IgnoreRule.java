/*
 * Pairs a class-name prefix with an IgnoreType and decides whether a frame's class falls under it.
 */
package com.alibaba.android.dingtalk.anrcanary.base.aggre;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class IgnoreRule {
    private static transient IpChange $ipChange;
    private final String prefix;
    private final IgnoreType type;

    public IgnoreRule(IgnoreType type, String prefix2) {
        this.type = type;
        this.prefix = prefix2;
    }

    /**
     * This is a plain string prefix test, not a package boundary: the prefix "android.os" also
     * matches "android.osx.Foo". TOP_ELEMENT rules match only the top frame, so "java.lang.Object"
     * with isTopElement false gives false; other types ignore the flag. A null className throws
     * NullPointerException.
     */
    public boolean matches(String className, boolean isTopElement) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1416873365")) {
            return ((Boolean) ipChange.ipc$dispatch("1416873365", new Object[]{this, className, Boolean.valueOf(isTopElement)})).booleanValue();
        } else if (!className.startsWith(this.prefix)) {
            return false;
        } else {
            return !IgnoreType.TOP_ELEMENT.equals(this.type) || isTopElement;
        }
    }

    public IgnoreType getType() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1755283986")) {
            return (IgnoreType) ipChange.ipc$dispatch("1755283986", new Object[]{this});
        }
        return this.type;
    }
}

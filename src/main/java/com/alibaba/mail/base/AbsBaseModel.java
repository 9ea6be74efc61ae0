/*
 * Gives Parcelable models a describeContents of 0 and two helpers that map a boolean to 1 or 0 and
 * back. Each method first asks AndroidInstantRuntime whether the IpChange in $ipChange supports
 * its key. If it does, the call goes to ipc$dispatch with this as the first argument. Otherwise
 * the local body runs.
 */
package com.alibaba.mail.base;

import android.os.Parcelable;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * 基模型属性
 * ｜── 序列化属性
 */
public abstract class AbsBaseModel implements Parcelable {
    private static transient IpChange $ipChange;

    @Override
    public int describeContents() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "540487367")) {
            Object[] args = new Object[]{this};
            return (Integer) change.ipc$dispatch("540487367", args);
        } else {
            // Zero tells Android the parcel holds no special objects such as file descriptors.
            return 0;
        }
    }

    protected final boolean getBooleanValue(int value) {
        IpChange change = $ipChange;
        boolean result;
        if (AndroidInstantRuntime.support(change, "-1266898987")) {
            Object[] args = new Object[]{this, value};
            result = (Boolean) change.ipc$dispatch("-1266898987", args);
        } else {
            // Any nonzero value maps to true, so 2 and -1 both read as true.
            result = value != 0;
        }

        return result;
    }

    protected final int getIntValue(boolean value) {
        IpChange change = $ipChange;
        int result;
        if (AndroidInstantRuntime.support(change, "1893275822")) {
            Object[] args = new Object[]{this, value};
            result = (Integer) change.ipc$dispatch("1893275822", args);
        } else {
            result = value ? 1 : 0;
        }

        return result;
    }
}

/*
 * Holds one extended contact attribute as an int flag, a name and a value, with getters, setters
 * and a bracketed toString. Each method first asks AndroidInstantRuntime.support whether its own
 * key is handled by the shared static $ipChange. If it is, the call is forwarded with this and any
 * argument to ipc$dispatch, and the field is neither read nor written. Otherwise the method reads
 * or writes the field directly.
 */
package com.alibaba.alimei.restfulapi.data.contact;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class ContactItemExtend {

    /**
     * Static, so one IpChange is shared by every instance, and every method below checks it before
     * touching a field.
     */
    private static transient IpChange $ipChange;

    /**
     * Plain int with no range check; it stays 0 until setFlag is called.
     */
    private int flag;
    private String name;
    private String value;

    public int getFlag() {
        IpChange ipChange = $ipChange;
        // A dispatched result comes back as an Integer and is unboxed here, so a null result would
        // throw NullPointerException.
        return AndroidInstantRuntime.support(ipChange, "-1474000909") ? ((Integer) ipChange.ipc$dispatch("-1474000909", new Object[]{this})).intValue() : this.flag;
    }

    public String getName() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-759946689") ? (String) ipChange.ipc$dispatch("-759946689", new Object[]{this}) : this.name;
    }

    public String getValue() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "697394291") ? (String) ipChange.ipc$dispatch("697394291", new Object[]{this}) : this.value;
    }

    public void setFlag(int flag) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1462062095")) {
            // The int is boxed with Integer.valueOf to fit the Object[] argument array; on this
            // path flag keeps its old value.
            ipChange.ipc$dispatch("1462062095", new Object[]{this, Integer.valueOf(flag)});
        } else {
            this.flag = flag;
        }
    }

    public void setName(String name) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1918699647")) {
            ipChange.ipc$dispatch("1918699647", new Object[]{this, name});
        } else {
            this.name = name;
        }
    }

    public void setValue(String value) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1659213213")) {
            ipChange.ipc$dispatch("-1659213213", new Object[]{this, value});
        } else {
            this.value = value;
        }
    }

    @Override
    public String toString() {
        IpChange ipChange = $ipChange;
        // Null fields print as null; for example flag 2 with nothing else set gives
        // ContactItemExtend [flag=2, name=null, value=null].
        return AndroidInstantRuntime.support(ipChange, "722353316") ? (String) ipChange.ipc$dispatch("722353316", new Object[]{this}) : "ContactItemExtend [flag=" + this.flag + ", name=" + this.name + ", value=" + this.value + "]";
    }
}

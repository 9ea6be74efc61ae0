/*
 * Adds email and name fields to the Item base type; anything else the object carries comes from
 * Item. Its four accessors each check the shared static $ipChange through
 * AndroidInstantRuntime.support and forward to ipc$dispatch when that returns true.
 */
package com.alibaba.alimei.restfulapi.data.contact;

import com.alibaba.alimei.restfulapi.data.Item;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class RecentedContact extends Item {

    /**
     * Static field of this class alone; its checks cover only the four methods below.
     */
    private static transient IpChange $ipChange;

    private String email;
    /**
     * No toString is defined here, so printing uses whatever Item or Object provides.
     */
    private String name;

    public String getEmail() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-130487465") ? (String) ipChange.ipc$dispatch("-130487465", new Object[]{this}) : this.email;
    }

    public String getName() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-493672730") ? (String) ipChange.ipc$dispatch("-493672730", new Object[]{this}) : this.name;
    }

    public void setEmail(String email) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1553743873")) {
            ipChange.ipc$dispatch("-1553743873", new Object[]{this, email});
        } else {
            this.email = email;
        }
    }

    public void setName(String name) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1583257784")) {
            ipChange.ipc$dispatch("1583257784", new Object[]{this, name});
        } else {
            this.name = name;
        }
    }
}

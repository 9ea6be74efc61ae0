/*
 * Carries one contact search hit: a name, an email, a department name and an int type. The type is
 * meant to be compared with the TYPE_ constants 0, 1 and 3. Value 2 has no constant, and setType
 * accepts any int without checking. Each accessor checks its own key on the shared static
 * $ipChange through AndroidInstantRuntime.support and forwards to ipc$dispatch when that returns
 * true.
 */
package com.alibaba.alimei.restfulapi.data.contact;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class SearchContactItem {

    private static transient IpChange $ipChange;
    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_EMAIL_GROUP = 1;
    public static final int TYPE_EMAIL_SEND = 3;

    /**
     * May stay null; toString then prints departmentName=null.
     */
    private String departmentName;
    private String email;
    private String name;
    /**
     * Defaults to 0, which equals TYPE_EMAIL, so an item whose type is never set reads as that
     * constant.
     */
    private int type;

    public String getDepartmentName() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "740397683") ? (String) ipChange.ipc$dispatch("740397683", new Object[]{this}) : this.departmentName;
    }

    public String getEmail() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-600448292") ? (String) ipChange.ipc$dispatch("-600448292", new Object[]{this}) : this.email;
    }

    public String getName() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "1292282561") ? (String) ipChange.ipc$dispatch("1292282561", new Object[]{this}) : this.name;
    }

    public int getType() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-670508893") ? ((Integer) ipChange.ipc$dispatch("-670508893", new Object[]{this})).intValue() : this.type;
    }

    public void setDepartmentName(String departmentName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1934582325")) {
            ipChange.ipc$dispatch("-1934582325", new Object[]{this, departmentName});
        } else {
            this.departmentName = departmentName;
        }
    }

    public void setEmail(String email) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1057339674")) {
            ipChange.ipc$dispatch("1057339674", new Object[]{this, email});
        } else {
            this.email = email;
        }
    }

    public void setName(String name) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1113296957")) {
            ipChange.ipc$dispatch("1113296957", new Object[]{this, name});
        } else {
            this.name = name;
        }
    }

    public void setType(int type) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "600510815")) {
            // Boxed for the Object[] argument array; on this path type keeps its old value.
            ipChange.ipc$dispatch("600510815", new Object[]{this, Integer.valueOf(type)});
        } else {
            this.type = type;
        }
    }

    @Override
    public String toString() {
        IpChange ipChange = $ipChange;
        // The type prints as its raw number, not a constant name; for example a hit with type 1
        // shows type=1.
        return AndroidInstantRuntime.support(ipChange, "-83049374") ? (String) ipChange.ipc$dispatch("-83049374", new Object[]{this}) : "SearchContactItem [name=" + this.name + ", email=" + this.email + ", type=" + this.type + ", departmentName=" + this.departmentName + "]";
    }
}

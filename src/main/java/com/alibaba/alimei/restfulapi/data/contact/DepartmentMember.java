/*
 * Holds one member listed under a department: email, name and nickname, all plain strings with no
 * validation. Each getter and setter asks AndroidInstantRuntime.support about its own key on the
 * shared static $ipChange. When that returns true, this and the argument go to ipc$dispatch and
 * the field is left untouched.
 */
package com.alibaba.alimei.restfulapi.data.contact;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class DepartmentMember {

    private static transient IpChange $ipChange;

    private String email;
    private String name;
    /**
     * Kept apart from name; nothing here falls back from one to the other when either is null.
     */
    private String nickName;

    public String getEmail() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-806692897") ? (String) ipChange.ipc$dispatch("-806692897", new Object[]{this}) : this.email;
    }

    public String getName() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "2116913502") ? (String) ipChange.ipc$dispatch("2116913502", new Object[]{this}) : this.name;
    }

    public String getNickName() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-1444116511") ? (String) ipChange.ipc$dispatch("-1444116511", new Object[]{this}) : this.nickName;
    }

    public void setEmail(String email) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1041275785")) {
            ipChange.ipc$dispatch("-1041275785", new Object[]{this, email});
        } else {
            // Stored as given; an empty or malformed email is not rejected.
            this.email = email;
        }
    }

    public void setName(String name) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "907052352")) {
            ipChange.ipc$dispatch("907052352", new Object[]{this, name});
        } else {
            this.name = name;
        }
    }

    public void setNickName(String nickName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1700266723")) {
            ipChange.ipc$dispatch("-1700266723", new Object[]{this, nickName});
        } else {
            this.nickName = nickName;
        }
    }

    @Override
    public String toString() {
        IpChange ipChange = $ipChange;
        // Fields print in declaration order; for example a member with only email x set gives
        // DepartmentMember [email=x, name=null, nickName=null].
        return AndroidInstantRuntime.support(ipChange, "-289293979") ? (String) ipChange.ipc$dispatch("-289293979", new Object[]{this}) : "DepartmentMember [email=" + this.email + ", name=" + this.name + ", nickName=" + this.nickName + "]";
    }
}

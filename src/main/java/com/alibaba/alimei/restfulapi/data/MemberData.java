/*
 * Holds one member entry, made of a display name, an email and an int mail type, behind plain
 * getters and setters. The fields are package-private, so code in other packages reaches them only
 * through these methods. toString prints the email and mail type, under the label
 * SearchContactItem, and leaves out the display name.
 */
package com.alibaba.alimei.restfulapi.data;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class MemberData {
    private static transient IpChange $ipChange;
    /**
     * Package-private with no initializer: both Strings start null.
     */
    String displayName;
    String email;
    /**
     * Only stored and returned; nothing in this class checks or interprets the number, and it is 0
     * until set.
     */
    int mailType;

    public String getDisplayName() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1520188218")) {
            return (String) ipChange.ipc$dispatch("1520188218", new Object[]{this});
        }
        return this.displayName;
    }

    public String getEmail() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1108511849")) {
            return (String) ipChange.ipc$dispatch("1108511849", new Object[]{this});
        }
        return this.email;
    }

    public int getMailType() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-242339655")) {
            return ((Integer) ipChange.ipc$dispatch("-242339655", new Object[]{this})).intValue();
        }
        return this.mailType;
    }

    public void setDisplayName(String displayName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1876210556")) {
            ipChange.ipc$dispatch("1876210556", new Object[]{this, displayName});
            return;
        }
        this.displayName = displayName;
    }

    public void setEmail(String email) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1799470803")) {
            ipChange.ipc$dispatch("-1799470803", new Object[]{this, email});
            return;
        }
        this.email = email;
    }

    public void setMailType(int mailType) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1988187657")) {
            // Integer.valueOf boxes the int for the Object array given to ipc$dispatch.
            ipChange.ipc$dispatch("1988187657", new Object[]{this, Integer.valueOf(mailType)});
            return;
        }
        this.mailType = mailType;
    }

    public String toString() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1625910767")) {
            return (String) ipChange.ipc$dispatch("1625910767", new Object[]{this});
        }
        // A null email prints as "null"; displayName never appears in this string.
        StringBuilder sb = new StringBuilder();
        sb.append("SearchContactItem [email=");
        sb.append(this.email);
        sb.append(", mailType=");
        sb.append(this.mailType);
        sb.append("]");
        return sb.toString();
    }
}

/*
 * Holds one contact's display name, email address and type values, with getters for some fields,
 * setters for others, and a toString that prints all six fields.
 */
package mail.recipient;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class ContactEntry2 {
    private static transient IpChange $ipChange;

    private int emailType;

    private String sortKey;

    private String displayName;

    private String email;

    private int type;

    private boolean isLocal;

    /**
     * The constructor fixes type at 1 and isLocal at false whatever the arguments, so only setType
     * and setLocal change them later. sortKey is never assigned in this class and stays null, so
     * getSortKey returns null.
     */
    public ContactEntry2(String str, String str1, int i) {
        this.displayName = str;
        this.email = str1;
        this.type = 1;
        this.isLocal = false;
        this.emailType = i;
    }

    public String getDisplayName() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1259482164")) {
            return (String) ipChange.ipc$dispatch("-1259482164", new Object[]{this});
        }
        return this.displayName;
    }

    public String getEmail() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1117881733")) {
            return (String) ipChange.ipc$dispatch("-1117881733", new Object[]{this});
        }
        return this.email;
    }

    public String getSortKey() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-818362048")) {
            return (String) ipChange.ipc$dispatch("-818362048", new Object[]{this});
        }
        return this.sortKey;
    }

    public int getType() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "697920002")) {
            return ((Integer) ipChange.ipc$dispatch("697920002", new Object[]{this})).intValue();
        }
        return this.type;
    }

    /**
     * Assigns directly, without the hook check the other setters run first.
     */
    public void setEmailType(int emailType) {
        this.emailType = emailType;
    }

    public void setLocal(boolean z) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "562373490")) {
            ipChange.ipc$dispatch("562373490", new Object[]{this, z});
            return;
        }
        this.isLocal = z;
    }

    public void setType(int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "72133600")) {
            ipChange.ipc$dispatch("72133600", new Object[]{this, i});
            return;
        }
        this.type = i;
    }

    @Override
    public String toString() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-600482815")) {
            return (String) ipChange.ipc$dispatch("-600482815", new Object[]{this});
        }
        // sortKey prints as "null" when unset. isLocal and emailType have no getters here, so this
        // string is the only place this class reads them.
        return "[" + "displayName = " + this.displayName + ", " + "email = " + this.email + ", " + "type = " + this.type + ", "
                + "isLocal = " + this.isLocal + ", " + "emailType = " + this.emailType + ", " + "sortKey = " + this.sortKey + "]";
    }
}

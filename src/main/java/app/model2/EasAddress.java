/*
 * Plain mutable value that holds a display name and an address. Its public fields can be read
 * directly or, for the name, through getName.
 */
package app.model2;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public final class EasAddress {
    private static transient IpChange $ipChange;

    public String name;

    public String address;

    public String getName() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-1633334942") ? (String) ipChange.ipc$dispatch("-1633334942", new Object[]{this}) : name;
    }

    public EasAddress(String name, String address) {
                this.name = name;
        this.address = address;
    }

    /**
     * The no-argument form leaves both fields null, so toString then prints
     * EasAddress{name=null,address=null}.
     */
    public EasAddress() {
                }

    @Override
    public String toString() {
        IpChange ipChange = $ipChange;
        // The hook check comes first. Only when the hook declines is the string built from the
        // current field values.
        return AndroidInstantRuntime.support(ipChange, "-582878751") ? (String) ipChange.ipc$dispatch("-582878751", new Object[]{this}) : "EasAddress{" +
                "name=" + name +
                ",address=" + address +
                "}";
    }
}

/*
 * Holds two string identifiers, one for an HTML part and one for a text part, with plain getters
 * and setters that each first offer the call to ipChange through AndroidInstantRuntime.
 */
package com.alibaba.alimei.sdk.model;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class PartIdModel {
    private static transient IpChange $ipChange;
    /**
     * Package-private, so classes in this package can read and write both ids without the
     * accessors; both start null.
     */
    String mHtmlPartId;
    String mTextPartId;

    public String getHtmlPartId() {
        IpChange ipChange = $ipChange;
        String key = "679759427";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            return (String) ipChange.ipc$dispatch(key, new Object[]{this});
        }
        return this.mHtmlPartId;
    }

    public String getTextPartId() {
        IpChange ipChange = $ipChange;
        String key = "-395195067";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            return (String) ipChange.ipc$dispatch(key, new Object[]{this});
        }
        return this.mTextPartId;
    }

    public void setHtmlPartId(String htmlPartId) {
        IpChange ipChange = $ipChange;
        String key = "1782789627";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            ipChange.ipc$dispatch(key, new Object[]{this, htmlPartId});
            return;
        }
        this.mHtmlPartId = htmlPartId;
    }

    public void setTextPartId(String textPartId) {
        IpChange ipChange = $ipChange;
        String key = "-1476028615";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            ipChange.ipc$dispatch(key, new Object[]{this, textPartId});
            return;
        }
        this.mTextPartId = textPartId;
    }
}

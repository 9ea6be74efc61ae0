/*
 * Options that go with a mail to sendMail: send mode, client id, source item and folder ids, and a
 * replaceMime flag. toString first lets the IpChange hook take the call.
 */
package com.alibaba.alimei.eas.jni;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public final class EasSendMailOptions {

    private static transient IpChange $ipChange;
    public String clientId;
    public EasSendMailMode mode = EasSendMailMode.NORMAL;
    public boolean replaceMime = false;
    public String sourceFolderId;
    public String sourceItemId;

    @Override
    public String toString() {
        IpChange ipChange = $ipChange;
        // An unset clientId or source id prints as null.
        return AndroidInstantRuntime.support(ipChange, "922981356") ? (String) ipChange.ipc$dispatch("922981356", new Object[]{this}) : "EasSendMailOptions{clientId=" + this.clientId + ",mode=" + this.mode + ",sourceItemId=" + this.sourceItemId + ",sourceFolderId=" + this.sourceFolderId + ",replaceMime=" + this.replaceMime + "}";
    }
}

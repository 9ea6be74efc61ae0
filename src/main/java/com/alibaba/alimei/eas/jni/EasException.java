/*
 * Value object describing a failed EAS call as an error code and a message. The constructor keeps
 * EAS_DEFAULT when handed a null code, so errCode starts out non-null. Both getters and toString
 * first let the IpChange hook take the call.
 */
package com.alibaba.alimei.eas.jni;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public final class EasException {

    private static transient IpChange $ipChange;
    public EASERRORCODE errCode = EASERRORCODE.EAS_DEFAULT;
    public String errMsg;

    public EasException(EASERRORCODE errCode2, String errMsg2) {
        // A null code leaves the field at EAS_DEFAULT; errMsg is stored as given, null included.
        if (errCode2 != null) {
            this.errCode = errCode2;
        }
        this.errMsg = errMsg2;
    }

    public EASERRORCODE getErrCode() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "446929962") ? (EASERRORCODE) ipChange.ipc$dispatch("446929962", new Object[]{this}) : this.errCode;
    }

    public String getErrMsg() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "1763466936") ? (String) ipChange.ipc$dispatch("1763466936", new Object[]{this}) : this.errMsg;
    }

    @Override
    public String toString() {
        IpChange ipChange = $ipChange;
        // Concatenation prints a null message as the text null, e.g. errMsg=null.
        return AndroidInstantRuntime.support(ipChange, "-2110369860") ? (String) ipChange.ipc$dispatch("-2110369860", new Object[]{this}) : "EasException{errCode=" + this.errCode + ",errMsg=" + this.errMsg + "}";
    }
}

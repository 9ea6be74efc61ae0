/*
 * Carries one attachment's crypto key id, read from the JSON key
 * x-aliyun-attachment-crypto-key-id, and prints it for logging.
 */
package com.alibaba.alimei.restfulapi.data;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.annotations.SerializedName;

public class AttachExtData {
    /**
     * Static and transient, so Gson leaves it out of both parsing and output.
     */
    private static transient IpChange $ipChange;
    @SerializedName("x-aliyun-attachment-crypto-key-id")
    public String id;

    public String toString() {
        IpChange ipChange = $ipChange;
        // When the runtime supports a replacement for this method's key, ipc$dispatch runs
        // instead, gets the receiver, and its result is returned in place of the body below.
        if (AndroidInstantRuntime.support(ipChange, "1602918219")) {
            return (String) ipChange.ipc$dispatch("1602918219", new Object[]{this});
        }
        return "AttachExtData{id=" + this.id + "}";
    }
}

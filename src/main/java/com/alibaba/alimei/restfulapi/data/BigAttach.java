/*
 * Describes a large attachment: two ids, file name, size, download and preview URLs, and a type
 * tag that starts as "mail"; toString lists every field for logs.
 */
package com.alibaba.alimei.restfulapi.data;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class BigAttach {
    private static transient IpChange $ipChange;
    public static final String MAIL_TYPE = "mail";
    public String bigAttachId;
    public String downloadUrl;
    public String fileName;
    /**
     * A long, so values above Integer.MAX_VALUE still fit.
     */
    public long fileSize;
    public String netDiskId;
    /**
     * Starts as MAIL_TYPE, so an instance whose type is never assigned reports "mail".
     */
    public String objectType = MAIL_TYPE;
    public String previewUrl;

    public String toString() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "728561034")) {
            return (String) ipChange.ipc$dispatch("728561034", new Object[]{this});
        }
        // Unset String fields print as "null", since StringBuilder.append writes null that way.
        StringBuilder sb = new StringBuilder();
        sb.append("BigAttach[bigAttachId=");
        sb.append(this.bigAttachId);
        sb.append(", downloadUrl=");
        sb.append(this.downloadUrl);
        sb.append(", fileName=");
        sb.append(this.fileName);
        sb.append(", fileSize=");
        sb.append(this.fileSize);
        sb.append(", objectType=");
        sb.append(this.objectType);
        sb.append(", previewUrl=");
        sb.append(this.previewUrl);
        sb.append(", netDiskId=");
        sb.append(this.netDiskId);
        sb.append("]");
        return sb.toString();
    }
}

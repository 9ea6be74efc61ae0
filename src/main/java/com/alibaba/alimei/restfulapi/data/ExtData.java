/*
 * Holds per-message extension values that Gson binds from x-aliyun-* JSON keys: an at-list, S/MIME
 * body and attachment crypto info, confidentiality settings and a password, end-to-end encryption,
 * IM pass-through and a web-mail URL. Getters and setters read and write the public fields
 * directly. Two predicates derive flags: a message counts as confidential, or as end-to-end
 * encrypted, when the matching string is non-empty, whatever its content. toString prints only the
 * at-list and IM pass-through values.
 */
package com.alibaba.alimei.restfulapi.data;

import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.annotations.SerializedName;

public class ExtData {
    /**
     * Set to null, which is also the Java default; as a static transient field, Gson skips it.
     */
    private static transient IpChange $ipChange = null;
    /**
     * The fields are public, so Gson and callers can set them directly without the setters;
     * end2EndEncryption and imThrough have no accessors here at all.
     */
    @SerializedName("x-aliyun-message-at")
    public String atList;
    @SerializedName("x-aliyun-smime-attachment-crypto")
    public String attachEptInfo;
    @SerializedName("x-aliyun-smime-body-crypto")
    public String bodyEptInfo;
    @SerializedName("x-aliyun-confidentiality-save")
    public String confidentiality;
    @SerializedName("x-aliynn-encrypt-passwd")
    public String confidentialityPw;
    @SerializedName("x-aliyun-p2p-encryption")
    public String end2EndEncryption;
    @SerializedName("x-aliyun-mail-through-im")
    public String imThrough;
    @SerializedName("x-aliyun-webmail-url")
    public String webUrl;

    public String getAtList() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1554879417")) {
            return (String) ipChange.ipc$dispatch("1554879417", new Object[]{this});
        }
        return this.atList;
    }

    public String getAttachEptInfo() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-712925024")) {
            return (String) ipChange.ipc$dispatch("-712925024", new Object[]{this});
        }
        return this.attachEptInfo;
    }

    public String getBodyEptInfo() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2052775907")) {
            return (String) ipChange.ipc$dispatch("2052775907", new Object[]{this});
        }
        return this.bodyEptInfo;
    }

    public String getConfidentiality() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-525984620")) {
            return (String) ipChange.ipc$dispatch("-525984620", new Object[]{this});
        }
        return this.confidentiality;
    }

    public String getConfidentialityPw() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-336396549")) {
            return (String) ipChange.ipc$dispatch("-336396549", new Object[]{this});
        }
        return this.confidentialityPw;
    }

    public String getWebUrl() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1216668477")) {
            return (String) ipChange.ipc$dispatch("-1216668477", new Object[]{this});
        }
        return this.webUrl;
    }

    public boolean isConfidentialityMail() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1809199551")) {
            // The dispatched result arrives as an Object and is unboxed; a null result would throw
            // NullPointerException at booleanValue().
            return ((Boolean) ipChange.ipc$dispatch("1809199551", new Object[]{this})).booleanValue();
        }
        // Any non-empty text counts, so "0" or "false" still gives true; null and "" give false,
        // because TextUtils.isEmpty treats null as empty.
        return !TextUtils.isEmpty(this.confidentiality);
    }

    public boolean isEptMail() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-519397924")) {
            return ((Boolean) ipChange.ipc$dispatch("-519397924", new Object[]{this})).booleanValue();
        }
        // Same presence rule as isConfidentialityMail: for example end2EndEncryption = "0" gives
        // true and null gives false.
        return !TextUtils.isEmpty(this.end2EndEncryption);
    }

    public void setAtList(String atList) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-438470331")) {
            ipChange.ipc$dispatch("-438470331", new Object[]{this, atList});
            return;
        }
        this.atList = atList;
    }

    public void setAttachEptInfo(String attachEptInfo) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1800464342")) {
            ipChange.ipc$dispatch("1800464342", new Object[]{this, attachEptInfo});
            return;
        }
        this.attachEptInfo = attachEptInfo;
    }

    public void setBodyEptInfo(String bodyEptInfo) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1206559731")) {
            ipChange.ipc$dispatch("1206559731", new Object[]{this, bodyEptInfo});
            return;
        }
        this.bodyEptInfo = bodyEptInfo;
    }

    /**
     * Stores the value unchanged; null or "" makes isConfidentialityMail false, and any other text
     * makes it true.
     */
    public void setConfidentiality(String confidentiality) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1156159330")) {
            ipChange.ipc$dispatch("1156159330", new Object[]{this, confidentiality});
            return;
        }
        this.confidentiality = confidentiality;
    }

    public void setConfidentialityPw(String confidentialityPw) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-827363621")) {
            ipChange.ipc$dispatch("-827363621", new Object[]{this, confidentialityPw});
            return;
        }
        this.confidentialityPw = confidentialityPw;
    }

    public void setWebUrl(String webUrl) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-457109125")) {
            ipChange.ipc$dispatch("-457109125", new Object[]{this, webUrl});
            return;
        }
        this.webUrl = webUrl;
    }

    public String toString() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1297907792")) {
            return (String) ipChange.ipc$dispatch("1297907792", new Object[]{this});
        }
        // The confidentiality values, the password, the crypto info and the web URL are left out
        // of this string.
        StringBuilder sb = new StringBuilder();
        sb.append("ExtData[atList: ");
        sb.append(this.atList);
        sb.append(", imThrough: ");
        sb.append(this.imThrough);
        sb.append("]");
        return sb.toString();
    }
}

/*
 * Models mail extension headers that Gson reads from x-aliyun-* keys: action type, confidentiality
 * flags and identity, end-to-end encryption, two IM pass-through keys, and S/MIME send and receive
 * sign and encrypt values. Most flags arrive as strings, and the is* predicates turn them into
 * booleans. The confidentiality, forbidden and S/MIME receive checks are true only for the exact
 * string "1". End-to-end encryption is true for any non-empty value. The watermark flag is a plain
 * boolean with no key annotation.
 */
package com.alibaba.alimei.restfulapi.data;

import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.annotations.SerializedName;

public class MailExtHeader {
    private static transient IpChange $ipChange;
    @SerializedName("x-aliyun-action-type")
    public String actionType;
    @SerializedName("x-aliyun-confidentiality-forbidden")
    public String confidentialityForbidden;
    /**
     * Has no SerializedName, so Gson matches it by the field name confidentialityHasWaterMark; it
     * stays false unless set.
     */
    public boolean confidentialityHasWaterMark = false;
    @SerializedName("x-aliyun-confidentiality-identity")
    public String confidentialityIdentity;
    @SerializedName("x-aliyun-confidentiality-mail")
    public String confidentialityMail;
    @SerializedName("x-aliyun-p2p-encryption")
    public String end2EndEncryption;
    /**
     * Two separate keys feed imNewThrough and imThrough; getImThrough, setImThrough, the
     * one-argument constructor and toString all deal only with imThrough.
     */
    @SerializedName("x-aliyun-im-through")
    public String imNewThrough;
    @SerializedName("x-aliyun-mail-though-im")
    public String imThrough;
    /**
     * The receive-side S/MIME values have predicates but no setters here, while the send-side ones
     * below have setters but no getters or predicates.
     */
    @SerializedName("x-aliyun-smime-recv-encrypt")
    public String smimeRecvEncrypt;
    @SerializedName("x-aliyun-smime-recv-sign")
    public String smimeRecvSign;
    @SerializedName("x-aliyun-smime-send-encrypt")
    public String smimeSendEncrypt;
    @SerializedName("x-aliyun-smime-send-sign")
    public String smimeSendSign;

    /**
     * Leaves every String field null and the watermark false; Gson can build instances through
     * this no-argument constructor.
     */
    public MailExtHeader() {
    }

    /**
     * Fills only imThrough; every other field keeps its default of null or false.
     */
    public MailExtHeader(String imThrough) {
        this.imThrough = imThrough;
    }

    public String getActionType() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "278202988")) {
            return (String) ipChange.ipc$dispatch("278202988", new Object[]{this});
        }
        return this.actionType;
    }

    public String getConfidentialityForbidden() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2001733391")) {
            return (String) ipChange.ipc$dispatch("2001733391", new Object[]{this});
        }
        return this.confidentialityForbidden;
    }

    public String getConfidentialityIdentity() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1064829534")) {
            return (String) ipChange.ipc$dispatch("1064829534", new Object[]{this});
        }
        return this.confidentialityIdentity;
    }

    public String getConfidentialityMail() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "9442135")) {
            return (String) ipChange.ipc$dispatch("9442135", new Object[]{this});
        }
        return this.confidentialityMail;
    }

    public String getImThrough() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2136744933")) {
            return (String) ipChange.ipc$dispatch("-2136744933", new Object[]{this});
        }
        return this.imThrough;
    }

    public boolean isConfidentialityHasWaterMark() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1725022328")) {
            return ((Boolean) ipChange.ipc$dispatch("1725022328", new Object[]{this})).booleanValue();
        }
        return this.confidentialityHasWaterMark;
    }

    public boolean isConfidentialityMail() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2064887723")) {
            return ((Boolean) ipChange.ipc$dispatch("2064887723", new Object[]{this})).booleanValue();
        }
        // Exact match on "1": null, "0", "true" or " 1" all give false, and TextUtils.equals
        // accepts null without throwing.
        return TextUtils.equals("1", this.confidentialityMail);
    }

    public boolean isEnd2EndEncryptMail() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-264033326")) {
            return ((Boolean) ipChange.ipc$dispatch("-264033326", new Object[]{this})).booleanValue();
        }
        // Unlike the "1" checks, any non-empty string counts here, so "0" gives true and only null
        // or "" give false.
        return !TextUtils.isEmpty(this.end2EndEncryption);
    }

    public boolean isForbidden() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "185151983")) {
            return ((Boolean) ipChange.ipc$dispatch("185151983", new Object[]{this})).booleanValue();
        }
        // Same exact-"1" rule as isConfidentialityMail, applied to confidentialityForbidden.
        return TextUtils.equals("1", this.confidentialityForbidden);
    }

    public boolean isSmimeRecvEncrypt() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-339496814")) {
            return ((Boolean) ipChange.ipc$dispatch("-339496814", new Object[]{this})).booleanValue();
        }
        // Exact-"1" rule; for example smimeRecvEncrypt = "1" gives true and "0" or null gives
        // false.
        return TextUtils.equals("1", this.smimeRecvEncrypt);
    }

    public boolean isSmimeRecvSign() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-227409986")) {
            return ((Boolean) ipChange.ipc$dispatch("-227409986", new Object[]{this})).booleanValue();
        }
        // Exact-"1" rule, applied to smimeRecvSign.
        return TextUtils.equals("1", this.smimeRecvSign);
    }

    public void setActionType(String actionType) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2075525390")) {
            ipChange.ipc$dispatch("-2075525390", new Object[]{this, actionType});
            return;
        }
        this.actionType = actionType;
    }

    public void setConfidentialityForbidden(String confidentialityForbidden) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-856622161")) {
            ipChange.ipc$dispatch("-856622161", new Object[]{this, confidentialityForbidden});
            return;
        }
        this.confidentialityForbidden = confidentialityForbidden;
    }

    public void setConfidentialityHasWaterMark(boolean confidentialityHasWaterMark) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-161874990")) {
            // Boolean.valueOf boxes the primitive so it can travel in the Object array passed to
            // ipc$dispatch.
            ipChange.ipc$dispatch("-161874990", new Object[]{this, Boolean.valueOf(confidentialityHasWaterMark)});
            return;
        }
        this.confidentialityHasWaterMark = confidentialityHasWaterMark;
    }

    public void setConfidentialityIdentity(String confidentialityIdentity) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-704471336")) {
            ipChange.ipc$dispatch("-704471336", new Object[]{this, confidentialityIdentity});
            return;
        }
        this.confidentialityIdentity = confidentialityIdentity;
    }

    public void setConfidentialityMail(String confidentialityMail) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1967395583")) {
            ipChange.ipc$dispatch("1967395583", new Object[]{this, confidentialityMail});
            return;
        }
        this.confidentialityMail = confidentialityMail;
    }

    public void setImThrough(String imThrough) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "515178939")) {
            ipChange.ipc$dispatch("515178939", new Object[]{this, imThrough});
            return;
        }
        this.imThrough = imThrough;
    }

    public void setSmimeSendEncrypt(String smimeSendEncrypt) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-529522964")) {
            ipChange.ipc$dispatch("-529522964", new Object[]{this, smimeSendEncrypt});
            return;
        }
        this.smimeSendEncrypt = smimeSendEncrypt;
    }

    public void setSmimeSendSign(String smimeSendSign) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1887763312")) {
            ipChange.ipc$dispatch("1887763312", new Object[]{this, smimeSendSign});
            return;
        }
        this.smimeSendSign = smimeSendSign;
    }

    public String toString() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1687234620")) {
            return (String) ipChange.ipc$dispatch("1687234620", new Object[]{this});
        }
        // Prints imThrough, the identity and the four S/MIME values; actionType, imNewThrough, the
        // confidentiality mail and forbidden flags, the end-to-end value and the watermark are not
        // printed.
        StringBuilder sb = new StringBuilder();
        sb.append("MailExtHeader[");
        sb.append("imThrough:");
        sb.append(this.imThrough);
        sb.append(", confidentialityIdentity:");
        sb.append(this.confidentialityIdentity);
        sb.append(", simeSendSign:");
        sb.append(this.smimeSendSign);
        sb.append(", simeSendEncrypt:");
        sb.append(this.smimeSendEncrypt);
        sb.append(", simeRecvSign:");
        sb.append(this.smimeRecvSign);
        sb.append(", simeRecvEncrypt:");
        sb.append(this.smimeRecvEncrypt);
        sb.append("]");
        return sb.toString();
    }
}

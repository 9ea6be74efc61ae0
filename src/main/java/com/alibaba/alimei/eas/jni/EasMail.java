/*
 * Mutable mail record that saveMail and sendMail take, holding one message's headers, bodies,
 * flags, recipients, attachments and optional meeting invitation. Callers read and write the
 * public fields directly. Only action has a getter, which, like toString, first lets the IpChange
 * hook take the call. String fields start empty, while lists, addresses and meetingInfo start
 * null. Code that fills or reads a mail must therefore tell an absent recipient list from an empty
 * one.
 */
package com.alibaba.alimei.eas.jni;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;

import app.model2.EasAddress;
import app.model2.EasAttachment;

public final class EasMail {

    private static transient IpChange $ipChange;
    public EasAction action = EasAction.UNKNOWN;
    /**
     * The explicit null here is the same starting value that cc, to, replyTo, attachList and
     * resourceList get by default.
     */
    public ArrayList<EasAddress> bcc = null;
    /**
     * A new mail starts UNLOADED even though htmlBody and textBody are already non-null empty
     * strings.
     */
    public EasBodyLoadFlag bodyLoadFlag = EasBodyLoadFlag.UNLOADED;
    public ArrayList<EasAddress> cc;
    public boolean favorite = false;
    public boolean forwardCalendar = false;
    public boolean forwarded = false;
    public EasAddress from;
    public String htmlBody = "";
    public int memberExistFlag = 0;
    public EasMailCalendar meetingInfo;
    public EasMailPrority priority = EasMailPrority.NORMAL;
    public ArrayList<EasAttachment> attachList;
    public boolean read = false;
    public String referId = "";
    public ArrayList<EasAttachment> resourceList;
    public ArrayList<EasAddress> replyTo;
    public boolean replied = false;
    public String serverConversationId = "";
    public String serverId = "";
    public String subject = "";
    public String summary = "";
    public String textBody = "";
    public long timeStamp = 0;
    public ArrayList<EasAddress> to;

    public EasAction getAction() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-702158007") ? (EasAction) ipChange.ipc$dispatch("-702158007", new Object[]{this}) : this.action;
    }

    @Override
    public String toString() {
        IpChange ipChange = $ipChange;
        // Prints all 25 fields, full bodies included, so the output grows with message size. The
        // labels timeStampe and prority differ from the field names, so searches of this output
        // must use those spellings.
        return AndroidInstantRuntime.support(ipChange, "-429067910") ? (String) ipChange.ipc$dispatch("-429067910", new Object[]{this}) : "EasMail{action=" + this.action + ",memberExistFlag=" + this.memberExistFlag + ",subject=" + this.subject + ",serverId=" + this.serverId + ",referId=" + this.referId + ",timeStampe=" + this.timeStamp + ",summary=" + this.summary + ",htmlBody=" + this.htmlBody + ",textBody=" + this.textBody + ",bodyLoadFlag=" + this.bodyLoadFlag + ",forwarded=" + this.forwarded + ",replied=" + this.replied + ",read=" + this.read + ",favorite=" + this.favorite + ",prority=" + this.priority + ",from=" + this.from + ",to=" + this.to + ",cc=" + this.cc + ",bcc=" + this.bcc + ",replyTo=" + this.replyTo + ",meetingInfo=" + this.meetingInfo + ",serverConversationId=" + this.serverConversationId + ",resourceList=" + this.resourceList + ",attachList=" + this.attachList + ",forwardCalendar=" + this.forwardCalendar + "}";
    }
}

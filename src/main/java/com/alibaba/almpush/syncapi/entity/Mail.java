/*
 * Holds one mail as passed through the sync API, adding to Item's action and local id the
 * addresses, subject, flags, bodies, attachments and an optional calendar item. The fields are
 * public and are mirrored by getter and setter pairs. Setters store the reference they are given
 * and copy nothing. Getters for the primitive boolean fields return a boxed Boolean, which is
 * never null.
 */
package com.alibaba.almpush.syncapi.entity;

import com.alibaba.alimei.restfulapi.data.AliAddress;
import com.alibaba.alimei.restfulapi.data.Attach;
import com.alibaba.almpush.syncapi.entity.calendar.CalendarItem;

import java.util.List;

public class Mail extends Item {

    public String folderId;
    public int referType;
    public String referItemId;
    /**
     * Address lists, flag list and attachment lists stay null until set, so callers must check
     * before iterating.
     */
    public List<AliAddress> to;
    public List<AliAddress> cc;
    public List<AliAddress> bcc;
    /**
     * A single address, unlike the list-valued recipient fields.
     */
    public AliAddress from;
    public List<AliAddress> replyTo;
    public String subject;
    public long date;
    public boolean read;
    public boolean replied;
    public boolean forwarded;
    /**
     * Starts at 3, so a Mail whose priority is never set reports 3.
     */
    public int priority = 3;
    public List<Integer> flagList;
    public String summary;
    public String bodyHTML;
    public String itemId;
    public String messageId;
    public String sessionId;
    public boolean autoQuote;
    /**
     * attachList and resourceList are kept as separate lists of the same Attach type.
     */
    public List<Attach> attachList;
    public List<Attach> resourceList;
    /**
     * Stays null for a mail that has no calendar item set.
     */
    public CalendarItem calendar;

    public int getReferType() {
        return referType;
    }

    public void setReferType(int referType) {
        this.referType = referType;
    }

    public String getReferItemId() {
        return referItemId;
    }

    public void setReferItemId(String referItemId) {
        this.referItemId = referItemId;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public List<AliAddress> getTo() {
        return to;
    }

    /**
     * The given list is stored directly, so later changes to it are seen through this Mail.
     */
    public void setTo(List<AliAddress> to) {
        this.to = to;
    }

    public List<AliAddress> getCc() {
        return cc;
    }

    public void setCc(List<AliAddress> cc) {
        this.cc = cc;
    }

    public List<AliAddress> getBcc() {
        return bcc;
    }

    public void setBcc(List<AliAddress> bcc) {
        this.bcc = bcc;
    }

    public AliAddress getFrom() {
        return from;
    }

    public void setFrom(AliAddress from) {
        this.from = from;
    }

    public List<AliAddress> getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(List<AliAddress> replyTo) {
        this.replyTo = replyTo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Autoboxes the primitive field, so the result is TRUE or FALSE and never null. getReplied,
     * getForwarded and isAutoQuote do the same.
     */
    public Boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Boolean getReplied() {
        return replied;
    }

    public void setReplied(boolean replied) {
        this.replied = replied;
    }

    public Boolean getForwarded() {
        return forwarded;
    }

    public void setForwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public List<Integer> getFlagList() {
        return flagList;
    }

    public void setFlagList(List<Integer> flagList) {
        this.flagList = flagList;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getBodyHTML() {
        return bodyHTML;
    }

    public void setBodyHTML(String bodyHTML) {
        this.bodyHTML = bodyHTML;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<Attach> getAttachList() {
        return attachList;
    }

    public void setAttachList(List<Attach> attachList) {
        // The given list is stored as is, so the caller and this Mail share one list.
        this.attachList = attachList;
    }

    public List<Attach> getResourceList() {
     
        return resourceList;
    }

    public void setResourceList(List<Attach> resourceList) {
      
        this.resourceList = resourceList;
    }

    public CalendarItem getCalendar() {
        return calendar;
    }

    public void setCalendar(CalendarItem calendar) {
        this.calendar = calendar;
    }

    /**
     * Named with "is" but returns a boxed Boolean, not a primitive.
     */
    public Boolean isAutoQuote() {
        return autoQuote;
    }

    public void setAutoQuote(boolean autoQuote) {
        this.autoQuote = autoQuote;
    }

}

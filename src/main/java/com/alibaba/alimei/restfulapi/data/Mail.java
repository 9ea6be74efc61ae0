package com.alibaba.alimei.restfulapi.data;

import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.restfulapi.support.GsonTools;

import java.util.List;

/**
 * All fields are public, so they can be set directly or through the accessors. Both routes write
 * the same field, and neither checks its value.
 */
public class Mail extends Item {

    /**
     * Expected to hold a MailReferType value (1, 2 or 3). It stays 0, which matches none of them,
     * until it is set.
     */
    public int referType;

    public String referItemId;

    public String folderId;

    /**
     * The Boolean fields stay null until set. Null means "not given", which is distinct from
     * false.
     */
    public Boolean autoQuote;

    public List<AliAddress> to;

    public List<AliAddress> cc;

    public List<AliAddress> bcc;

    // sender
    public AliAddress from;

    // reply to
    public List<AliAddress> replyTo;

    public String subject;

    public long date;

    public Boolean read;

    public Boolean replied;

    public Boolean forwarded;

    /**
     * Defaults to 5 when the caller never sets a priority.
     */
    public int priority = 5;

    public List<Integer> flagList;

    public String summary;

    public String bodyHTML;

    public String messageId;

    public String sessionId;

    public List<Attach> attachList;

    public List<Attach> resourceList;
    
    public Calendar calendar;


    public List<String> tags;
    
    

    /**
     * clientId
     */
    public String clientId;
    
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

    /**
     * @return the to
     */
    public List<AliAddress> getTo() {
        return to;
    }

    /**
     * @param to the to to set
     */
    public void setTo(List<AliAddress> to) {
        this.to = to;
    }

    /**
     * @return the cc
     */
    public List<AliAddress> getCc() {
        return cc;
    }

    /**
     * @param cc the cc to set
     */
    public void setCc(List<AliAddress> cc) {
        this.cc = cc;
    }

    /**
     * @return the bcc
     */
    public List<AliAddress> getBcc() {
        return bcc;
    }

    /**
     * @param bcc the bcc to set
     */
    public void setBcc(List<AliAddress> bcc) {
        this.bcc = bcc;
    }

    /**
     * @return the from
     */
    public AliAddress getFrom() {
        return from;
    }

    /**
     * @param from the from to set
     */
    public void setFrom(AliAddress from) {
        this.from = from;
    }

    /**
     * @return the replyTo
     */
    public List<AliAddress> getReplyTo() {
        return replyTo;
    }

    /**
     * @param replyTo the replyTo to set
     */
    public void setReplyTo(List<AliAddress> replyTo) {
        this.replyTo = replyTo;
    }

    /**
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @param subject the subject to set
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * @return the date
     */
    public long getDate() {
        return date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(long date) {
        this.date = date;
    }

    /**
     * @return the read
     */
    public Boolean getRead() {
        // This returns null if read was never set. Assigning the result to a boolean then throws
        // NullPointerException.
        return read;
    }

    /**
     * @param read the read to set
     */
    public void setRead(boolean read) {
        // This is overloaded with setRead(Boolean). A boolean argument picks this method, while a
        // null or Boolean argument picks the other. Both write the same field.
        this.read = read;
    }

    /**
     * @return the replied
     */
    public Boolean getReplied() {
        return replied;
    }

    /**
     * @param replied the replied to set
     */
    public void setReplied(boolean replied) {
        this.replied = replied;
    }

    /**
     * @return the forwarded
     */
    public Boolean getForwarded() {
        return forwarded;
    }

    /**
     * @param forwarded the forwarded to set
     */
    public void setForwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    /**
     * @return the priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * @param priority the priority to set
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * @return the flagList
     */
    public List<Integer> getFlagList() {
        return flagList;
    }

    /**
     * @param flagList the flagList to set
     */
    public void setFlagList(List<Integer> flagList) {
        this.flagList = flagList;
    }

    /**
     * @return the summary
     */
    public String getSummary() {
        return summary;
    }

    /**
     * @param summary the summary to set
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * @return the bodyHTML
     */
    public String getBodyHTML() {
        return bodyHTML;
    }

    /**
     * @param bodyHTML the bodyHTML to set
     */
    public void setBodyHTML(String bodyHTML) {
        this.bodyHTML = bodyHTML;
    }

    /**
     * @return the messageId
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * @param messageId the messageId to set
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * @return the sessionId
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * @param sessionId the sessionId to set
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * @return the attachList
     */
    public List<Attach> getAttachList() {
        return attachList;
    }

    /**
     * @param attachList the attachList to set
     */
    public void setAttachList(List<Attach> attachList) {
        this.attachList = attachList;
    }

    public List<Attach> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<Attach> resourceList) {
        this.resourceList = resourceList;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * This returns Boolean rather than boolean, so JavaBeans introspection does not treat it as
     * the property getter. getAutoQuote is the getter that bean tools see.
     */
    public Boolean isAutoQuote() {
        return autoQuote;
    }

    public void setAutoQuote(boolean autoQuote) {
        this.autoQuote = autoQuote;
    }
    public Boolean getAutoQuote() {
        return autoQuote;
    }

    public void setAutoQuote(Boolean autoQuote) {
        this.autoQuote = autoQuote;
    }

    /**
	 * @return the tags
	 */
	public List<String> getTags() {
		return tags;
	}

	/**
	 * @param tags the tags to set
	 */
	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public void setRead(Boolean read) {
		this.read = read;
	}

	public void setReplied(Boolean replied) {
		this.replied = replied;
	}

	public void setForwarded(Boolean forwarded) {
		this.forwarded = forwarded;
	}

	 public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/** The plain text body, next to bodyHTML. */
	public String bodyPlain;
	/** Sent on behalf of another address than the account's own. */
	public boolean proxySend;
	/** Encryption, confidentiality and @ data of the mail. */
	public ExtData extData;
	public MailExtHeader extendHeaders;
	/** When a timed mail goes out (null: at once). */
	public String timingSend;
	/** Each recipient gets a copy of their own. */
	public boolean separatedSend;
	public boolean isCovertToInlineImg;
	public List<BigAttach> bigAttachList;
	/** The IMAP uid of a mail of an IMAP account. */
	public long uid;
	public String references;
	/** Where the text, html and calendar parts of an IMAP mail are, and how they are encoded. */
	public String textPartId, textEncoding, textContentType;
	public String htmlPartId, htmlEncoding, htmlContentType;
	public String calendarPartId, calendarEncoding, calendarContentType;

	public String getBodyPlain() {
		return bodyPlain;
	}

	public void setBodyPlain(String bodyPlain) {
		this.bodyPlain = bodyPlain;
	}

	public boolean isEptMail() {
		return extData != null && extData.isEptMail();
	}

	public boolean isConfientialityMail() {
		return extData != null && extData.isConfidentialityMail();
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setReferences(String references) {
		this.references = references;
	}

	public String getTextPartId() {
		return textPartId;
	}

	public void setTextPartId(String textPartId) {
		this.textPartId = textPartId;
	}

	public void setTextEncoding(String textEncoding) {
		this.textEncoding = textEncoding;
	}

	public void setTextContentType(String textContentType) {
		this.textContentType = textContentType;
	}

	public String getHtmlPartId() {
		return htmlPartId;
	}

	public void setHtmlPartId(String htmlPartId) {
		this.htmlPartId = htmlPartId;
	}

	public void setHtmlEncoding(String htmlEncoding) {
		this.htmlEncoding = htmlEncoding;
	}

	public void setHtmlContentType(String htmlContentType) {
		this.htmlContentType = htmlContentType;
	}

	public String getCalendarPartId() {
		return calendarPartId;
	}

	public void setCalendarPartId(String calendarPartId) {
		this.calendarPartId = calendarPartId;
	}

	public void setCalendarEncoding(String calendarEncoding) {
		this.calendarEncoding = calendarEncoding;
	}

	public void setCalendarContentType(String calendarContentType) {
		this.calendarContentType = calendarContentType;
	}

	public String toJson() {
		return GsonTools.getGsonInstance().toJson(this);
	}

	/** A short log line of the mail: ids, folder, action and counts, without its content. */
	public String briefInfo() {
		return "Mail [itemId=" + itemId + ", clientId=" + clientId + ", action=" + action + ", folderId=" + folderId
				+ ", referItemId=" + referItemId + ", referType=" + referType + ", to=" + size(to) + ", cc=" + size(cc)
				+ ", bcc=" + size(bcc) + ", attachments=" + size(attachList) + ", bigAttachments=" + size(bigAttachList)
				+ ", timingSend=" + timingSend + "]";
	}

	private static int size(List<?> list) {
		return list == null ? 0 : list.size();
	}

	@Override
    public String toString() {
	    // The output includes the full bodyHTML and every recipient list. It can be large and
	    // carries message content.
	    return "Mail [referType=" + referType + ", referItemId=" + referItemId + ", folderId=" + folderId + ", autoQuote=" + autoQuote + ", to=" + to + ", cc=" + cc + ", bcc=" + bcc + ", from=" + from + ", replyTo="
	            + replyTo + ", subject=" + subject + ", date=" + date + ", read=" + read + ", replied=" + replied + ", forwarded=" + forwarded + ", priority=" + priority + ", flagList=" + flagList + ", summary="
	            + summary + ", bodyHTML=" + bodyHTML + ", messageId=" + messageId + ", sessionId=" + sessionId + ", attachList=" + attachList + ", resourceList=" + resourceList + ", calendar=" + calendar
	            + ", tags=" + tags + ", clientId=" + clientId + "]";
    }
}

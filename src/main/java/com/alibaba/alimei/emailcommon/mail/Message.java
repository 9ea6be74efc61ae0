/*
 * Models an abstract mail message placed in a folder with a uid, a set of flags, sent and internal
 * dates and a size. Equality and hashing both use the folder's name, the account identity and the
 * uid. Two message objects are therefore equal when they carry the same uid in same-named folders
 * of the same account. Subclasses supply the headers, recipients, subject and body.
 */
package com.alibaba.alimei.emailcommon.mail;

import java.util.Date;
import java.util.HashSet;

public abstract class Message implements MessageContainer, MessagePart {
	protected Folder folder;
	protected String uid;

    private MessageReference reference = null;

	/**
	 * getSize treats any value under 1000 as 1000, so this default is also the smallest size ever
	 * reported.
	 */
	protected int size = 1000;
	
	/**
	 * Because flags are kept in a set, setting the same flag twice leaves one entry.
	 */
	protected HashSet<Flag> flags = new HashSet<Flag>();
	
	protected Date date;

	protected Date internalDate;
	
	/**
	 * Passed to toArray so that an empty flag set returns this shared array and a non-empty one
	 * gets a new array of the right length.
	 */
	private static final Flag[] EMPTY_FLAGS = new Flag[0];

	@Override
	public boolean equals(Object o) {
		// Both messages must have a non-null folder, folder name, account identity and uid, or the
		// comparison throws NullPointerException.
		if (o == null || !(o instanceof Message)) {
			return false;
		}
		Message message = (Message) o;
		return folder.getName().equals(message.getFolder().getName())
				&& folder.getAccount().getIdentity().equals(message.getFolder().getAccount().getIdentity())
				&& uid.equals(message.getUid());
	}

	
	@Override
	public int hashCode() {
		// Combines the same three fields as equals with the usual multiply-by-31 scheme, so equal
		// messages always get equal hashes.
		int result = 1;
	    result = 31 * result + folder.getName().hashCode();
	    result = 31 * result + folder.getAccount().getIdentity().hashCode();
	    result = 31 * result + uid.hashCode();
	    return result;
	}
	
	/**
	 * true adds the flag and false removes it; removing a flag that is absent does nothing.
	 */
	public void setFlag(Flag flag, boolean set) throws MessagingException {
        if (set) {
            flags.add(flag);
        }
        else {
            flags.remove(flag);
        }
	}

    /**
     * Changing the returned array does not change the message's flags.
     */
    public Flag[] getFlags() {
        return flags.toArray(EMPTY_FLAGS);
    }

    public Folder getFolder() {
    	return folder;
    }

    /**
     * Drops the stored reference, which belonged to the old uid.
     */
    public void setUid(String uid) {
        this.reference = null;
        this.uid = uid;
    }

    /**
     * Does nothing here; Folder.updateMessageUids relies on subclasses to give it an effect.
     */
    public void updateUid(String newId) throws MessagingException {
    }

    public String getUid() {
        return uid;
    }

    public boolean isSet(Flag flag) {
        return flags.contains(flag);
    }

	public Date getSentDate() {
		return date;
	}

	public void setSentDate(Date date) {
		this.date = date;
	}

	/** The date the server stored the message (IMAP INTERNALDATE); null when unknown. */
	public Date getInternalDate() {
		return internalDate;
	}

	/**
	 * Clamps small sizes: a stored 250 returns 1000, while 4096 returns 4096.
	 */
	public int getSize() {
		if (size < 1000) {
			return 1000;
		} else {
			return size;
		}
	}

	public enum RecipientType {
		TO, CC, BCC,
	}
	
	public abstract void setRecipients(RecipientType type, Address[] addresses) throws MessagingException;
	@Override
	public abstract void addHeader(String name, String value) throws MessagingException;
	public abstract String getMessageId();
	@Override
	public abstract MessagePart getBody();
	public abstract Address[] getFrom();
	public abstract Date getReceivedDate();
	public abstract Address[] getRecipients(RecipientType type) throws MessagingException;
	public abstract Address[] getReplyTo();
	public abstract String[] getReferences() throws MessagingException;
	public abstract String getSubject() throws MessagingException;
	public abstract void setSubject(String subject) throws MessagingException;
	@Override
	public abstract String[] getHeader(String name) throws MessagingException;

}

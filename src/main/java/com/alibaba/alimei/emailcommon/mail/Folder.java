/*
 * Defines an abstract mail folder bound to an account and an optional path. Subclasses supply
 * opening, existence checks, creation, message lookup, listing, fetching, appending and flag
 * changes. The base class gives defaults that subclasses may replace: the full name falls back to
 * the name, attributes are null, and part fetching, copying and closing do nothing. Search always
 * throws. updateMessageUids uses the subclass's getMessage to find each message again by uid
 * before updating it.
 */
package com.alibaba.alimei.emailcommon.mail;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.api.CommonEmailSdk;
import com.alibaba.alimei.framework.SDKError;

import java.util.List;
import java.util.Set;

import app.mail.callback.MessageCallback;

public abstract class Folder {

    public enum FolderClass {
        NONE,
        NO_CLASS,
        INHERITED,
        FIRST_CLASS,
        SECOND_CLASS,
    }

    public enum OpenMode {
        READ_WRITE,
        READ_ONLY,
    }

    public enum FolderType {
        HOLDS_FOLDERS,
        HOLDS_MESSAGES
    }

    private String name = null;

    private long lastFetchTime = 0;
    private long lastCheckTime = 0;

	protected final Account account;

	protected final List<String> path;

    /**
     * Built this way, the folder has a null path, so getPath returns null.
     */
    protected Folder(Account account) {
        this.account = account;
        path = null;
    }

    protected Folder(Account account, List<String> path) {
        this.account = account;
        this.path = path;
    }

    public Account getAccount() {
    	return account;
    }

    public List<String> getPath() {
    	return path;
    }

    public abstract void open(OpenMode mode) throws MessagingException;

    public abstract boolean exists() throws MessagingException;

    public abstract boolean create(FolderType type) throws MessagingException;

    public abstract Message getMessage(String uid) throws MessagingException;

    public abstract int getMessageCount() throws MessagingException;

    public abstract String getName();

    /** The folder's full path on the server; the name unless a store knows more. */
    public String getFullName() {
        return getName();
    }

    /** The server's attributes of the folder, lower case ("\\sent", ...); null when unknown. */
    public List<String> getAttributes() {
        return null;
    }

    public abstract void appendMessages(Message[] messages) throws MessagingException;

    public abstract Message[] getMessages(int start, int end, MessageCallback listener) throws MessagingException;

    public abstract Message[] getMessages(int start, int end, int limit, MessageCallback listener) throws MessagingException;

    public abstract void fetch(Message[] messages, FetchProfile fp, MessageCallback listener) throws MessagingException;

    /**
     * The base implementation returns without doing anything, whatever the arguments.
     */
    public void fetchPart(Message message, MessageContainer messagePart, String messageIds, MessageCallback operationListener) throws MessagingException {
        if (CommonEmailSdk.DEBUG) {
        }
    }

    public abstract void setFlags(Message[] messages, Flag[] flags, boolean value) throws MessagingException;

    /**
     * Flags are reported as supported unless a subclass overrides this.
     */
    public boolean supportsFlags() {
        return true;
    }

    public void copyMessages(Message[] msgs, Folder folder) throws MessagingException {
    }

    /**
     * Each uid is looked up again through getMessage, and updateUid runs on the returned object,
     * not on the array element; Message.updateUid is empty in the base class, so the effect comes
     * from the subclass.
     */
    public void updateMessageUids(Message[] messages, String folderId) throws MessagingException {
        for (Message message : messages) {
            getMessage(message.getUid()).updateUid(folderId);
        }
    }

    public void close() throws MessagingException {
    }

    /**
     * Every call on the base class throws; callers can tell this case apart by the
     * SEARCH_NOT_SUPPORT_ERROR carried in the exception.
     */
    public List<Message> search(final String query, final Set<Flag> requiredFlags, final Set<Flag> forbiddenFlags) throws MessagingException {
        throw new MessagingException(SDKError.SEARCH_NOT_SUPPORT_ERROR, "does not support searches on this folder type");
    }

    /**
     * Prints the folder's name, so it shows whatever getName returns, including null.
     */
    @Override
    public String toString() {
        return getName();
    }
}

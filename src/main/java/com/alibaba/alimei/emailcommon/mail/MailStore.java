package com.alibaba.alimei.emailcommon.mail;

import java.util.List;

/**
 * The incoming store of an account: its folders on the server.
 */
public abstract class MailStore {

    /** Connects and logs in; a refused login or an unreachable server throws. */
    public abstract void checkSettings() throws MessagingException;

    public abstract Folder getFolder(String name) throws MessagingException;

    public abstract List<? extends Folder> getPersonalNamespaces() throws MessagingException;

    public void close() {
    }
}

package com.alibaba.alimei.emailcommon.mail;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A Part is a portion of a Message. Messages and body parts are all Parts
 * and can have an arbitrary set of headers.
 */
public interface Part {

    public abstract void setHeader(String name, String value) throws MessagingException;

    public abstract String getContentType() throws MessagingException;

    /**
     * Adds a value beside any existing ones, unlike setHeader. getHeader returns every value as an
     * array.
     */
    public abstract void addHeader(String name, String value) throws MessagingException;

    public abstract String[] getHeader(String name) throws MessagingException;

    public abstract void writeTo(OutputStream out) throws IOException,
            MessagingException;

    public abstract String getDisposition() throws MessagingException;

    public abstract String getContentId() throws MessagingException;

    public abstract String getMimeType() throws MessagingException;

    /**
     * getSize and getBody are the only members of Part that declare no MessagingException.
     */
    public abstract int getSize();

    public abstract void commit() throws MessagingException;

    public abstract Body getBody();

    public abstract void setBody(Body body) throws MessagingException;

}

package com.alibaba.alimei.emailcommon.mail;

/**
 * A message or a part of one: headers plus a content (MessagePart).
 */
public interface MessageContainer {

    void setHeader(String name, String value) throws MessagingException;

    void addHeader(String name, String value) throws MessagingException;

    String[] getHeader(String name) throws MessagingException;

    String getContentType() throws MessagingException;

    String getDisposition() throws MessagingException;

    String getContentId() throws MessagingException;

    String getMimeType() throws MessagingException;

    MessagePart getBody();
}

package com.alibaba.alimei.emailcommon.mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The content of a message or of one of its parts: readable as a stream, writable in its transfer
 * encoding.
 */
public interface MessagePart {

    InputStream getInputStream() throws MessagingException;

    void writeTo(OutputStream out) throws IOException, MessagingException;

    void setEncoding(String encoding) throws MessagingException;
}

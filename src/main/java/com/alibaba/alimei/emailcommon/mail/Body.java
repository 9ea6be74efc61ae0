package com.alibaba.alimei.emailcommon.mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A body is the textual content portion of a mail that is either sent or received.
 */
public interface Body {
    /**
     * Get an input stream to the textual content. The content is specified by the
     * implementation of this interface.
     *
     * @return An InputStream that will return the content when read.
     * @throws MessagingException
     */
    InputStream getInputStream() throws MessagingException;

    /**
     * Write a body to an output stream.
     *
     * @param out Output Stream.
     * @throws IOException
     * @throws MessagingException
     */
    void writeTo(OutputStream out) throws IOException, MessagingException;

    /**
     * Sets the content from a string. Like the other members here, it may fail with
     * MessagingException.
     */
    void setContent(String text) throws MessagingException;
}

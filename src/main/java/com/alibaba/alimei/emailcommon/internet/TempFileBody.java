/*
 * Serves a file on disk as message content. Each getInputStream call opens a new FileInputStream
 * that the caller must close, and writeTo copies the file bytes to the output through one such
 * stream, closing it afterwards.
 */
package com.alibaba.alimei.emailcommon.internet;

import com.alibaba.alimei.emailcommon.mail.MessagePart;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.framework.SDKError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decoded content kept in a temporary file (a downloaded attachment). The file stays until the
 * caller deletes it.
 */
public class TempFileBody implements MessagePart {

    private final File mFile;

    public TempFileBody(File file) {
        this.mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        try {
            return new FileInputStream(mFile);
        } catch (IOException e) {
            // A missing or unreadable file shows up as an IOError MessagingException on the first
            // read, not at construction.
            throw new MessagingException(SDKError.IOError, e.getMessage(), e);
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        InputStream in = getInputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    /**
     * The file is written exactly as stored, so no transfer encoding is applied and a requested
     * one is ignored.
     */
    @Override
    public void setEncoding(String encoding) {
    }
}

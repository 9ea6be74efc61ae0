/*
 * Adapts one javax.mail part to the engine's MessageContainer: header reads and writes pass
 * straight through, and typed getters parse the first value of their header. wrap turns every
 * javax.mail or I/O failure into an engine MessagingException tagged SDKError.IOError, keeping the
 * message and cause. The body is handed out as DecodedContent, which reads the part's
 * transfer-decoded stream only when asked.
 */
package com.alibaba.alimei.emailcommon.internet;

import com.alibaba.alimei.emailcommon.mail.MessageContainer;
import com.alibaba.alimei.emailcommon.mail.MessagePart;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.framework.SDKError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One part of a parsed MIME message, read through javax.mail: its headers, and its decoded content
 * as the body.
 */
class MimePartContainer implements MessageContainer {

    private final javax.mail.Part mPart;

    MimePartContainer(javax.mail.Part part) {
        this.mPart = part;
    }

    javax.mail.Part getMimePart() {
        return mPart;
    }

    static MessagingException wrap(Exception e) {
        // Every failure is labelled IOError, whatever its real kind; callers see the original only
        // as the cause.
        return new MessagingException(SDKError.IOError, e.getMessage(), e);
    }

    static String firstHeader(javax.mail.Part part, String name) throws MessagingException {
        try {
            String[] values = part.getHeader(name);
            // A missing header and a header with no values both give null.
            return values == null || values.length == 0 ? null : values[0];
        } catch (javax.mail.MessagingException e) {
            throw wrap(e);
        }
    }

    @Override
    public void setHeader(String name, String value) throws MessagingException {
        try {
            mPart.setHeader(name, value);
        } catch (javax.mail.MessagingException e) {
            throw wrap(e);
        }
    }

    @Override
    public void addHeader(String name, String value) throws MessagingException {
        try {
            mPart.addHeader(name, value);
        } catch (javax.mail.MessagingException e) {
            throw wrap(e);
        }
    }

    @Override
    public String[] getHeader(String name) throws MessagingException {
        try {
            return mPart.getHeader(name);
        } catch (javax.mail.MessagingException e) {
            throw wrap(e);
        }
    }

    @Override
    public String getContentType() throws MessagingException {
        String type = firstHeader(mPart, "Content-Type");
        // A part without a Content-Type is taken as text/plain, the MIME default.
        return type != null ? type : "text/plain";
    }

    @Override
    public String getDisposition() throws MessagingException {
        return firstHeader(mPart, "Content-Disposition");
    }

    @Override
    public String getContentId() throws MessagingException {
        String id = firstHeader(mPart, "Content-ID");
        if (id == null) {
            return null;
        }
        int first = id.indexOf('<');
        int last = id.lastIndexOf('>');
        // Strips the angle brackets, e.g. "<img1@host>" gives "img1@host". An id without a bracket
        // pair, or with '>' before '<', is returned as it stands.
        return first >= 0 && last > first ? id.substring(first + 1, last) : id;
    }

    @Override
    public String getMimeType() throws MessagingException {
        return mimeTypeOf(getContentType());
    }

    /**
     * Drops parameters, trims and lowercases, e.g. "Text/HTML; charset=utf-8" gives "text/html".
     * Locale.US keeps the lowercasing the same in every default locale.
     */
    static String mimeTypeOf(String contentType) {
        int semicolon = contentType.indexOf(';');
        String type = semicolon >= 0 ? contentType.substring(0, semicolon) : contentType;
        return type.trim().toLowerCase(java.util.Locale.US);
    }

    @Override
    public MessagePart getBody() {
        // A fresh body object on each call; nothing is read until its stream is requested.
        return new DecodedContent(mPart);
    }

    /** The decoded content of a part (transfer encoding removed). */
    static class DecodedContent implements MessagePart {
        private final javax.mail.Part mPart;

        DecodedContent(javax.mail.Part part) {
            this.mPart = part;
        }

        @Override
        public InputStream getInputStream() throws MessagingException {
            try {
                // javax.mail removes the transfer encoding here, so base64 or quoted-printable
                // parts come out as raw bytes.
                return mPart.getInputStream();
            } catch (IOException | javax.mail.MessagingException e) {
                throw wrap(e);
            }
        }

        @Override
        public void writeTo(OutputStream out) throws IOException, MessagingException {
            // Copies in 8 KB chunks and closes the input afterwards. Read or write IOExceptions
            // propagate unwrapped; only javax.mail failures are wrapped.
            try (InputStream in = mPart.getInputStream()) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } catch (javax.mail.MessagingException e) {
                throw wrap(e);
            }
        }

        @Override
        public void setEncoding(String encoding) throws MessagingException {
            setHeaderOn(mPart, "Content-Transfer-Encoding", encoding);
        }
    }

    /**
     * Same wrapping as setHeader, for a part that has no container around it.
     */
    static void setHeaderOn(javax.mail.Part part, String name, String value) throws MessagingException {
        try {
            part.setHeader(name, value);
        } catch (javax.mail.MessagingException e) {
            throw wrap(e);
        }
    }
}

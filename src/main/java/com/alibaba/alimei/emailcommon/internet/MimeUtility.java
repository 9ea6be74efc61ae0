/*
 * Reads a text part of this library's Part type into a String. getTextFromPart checks the body and
 * the MIME type, drains the body stream into memory, and decodes the bytes with the charset that
 * charsetOf takes from the Content-Type header. An absent, malformed or unsupported charset yields
 * UTF-8 rather than an error.
 */
package com.alibaba.alimei.emailcommon.internet;

import com.alibaba.alimei.emailcommon.mail.Body;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.emailcommon.mail.Part;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

/**
 * Helpers for MIME content.
 */
public final class MimeUtility {

    private MimeUtility() {
    }

    /**
     * The text of a text part, decoded with the charset of its Content-Type (UTF-8 when none or
     * unknown). Null when the part has no body or is no text part.
     */
    public static String getTextFromPart(Part part) {
        try {
            Body body = part.getBody();
            if (body == null) {
                return null;
            }
            String contentType = part.getContentType();
            // A missing Content-Type does not reject the part: it is read as text, and charsetOf
            // then picks UTF-8.
            if (contentType != null && !MimePartContainer.mimeTypeOf(contentType).startsWith("text/")) {
                return null;
            }
            InputStream in = body.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The whole body is buffered before decoding, so a multi-byte character split
                // across two 4096-byte reads still decodes correctly.
                return new String(out.toByteArray(), charsetOf(contentType));
            } finally {
                in.close();
            }
        } catch (MessagingException | IOException e) {
            // Any header or read failure, including one from close in the finally block, becomes
            // null, the same result as for a non-text part.
            return null;
        }
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            try {
                String name = new ContentType(contentType).getParameter("charset");
                // Charset.isSupported throws IllegalCharsetNameException, an
                // IllegalArgumentException, for a malformed name; the catch below takes it and the
                // method falls back to UTF-8.
                if (name != null && Charset.isSupported(name)) {
                    return Charset.forName(name);
                }
            } catch (ParseException | IllegalArgumentException e) {
                // falls back to UTF-8
            }
        }
        return Charset.forName("UTF-8");
    }
}

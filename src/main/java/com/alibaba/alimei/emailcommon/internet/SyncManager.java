/*
 * Walks a javax.mail view of a message depth-first, numbering each leaf with its IMAP section
 * path, and sorts the leaves into PartInfo. The first inline HTML part, the first inline
 * plain-text part and the first calendar part become body texts and are read out at once. Every
 * other leaf becomes a SectionPart that answers its section through the store-data header. The
 * static header helpers (unfold, getMimeType, getHeaderParameter, decodeHeader, normalizeFileName)
 * keep no state, and walk and readText use them too.
 */
package com.alibaba.alimei.emailcommon.internet;

import android.content.Context;

import com.alibaba.alimei.emailcommon.mail.Message;
import com.alibaba.alimei.emailcommon.mail.MessageContainer;
import com.alibaba.alimei.emailcommon.mail.MessagePart;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.emailcommon.mail.Multipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.mail.internet.ContentType;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

/**
 * Reads the structure of a message: which IMAP section holds its HTML text, its plain text and its
 * calendar, and which parts are attachments (each tagged with its section in the
 * X-Android-Attachment-StoreData header). Also the MIME header helpers the converters use.
 */
public final class SyncManager {

    /** Header carrying an attachment's IMAP section, read back when the attachment is fetched. */
    public static final String STORE_DATA_HEADER = "X-Android-Attachment-StoreData";

    private SyncManager() {
    }

    /** Where one text part of a message is. */
    public static class PartRef {
        private final String mPartId;
        private final String mEncoding;
        private final String mContentType;

        PartRef(String partId, String encoding, String contentType) {
            this.mPartId = partId;
            this.mEncoding = encoding;
            this.mContentType = contentType;
        }

        public String getPartId() {
            return mPartId;
        }

        public String getEncoding() {
            return mEncoding;
        }

        public String getContentType() {
            return mContentType;
        }
    }

    /** The parsed structure of a message; html, text and calendar hold the decoded texts. */
    public static class PartInfo {
        /**
         * The refs and texts stay null when the message has no matching part. A ref that is set
         * while its text is null means the part was found but readText could not read it.
         */
        public PartRef htmlPart;
        public PartRef textPart;
        public PartRef calendarPart;
        public String html;
        public String text;
        public String calendar;
        public List<MessageContainer> attachments = new ArrayList<MessageContainer>();
        /** Same list as attachments: every part that is not a body text. */
        public List<MessageContainer> parts = attachments;
    }

    /**
     * Returns an empty PartInfo, not null, for a null message or one that is not a MimeMessage. A
     * message whose body is a TempFileBody is listed as its own single attachment and is not
     * walked. A javax.mail or IO failure during the walk is rethrown as a PARSE_ERROR
     * MessagingException.
     */
    public static PartInfo parseParts(Context context, Message message) throws MessagingException {
        PartInfo info = new PartInfo();
        if (message == null) {
            return info;
        }
        if (message.getBody() instanceof TempFileBody) {
            info.attachments.add(message);
            return info;
        }
        if (!(message instanceof MimeMessage)) {
            return info;
        }
        try {
            walk(((MimeMessage) message).toMimeMessage(), "", info, false);
        } catch (javax.mail.MessagingException | IOException e) {
            throw new MessagingException(com.alibaba.alimei.framework.SDKError.PARSE_ERROR, e.getMessage(), e);
        }
        return info;
    }

    /**
     * Sections follow IMAP numbering: top-level children get "i" starting at 1, deeper children
     * get the parent's section plus ".i", and a message that is not multipart gets "1". For
     * example, multipart/mixed holding multipart/alternative (plain, html) and then a PDF gives
     * plain "1.1", html "1.2" and the PDF "2".
     */
    private static void walk(javax.mail.Part part, String section, PartInfo info, boolean inRelated)
            throws javax.mail.MessagingException, IOException {
        String mimeType = getMimeType(part.getContentType());
        if (mimeType != null && mimeType.startsWith("multipart/")) {
            Object content = part.getContent();
            // A multipart whose content does not come back as a Multipart adds nothing to info.
            if (content instanceof javax.mail.Multipart) {
                javax.mail.Multipart multipart = (javax.mail.Multipart) content;
                boolean related = "multipart/related".equals(mimeType);
                for (int i = 0; i < multipart.getCount(); i++) {
                    String child = section.isEmpty() ? String.valueOf(i + 1) : section + "." + (i + 1);
                    walk(multipart.getBodyPart(i), child, info, related || inRelated);
                }
            }
            return;
        }
        String id = section.isEmpty() ? "1" : section;
        String disposition = part.getDisposition();
        // A file name alone marks a part as an attachment even when its disposition is inline, so
        // a named text/html part is not taken as the body.
        boolean attachment = javax.mail.Part.ATTACHMENT.equalsIgnoreCase(disposition) || part.getFileName() != null;
        String encoding = firstHeader(part, "Content-Transfer-Encoding");
        // Only the first inline part of each text type is taken; a second text/plain falls through
        // to the attachments list. The calendar branch does not test the attachment flag, so an
        // attached calendar file can become the calendar part.
        if (!attachment && "text/html".equals(mimeType) && info.htmlPart == null) {
            info.htmlPart = new PartRef(id, encoding, part.getContentType());
            info.html = readText(part);
        } else if (!attachment && "text/plain".equals(mimeType) && info.textPart == null) {
            info.textPart = new PartRef(id, encoding, part.getContentType());
            info.text = readText(part);
        } else if ("text/calendar".equals(mimeType) && info.calendarPart == null) {
            info.calendarPart = new PartRef(id, encoding, part.getContentType());
            info.calendar = readText(part);
        } else {
            info.attachments.add(new SectionPart(part, id));
        }
    }

    /**
     * JavaMail gives a String for text types it has a handler for, and applies the charset itself.
     * The stream branch decodes by hand, mapping the MIME charset name to a Java name with
     * javaCharset, or using UTF-8 when none is given. An unsupported charset throws
     * UnsupportedEncodingException, an IOException, so the result is null, as it is for any other
     * content type.
     */
    private static String readText(javax.mail.Part part) {
        try {
            Object content = part.getContent();
            if (content instanceof String) {
                return (String) content;
            }
            if (content instanceof InputStream) {
                InputStream in = (InputStream) content;
                try {
                    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    String charset = getHeaderParameter(part.getContentType(), "charset");
                    return out.toString(charset == null ? "UTF-8" : MimeUtility.javaCharset(charset));
                } finally {
                    in.close();
                }
            }
        } catch (IOException | javax.mail.MessagingException e) {
            return null;
        }
        return null;
    }

    private static String firstHeader(javax.mail.Part part, String name) throws javax.mail.MessagingException {
        String[] values = part.getHeader(name);
        // Null when the header is absent; a repeated header yields only its first value.
        return values == null || values.length == 0 ? null : values[0];
    }

    /** 0 mixed, 1 related, 2 alternative, 3 any other multipart; -1 when the type is unknown. */
    public static int getMultipartType(Multipart multipart) throws MessagingException {
        // Because getMimeType unfolds the value, a type wrapped across header lines still matches;
        // a non-multipart type such as text/plain also gives -1.
        String type = getMimeType(multipart.getContentType());
        if (type == null) {
            return -1;
        }
        if ("multipart/mixed".equals(type)) {
            return 0;
        }
        if ("multipart/related".equals(type)) {
            return 1;
        }
        if ("multipart/alternative".equals(type)) {
            return 2;
        }
        return type.startsWith("multipart/") ? 3 : -1;
    }

    /** The bare type of a Content-Type value, lower case ("text/html"), or null. */
    public static String getMimeType(String contentType) {
        if (contentType == null) {
            return null;
        }
        // For example, "Text/HTML;\r\n charset=utf-8" unfolds, is cut at the ';' and becomes
        // "text/html".
        String value = getHeaderValue(unfold(contentType));
        return value == null ? null : value.trim().toLowerCase(Locale.US);
    }

    /** The value of a header before its first ';'. */
    public static String getHeaderValue(String header) {
        if (header == null) {
            return null;
        }
        int semicolon = header.indexOf(';');
        return (semicolon == -1 ? header : header.substring(0, semicolon)).trim();
    }

    /**
     * A parameter of a header value ("name", "filename", "size"); with a null name, the value
     * before the parameters. RFC 2231 encoded parameters are decoded.
     */
    public static String getHeaderParameter(String header, String name) {
        if (header == null) {
            return null;
        }
        header = unfold(header);
        if (name == null) {
            return getHeaderValue(header);
        }
        try {
            // ContentType parses only "type/subtype; params". A header without '/', such as
            // 'attachment; filename="a.pdf"', is therefore rewritten as 'x/x; filename="a.pdf"' so
            // its parameters can be read; the made-up type is discarded.
            String parameter = new ContentType(header.contains("/") ? header : "x/x; " + afterValue(header)).getParameter(name);
            if (parameter != null) {
                return parameter;
            }
        } catch (ParseException ignored) {
            // fall back to a plain scan below
        }
        // Runs when the parser rejects the header or does not find the name. It matches name=value
        // pieces without regard to case and strips one pair of surrounding quotes, so 'attachment;
        // FileName="a b.pdf"' gives "a b.pdf". A quoted value that contains ';' is cut at that
        // ';'.
        for (String piece : header.split(";")) {
            String trimmed = piece.trim();
            int eq = trimmed.indexOf('=');
            if (eq > 0 && trimmed.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String value = trimmed.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static String afterValue(String header) {
        int semicolon = header.indexOf(';');
        return semicolon == -1 ? "" : header.substring(semicolon + 1);
    }

    public static String unfold(String text) {
        // A line break followed by a space or tab is folding and becomes one space; any CR or LF
        // left after that is dropped, so "a;\r\n\tb=c" becomes "a; b=c".
        return text == null ? null : text.replaceAll("\r?\n[ \t]", " ").replaceAll("\r|\n", "");
    }

    /** Decodes RFC 2047 encoded words of a header value. */
    public static String decodeHeader(String text) {
        if (text == null) {
            return null;
        }
        try {
            return MimeUtility.decodeText(text);
        } catch (UnsupportedEncodingException e) {
            // An encoded word in a charset Java lacks leaves the whole value undecoded instead of
            // failing.
            return text;
        }
    }

    public static String unfoldAndDecode(String text) {
        return decodeHeader(unfold(text));
    }

    /** Same as unfoldAndDecode(text); the part only gives context and may be null. */
    public static String unfoldAndDecode(String text, MessageContainer part) {
        return unfoldAndDecode(text);
    }

    /** A file name without path separators or quotes, decoded; null stays null. */
    public static String normalizeFileName(String name) {
        if (name == null) {
            return null;
        }
        // Decoding comes before quote and path stripping, so a decoded path is cut as well. For
        // example, "\"dir\\sub/x.pdf\"" becomes "x.pdf", cutting after whichever of '/' or '\'
        // comes last.
        String decoded = decodeHeader(name).trim();
        if (decoded.length() >= 2 && decoded.startsWith("\"") && decoded.endsWith("\"")) {
            decoded = decoded.substring(1, decoded.length() - 1);
        }
        int slash = Math.max(decoded.lastIndexOf('/'), decoded.lastIndexOf('\\'));
        return slash >= 0 ? decoded.substring(slash + 1) : decoded;
    }

    /** A part of a message, answering its IMAP section in the store-data header. */
    static class SectionPart extends MimePartContainer {
        private final String mSection;

        SectionPart(javax.mail.Part part, String section) {
            super(part);
            this.mSection = section;
        }

        public String getSection() {
            return mSection;
        }

        @Override
        public String[] getHeader(String name) throws MessagingException {
            // The section is answered here rather than written into the wrapped part, so the
            // javax.mail part's own headers stay as parsed; every other name goes to the wrapped
            // part.
            if (STORE_DATA_HEADER.equalsIgnoreCase(name)) {
                return new String[]{mSection};
            }
            return super.getHeader(name);
        }

        @Override
        public MessagePart getBody() {
            return super.getBody();
        }
    }
}

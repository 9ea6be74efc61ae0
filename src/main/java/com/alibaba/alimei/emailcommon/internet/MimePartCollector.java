/*
 * Walks a parsed message's MIME tree depth first and appends each leaf part, in document order, to
 * one of two caller-supplied lists. A leaf goes to the content list when it is text/plain or
 * text/html and its disposition is not attachment; it goes to the attachment list otherwise. The
 * lists are only appended to, never cleared.
 */
package com.alibaba.alimei.emailcommon.internet;

import com.alibaba.alimei.emailcommon.mail.MessageContainer;
import com.alibaba.alimei.emailcommon.mail.MessagingException;

import java.io.IOException;
import java.util.List;

import javax.mail.Multipart;
import javax.mail.Part;

/**
 * Splits a parsed message into the parts that make up its text (text/plain and text/html shown
 * inline) and its attachments (every other leaf part).
 */
public final class MimePartCollector {

    private MimePartCollector() {
    }

    public static void collectParts(MimeMessage message, List<MessageContainer> contentParts,
                                    List<MessageContainer> attachmentParts) throws MessagingException {
        try {
            // Both javax.mail and I/O failures while reading the tree surface as one engine
            // MessagingException.
            collect(message.getMimeMessage(), contentParts, attachmentParts);
        } catch (javax.mail.MessagingException | IOException e) {
            throw MimePartContainer.wrap(e);
        }
    }

    private static void collect(Part part, List<MessageContainer> contentParts,
                                List<MessageContainer> attachmentParts)
            throws javax.mail.MessagingException, IOException {
        if (part.isMimeType("multipart/*")) {
            Object content = part.getContent();
            // A multipart whose content does not come back as a Multipart is not descended into;
            // it falls through and is filed as a leaf.
            if (content instanceof Multipart) {
                Multipart multipart = (Multipart) content;
                for (int i = 0; i < multipart.getCount(); i++) {
                    collect(multipart.getBodyPart(i), contentParts, attachmentParts);
                }
                return;
            }
        }
        boolean text = part.isMimeType("text/plain") || part.isMimeType("text/html");
        // A missing disposition compares unequal, so text with no disposition or "inline" is
        // content. For example, text/plain marked attachment goes to attachments, while image/png
        // marked inline still goes to attachments.
        if (text && !Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
            contentParts.add(new MimePartContainer(part));
        } else {
            attachmentParts.add(new MimePartContainer(part));
        }
    }
}

/*
 * Robolectric tests that build a reply MimeMessage through BaseMessageBody's chained setters and
 * read it back with SyncManager.parseParts. The reply helper fixes the sender, one recipient, the
 * threading headers, a plain-text answer and an appended HTML quote. Each test changes only the
 * message format, the attachments or whether the quote is appended, then checks the headers, the
 * order of answer and quote, and the attachment parts.
 */
package com.alibaba.alimei.adpater.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.Identity;
import com.alibaba.alimei.emailcommon.internet.MimeMessage;
import com.alibaba.alimei.emailcommon.internet.SyncManager;
import com.alibaba.alimei.emailcommon.mail.Address;
import com.alibaba.alimei.emailcommon.mail.Message;
import com.alibaba.alimei.emailcommon.mail.MessageContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * The MIME message the send and draft tasks build: sender, recipients, threading headers, the
 * user's text before the quote, and the attachments read from their uris.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class BaseMessageBodyTest {

    /**
     * Returns the builder before build(), so a test can chain more setters that override these
     * values. The answer "my answer" is plain text, and the quote is a blockquote holding
     * "original"; the tests search for both words.
     */
    private BaseMessageBody reply(Account.MessageFormat format) throws Exception {
        Identity identity = new Identity();
        identity.setEmail("alice@example.com");
        identity.setName("Alice");
        InsertableHtmlContent quote = new InsertableHtmlContent();
        quote.setQuotedContent(new StringBuilder("<blockquote>original</blockquote>"));
        return new BaseMessageBody(null)
                .setIdentity(identity)
                .setSubject("Re: plan")
                .setTo(new Address[]{new Address("bob@example.com", "Bob")})
                .setInReplyTo("orig@example.com")
                .setReferences("<orig@example.com>")
                .setText("my answer")
                .setTextIsHtml(false)
                .setMessageFormat(format)
                .setQuotedTextMode(QuotedTextMode.SHOW)
                .setQuotedHtmlContent(quote)
                .setAppendQuotedContent(true);
    }

    @Test
    public void replyPutsTheAnswerBeforeTheQuoteAndAttachesFiles() throws Exception {
        // A real temporary file gives the attachment a file uri whose bytes the builder can read
        // at build time. The file is deleted at the end of the test.
        File file = File.createTempFile("plan", ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("attached text".getBytes("UTF-8"));
        }
        Attachment attachment = new Attachment();
        attachment.uri = Uri.fromFile(file);
        attachment.name = "plan.txt";
        attachment.contentType = "text/plain";

        // HTML format makes the built message carry both an html and a text body, and the
        // assertions below check both of them.
        MimeMessage message = reply(Account.MessageFormat.HTML)
                .setAttachments(Collections.singletonList(attachment)).build();

        assertEquals("Re: plan", message.getSubject());
        assertEquals("alice@example.com", message.getFrom()[0].getAddress());
        assertEquals("bob@example.com", message.getRecipients(Message.RecipientType.TO)[0].getAddress());
        assertEquals("<orig@example.com>", message.getHeader("In-Reply-To")[0]);
        // parseParts, called here with a null first argument, splits the message into its html
        // body, its text body and its attachment containers.
        SyncManager.PartInfo parts = SyncManager.parseParts(null, message);
        assertTrue(parts.html.indexOf("my answer") < parts.html.indexOf("original"));
        assertTrue(parts.text.contains("my answer"));
        assertEquals(1, parts.attachments.size());
        MessageContainer part = parts.attachments.get(0);
        // The name is checked through the filename parameter of the part's Content-Disposition
        // header.
        assertEquals("plan.txt", SyncManager.getHeaderParameter(part.getDisposition(), "filename"));
        file.delete();
    }

    @Test
    public void plainTextFormatHasNoHtmlAndNoQuoteWhenNotAppended() throws Exception {
        // The chained setter overrides the helper's setAppendQuotedContent(true), so the quote is
        // left out entirely.
        MimeMessage message = reply(Account.MessageFormat.TEXT).setAppendQuotedContent(false).build();

        SyncManager.PartInfo parts = SyncManager.parseParts(null, message);
        // In TEXT format the message has no html part, so parseParts leaves html null.
        assertEquals(null, parts.html);
        // trim() lets the body carry surrounding whitespace or line breaks and still pass.
        assertEquals("my answer", parts.text.trim());
        assertFalse(parts.text.contains("original"));
    }
}

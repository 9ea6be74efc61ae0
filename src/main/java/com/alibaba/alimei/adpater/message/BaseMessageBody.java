/*
 * Collects a mail's fields through chained setters that each return this, then build turns them
 * into a MIME message in one pass. build sets the sender, recipients and threading headers. It
 * asks buildBody for the HTML text composed by ReplyBodyBuilder and turns it into a plain part or
 * a plain/HTML alternative according to the message format. It then wraps that with attachment
 * parts read fully from their uris. JavaMail and I/O failures of any step, attachment reads
 * included, come out as one MessagingException with SDKError.IOError.
 */
package com.alibaba.alimei.adpater.message;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.Identity;
import com.alibaba.alimei.emailcommon.helper.HtmlConverter;
import com.alibaba.alimei.emailcommon.internet.MimeMessage;
import com.alibaba.alimei.emailcommon.internet.TextBody;
import com.alibaba.alimei.emailcommon.mail.Address;
import com.alibaba.alimei.emailcommon.mail.Message;
import com.alibaba.alimei.emailcommon.mail.MessageReference;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.framework.SDKError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Builds the MIME message of a mail being sent or saved as a draft: sender, recipients, threading
 * headers, the body (the user's text, the quote of the mail replied to, the signature) in the
 * account's format, and the attachments, read from their uris.
 */
public class BaseMessageBody {

    private final Context context;
    private String subject;
    private Address[] to;
    private Address[] cc;
    private Address[] bcc;
    private String inReplyTo;
    private String references;
    private boolean readReceipt;
    private Identity identity;
    /**
     * HTML by default, so build produces the plain-plus-HTML alternative unless TEXT is set.
     */
    private Account.MessageFormat messageFormat = Account.MessageFormat.HTML;
    private String text;
    private boolean textIsHtml;
    private List<Attachment> attachments = new ArrayList<Attachment>();
    private String signature;
    private boolean signatureBeforeQuotedText;
    private boolean identityChanged;
    private boolean signatureChanged;
    private int cursorPosition;
    private MessageReference messageReference;
    private boolean appendQuotedContent;
    private Account.QuoteStyle quoteStyle = Account.QuoteStyle.PREFIX;
    private QuotedTextMode quotedTextMode = QuotedTextMode.NONE;
    private String introText;
    private InsertableHtmlContent quotedHtmlContent;
    private boolean replyAfterQuote;

    public BaseMessageBody(Context context) {
        this.context = context;
    }

    public BaseMessageBody setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public BaseMessageBody setTo(Address[] to) {
        this.to = to;
        return this;
    }

    public BaseMessageBody setCc(Address[] cc) {
        this.cc = cc;
        return this;
    }

    public BaseMessageBody setBcc(Address[] bcc) {
        this.bcc = bcc;
        return this;
    }

    public BaseMessageBody setInReplyTo(String inReplyTo) {
        this.inReplyTo = inReplyTo;
        return this;
    }

    public BaseMessageBody setReferences(String references) {
        this.references = references;
        return this;
    }

    public BaseMessageBody setReadReceipt(boolean readReceipt) {
        this.readReceipt = readReceipt;
        return this;
    }

    public BaseMessageBody setIdentity(Identity identity) {
        this.identity = identity;
        return this;
    }

    public BaseMessageBody setMessageFormat(Account.MessageFormat messageFormat) {
        this.messageFormat = messageFormat;
        return this;
    }

    public BaseMessageBody setText(String text) {
        this.text = text;
        return this;
    }

    public BaseMessageBody setTextIsHtml(boolean textIsHtml) {
        this.textIsHtml = textIsHtml;
        return this;
    }

    public BaseMessageBody setAttachments(List<Attachment> attachments) {
        // Null is replaced by an empty list so build can call isEmpty without a null check.
        this.attachments = attachments == null ? new ArrayList<Attachment>() : attachments;
        return this;
    }

    public BaseMessageBody setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    public BaseMessageBody setSignatureBeforeQuotedText(boolean signatureBeforeQuotedText) {
        this.signatureBeforeQuotedText = signatureBeforeQuotedText;
        return this;
    }

    public BaseMessageBody setIdentityChanged(boolean identityChanged) {
        this.identityChanged = identityChanged;
        return this;
    }

    public BaseMessageBody setSignatureChanged(boolean signatureChanged) {
        this.signatureChanged = signatureChanged;
        return this;
    }

    public BaseMessageBody setCursorPosition(int cursorPosition) {
        this.cursorPosition = cursorPosition;
        return this;
    }

    public BaseMessageBody setMessageReference(MessageReference messageReference) {
        this.messageReference = messageReference;
        return this;
    }

    public BaseMessageBody setAppendQuotedContent(boolean appendQuotedContent) {
        this.appendQuotedContent = appendQuotedContent;
        return this;
    }

    public BaseMessageBody setQuoteStyle(Account.QuoteStyle quoteStyle) {
        this.quoteStyle = quoteStyle;
        return this;
    }

    public BaseMessageBody setQuotedTextMode(QuotedTextMode quotedTextMode) {
        this.quotedTextMode = quotedTextMode;
        return this;
    }

    public BaseMessageBody setIntroText(String introText) {
        this.introText = introText;
        return this;
    }

    public BaseMessageBody setQuotedHtmlContent(InsertableHtmlContent quotedHtmlContent) {
        this.quotedHtmlContent = quotedHtmlContent;
        return this;
    }

    public BaseMessageBody setReplyAfterQuote(boolean replyAfterQuote) {
        this.replyAfterQuote = replyAfterQuote;
        return this;
    }

    /** The body text: the user's text, then (when asked for) the quote, as HTML. */
    TextBody buildBody() {
        // The quote is switched on only when all three hold: appending was asked for, the mode is
        // SHOW, and quoted content exists; NONE or HIDE turn it off even when content is present.
        boolean withQuote = appendQuotedContent && quotedTextMode == QuotedTextMode.SHOW && quotedHtmlContent != null;
        // A null text is passed to the builder as an empty string.
        ReplyBodyBuilder builder = new ReplyBodyBuilder(text == null ? "" : text, textIsHtml);
        builder.setHtmlMode(withQuote);
        builder.setInsertableContent(quotedHtmlContent);
        builder.setInsertAfterQuote(replyAfterQuote);
        builder.setSignature(signature);
        // The signature is appended only when non-empty, so a null or empty signature adds
        // nothing.
        builder.setAppendSignature(!TextUtils.isEmpty(signature));
        builder.setHeader(introText);
        // withQuote drives both the HTML mode and the extra line breaks; content, reply position,
        // signature and intro are passed whatever its value.
        builder.setAddLineBreaks(withQuote);
        return builder.buildHtml();
    }

    public MimeMessage build() throws MessagingException {
        // Date, From and custom headers are written on the javax.mail message reached through
        // toMimeMessage, while subject and recipients go through the wrapper's setters; the
        // wrapper is what build returns.
        MimeMessage message = new MimeMessage(null);
        javax.mail.internet.MimeMessage mime = message.toMimeMessage();
        try {
            // The sent date is the time of this build call.
            mime.setSentDate(new Date());
            // From, and with it the read-receipt request, is written only when the identity has a
            // non-empty address, so readReceipt alone adds nothing; the display name is encoded as
            // UTF-8.
            if (identity != null && !TextUtils.isEmpty(identity.getEmail())) {
                mime.setFrom(new InternetAddress(identity.getEmail(), identity.getName(), "UTF-8"));
                if (readReceipt) {
                    mime.setHeader("Disposition-Notification-To", identity.getEmail());
                }
            }
            message.setSubject(subject == null ? "" : subject);
            message.setRecipients(Message.RecipientType.TO, to);
            message.setRecipients(Message.RecipientType.CC, cc);
            message.setRecipients(Message.RecipientType.BCC, bcc);
            if (!TextUtils.isEmpty(inReplyTo)) {
                // angle brackets a bare id as this header expects; References is copied as given.
                mime.setHeader("In-Reply-To", angle(inReplyTo));
            }
            if (!TextUtils.isEmpty(references)) {
                mime.setHeader("References", references);
            }

            String html = buildBody().getText();
            MimeBodyPart textPart = new MimeBodyPart();
            // TEXT sends only the HTML converted to plain text. Otherwise plain comes before HTML
            // in multipart/alternative; the order matters because readers prefer the last
            // alternative they can show.
            if (messageFormat == Account.MessageFormat.TEXT) {
                textPart.setText(HtmlConverter.htmlToText(html), "UTF-8");
            } else {
                MimeMultipart alternative = new MimeMultipart("alternative");
                MimeBodyPart plain = new MimeBodyPart();
                plain.setText(HtmlConverter.htmlToText(html), "UTF-8");
                MimeBodyPart rich = new MimeBodyPart();
                rich.setText(html, "UTF-8", "html");
                alternative.addBodyPart(plain);
                alternative.addBodyPart(rich);
                textPart.setContent(alternative);
            }
            if (attachments.isEmpty()) {
                // Without attachments the text part's content and type move onto the message
                // itself instead of a one-part multipart.
                mime.setContent(textPart.getContent(), textPart.getContentType());
            } else {
                // With attachments the text part comes first in multipart/mixed, then the
                // attachments in list order.
                MimeMultipart mixed = new MimeMultipart("mixed");
                mixed.addBodyPart(textPart);
                for (Attachment attachment : attachments) {
                    mixed.addBodyPart(attachmentPart(attachment));
                }
                mime.setContent(mixed);
            }
            // saveChanges makes JavaMail write derived headers such as Content-Type and Message-ID
            // before the message is used.
            mime.saveChanges();
        } catch (javax.mail.MessagingException | IOException e) {
            throw new MessagingException(SDKError.IOError, e.getMessage(), e);
        }
        return message;
    }

    private static String angle(String id) {
        // Only the leading bracket is checked: "abc@host" becomes "<abc@host>", while "<abc@host>"
        // stays as it is.
        return id.startsWith("<") ? id : "<" + id + ">";
    }

    private MimeBodyPart attachmentPart(Attachment attachment) throws javax.mail.MessagingException, IOException {
        // An empty content type falls back to application/octet-stream; the whole file is read
        // into memory before the part is built.
        String type = TextUtils.isEmpty(attachment.contentType) ? "application/octet-stream" : attachment.contentType;
        MimeBodyPart part = new MimeBodyPart();
        part.setDataHandler(new DataHandler(new ByteArrayDataSource(read(attachment.uri), type)));
        // A display name wins; otherwise the last path segment of filename is used, e.g.
        // "/sdcard/Download/report.pdf" gives "report.pdf".
        String name = !TextUtils.isEmpty(attachment.name) ? attachment.name : new File(String.valueOf(attachment.filename)).getName();
        try {
            // encodeText leaves an all-ASCII name unchanged and otherwise writes a MIME encoded
            // word, choosing B or Q itself because the encoding argument is null; if UTF-8 is
            // unsupported the raw name is set.
            part.setFileName(javax.mail.internet.MimeUtility.encodeText(name, "UTF-8", null));
        } catch (UnsupportedEncodingException e) {
            part.setFileName(name);
        }
        // A content id makes an inline part that the HTML body can reference by cid, with the id
        // bracketed for the Content-ID header; parts without one are regular attachments.
        if (!TextUtils.isEmpty(attachment.contentId)) {
            part.setContentID(angle(attachment.contentId));
            part.setDisposition(Part.INLINE);
        } else {
            part.setDisposition(Part.ATTACHMENT);
        }
        return part;
    }

    private byte[] read(Uri uri) throws IOException {
        InputStream in;
        if (uri == null) {
            throw new IOException("attachment without uri");
        }
        // Only content uris go through the content resolver, and only when a context exists; every
        // other uri, file uris included, is opened by its path.
        if ("content".equals(uri.getScheme()) && context != null) {
            in = context.getContentResolver().openInputStream(uri);
        } else {
            in = new FileInputStream(uri.getPath());
        }
        // openInputStream can return null instead of throwing, and that case is turned into an
        // IOException here.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until end of stream; the finally block closes the stream on
            // success and on failure.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}

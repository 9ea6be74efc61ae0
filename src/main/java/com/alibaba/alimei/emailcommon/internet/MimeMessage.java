/*
 * Wraps a javax.mail message and adapts it to the engine's Message API, either built empty for
 * composing or filled by parse from a raw RFC 822 stream. Header and body calls go through a
 * MimePartContainer made over the current javax.mail message. Address, subject and recipient calls
 * convert between the engine's Address and InternetAddress. Most javax.mail failures are rethrown
 * as engine MessagingException through MimePartContainer.wrap. The From, Reply-To, Message-ID and
 * received-date getters instead return an empty array or null.
 */
package com.alibaba.alimei.emailcommon.internet;

import com.alibaba.alimei.emailcommon.mail.Address;
import com.alibaba.alimei.emailcommon.mail.Message;
import com.alibaba.alimei.emailcommon.mail.MessagePart;
import com.alibaba.alimei.emailcommon.mail.MessagingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * A MIME message of the mail engine. Parsing, headers and writing are handed to javax.mail
 * (com.sun.mail:android-mail).
 */
public class MimeMessage extends Message {

    /**
     * One shared session with empty properties serves only to construct messages; no transport or
     * store settings are read from it.
     */
    private static final Session SESSION = Session.getInstance(new Properties());

    private javax.mail.internet.MimeMessage mMime;

    public MimeMessage(String uid) {
        // Starts an empty message, with no headers and no content, for composing.
        this.mMime = new javax.mail.internet.MimeMessage(SESSION);
        setUid(uid);
    }

    /** A message whose headers and content are read from a javax.mail message (a store's copy). */
    protected MimeMessage(String uid, javax.mail.internet.MimeMessage mime) {
        this.mMime = mime;
        setUid(uid);
    }

    /** The javax.mail message behind this one, for sending and appending it. */
    public javax.mail.internet.MimeMessage toMimeMessage() {
        return mMime;
    }

    /**
     * Reads a whole RFC 822 message from the stream (headers and body); the sent date is taken
     * from its Date header.
     */
    public void parse(InputStream in) throws IOException, MessagingException {
        try {
            // Replaces the whole backing message, so headers and recipients set before parse are
            // lost. Call parse before changing the message.
            mMime = new javax.mail.internet.MimeMessage(SESSION, in);
            // The inherited date comes from the Date header; javax.mail gives null when that
            // header is absent.
            date = mMime.getSentDate();
        } catch (javax.mail.MessagingException e) {
            throw MimePartContainer.wrap(e);
        }
    }

    javax.mail.internet.MimeMessage getMimeMessage() {
        return mMime;
    }

    private MimePartContainer container() {
        // A new wrapper on each call, so header and body calls always reach the message that the
        // latest parse installed.
        return new MimePartContainer(mMime);
    }

    /**
     * A null array gives an empty array and null entries are skipped. An InternetAddress keeps its
     * address and personal name; any other address type becomes its string form with no name.
     */
    static Address[] toAddresses(javax.mail.Address[] addresses) {
        if (addresses == null) {
            return new Address[0];
        }
        List<Address> result = new ArrayList<Address>(addresses.length);
        for (javax.mail.Address address : addresses) {
            if (address instanceof InternetAddress) {
                InternetAddress ia = (InternetAddress) address;
                result.add(new Address(ia.getAddress(), ia.getPersonal()));
            } else if (address != null) {
                result.add(new Address(address.toString(), null));
            }
        }
        return result.toArray(new Address[0]);
    }

    /**
     * Only CC and BCC map to their own types; every other value, TO included, maps to TO.
     */
    private static javax.mail.Message.RecipientType toMimeType(RecipientType type) {
        switch (type) {
            case CC:
                return javax.mail.Message.RecipientType.CC;
            case BCC:
                return javax.mail.Message.RecipientType.BCC;
            default:
                return javax.mail.Message.RecipientType.TO;
        }
    }

    @Override
    public void setRecipients(RecipientType type, Address[] addresses) throws MessagingException {
        try {
            if (addresses == null || addresses.length == 0) {
                // No addresses removes the header for that recipient type rather than leaving an
                // empty one.
                mMime.setRecipients(toMimeType(type), (javax.mail.Address[]) null);
                return;
            }
            InternetAddress[] list = new InternetAddress[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                // A personal name is encoded as UTF-8, so non-ASCII names survive;
                // UnsupportedEncodingException is wrapped like the other failures.
                list[i] = new InternetAddress(addresses[i].getAddress(), addresses[i].getPersonal(), "UTF-8");
            }
            mMime.setRecipients(toMimeType(type), list);
        } catch (javax.mail.MessagingException | UnsupportedEncodingException e) {
            throw MimePartContainer.wrap(e);
        }
    }

    @Override
    public void addHeader(String name, String value) throws MessagingException {
        container().addHeader(name, value);
    }

    @Override
    public void setHeader(String name, String value) throws MessagingException {
        container().setHeader(name, value);
    }

    @Override
    public String[] getHeader(String name) throws MessagingException {
        return container().getHeader(name);
    }

    @Override
    public String getContentType() throws MessagingException {
        return container().getContentType();
    }

    @Override
    public String getDisposition() throws MessagingException {
        return container().getDisposition();
    }

    @Override
    public String getContentId() throws MessagingException {
        return container().getContentId();
    }

    @Override
    public String getMimeType() throws MessagingException {
        return container().getMimeType();
    }

    @Override
    public String getMessageId() {
        try {
            return mMime.getMessageID();
        } catch (javax.mail.MessagingException e) {
            // A Message-ID that cannot be read is reported as null instead of an exception.
            return null;
        }
    }

    @Override
    public MessagePart getBody() {
        return container().getBody();
    }

    @Override
    public Address[] getFrom() {
        try {
            // A From header that cannot be read yields an empty array, as toAddresses does for a
            // missing one.
            return toAddresses(mMime.getFrom());
        } catch (javax.mail.MessagingException e) {
            return new Address[0];
        }
    }

    @Override
    public Date getReceivedDate() {
        try {
            return mMime.getReceivedDate();
        } catch (javax.mail.MessagingException e) {
            return null;
        }
    }

    @Override
    public Address[] getRecipients(RecipientType type) throws MessagingException {
        try {
            return toAddresses(mMime.getRecipients(toMimeType(type)));
        } catch (AddressException e) {
            return new Address[0];
        } catch (javax.mail.MessagingException e) {
            throw MimePartContainer.wrap(e);
        }
    }

    @Override
    public Address[] getReplyTo() {
        try {
            return toAddresses(mMime.getReplyTo());
        } catch (javax.mail.MessagingException e) {
            return new Address[0];
        }
    }

    @Override
    public String[] getReferences() throws MessagingException {
        // Only the first References header is read. Its ids are split on runs of whitespace, e.g.
        // "<a@x>  <b@y>" gives ["<a@x>", "<b@y>"]. A missing header gives null, not an empty
        // array.
        String references = MimePartContainer.firstHeader(mMime, "References");
        if (references == null) {
            return null;
        }
        return references.trim().split("\\s+");
    }

    @Override
    public String getSubject() throws MessagingException {
        try {
            return mMime.getSubject();
        } catch (javax.mail.MessagingException e) {
            throw MimePartContainer.wrap(e);
        }
    }

    @Override
    public void setSubject(String subject) throws MessagingException {
        try {
            // Non-ASCII subjects are written as UTF-8 encoded words.
            mMime.setSubject(subject, "UTF-8");
        } catch (javax.mail.MessagingException e) {
            throw MimePartContainer.wrap(e);
        }
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        // Goes through getBody so a subclass that swaps the body (such as a downloaded file) is
        // read instead of the parsed content.
        return getBody().getInputStream();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        try {
            // Writes the full message, headers included, not just the body.
            mMime.writeTo(out);
        } catch (javax.mail.MessagingException e) {
            throw MimePartContainer.wrap(e);
        }
    }

    @Override
    public void setEncoding(String encoding) throws MessagingException {
        // Sets the header on the message itself, not on any of its parts.
        setHeader("Content-Transfer-Encoding", encoding);
    }
}

/*
 * Builds reply and forward drafts for the oldest message view and opens the compose screen with
 * them through a mailto intent. Each action either looks up a stored message by server id or takes
 * a search result's ShortMessage, and does nothing when there is no message. reply collects the
 * recipient addresses, prefixed adds the subject prefix once, and open encodes everything into the
 * URI.
 */
package com.alibaba.cloudmail.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.alimei.model.ShortMessage;
import com.android.emailcommon.mail.EmailAddress;
import com.android.emailcommon.provider.EmailContent;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The oldest message view's reply and forward: each opens the built compose screen (by a mailto
 * intent) with the recipients, the "Re:"/"Fwd:" subject and, for a forward, the message's text.
 */
public final class MessageCompose {

    private MessageCompose() {
    }

    public static void actionReply(Activity activity, String serverId, boolean replyAll) {
        EmailContent.Message message = EmailContent.Message.restoreMessageByServerId(activity, serverId);
        if (message != null) {
            reply(activity, message.mFrom, message.mTo, message.mCc, message.mSubject, replyAll);
        }
    }

    /**
     * A search result has no cc list, so reply-all reaches only its sender and its to recipients.
     */
    public static void actionReplySearchMessage(Activity activity, ShortMessage message, String quoteText,
            boolean replyAll) {
        if (message != null) {
            reply(activity, message.mFromList, message.mToList, null, message.mSubject, replyAll);
        }
    }

    public static void actionForward(Activity activity, String serverId) {
        EmailContent.Message message = EmailContent.Message.restoreMessageByServerId(activity, serverId);
        if (message != null) {
            open(activity, new LinkedHashSet<String>(), prefixed("Fwd: ", message.mSubject), message.mSnippet);
        }
    }

    public static void actionForwardSearchMessage(Activity activity, ShortMessage message, String quoteText) {
        if (message != null) {
            open(activity, new LinkedHashSet<String>(), prefixed("Fwd: ", message.mSubject), quoteText);
        }
    }

    private static void reply(Activity activity, String from, String to, String cc, String subject,
            boolean replyAll) {
        // The LinkedHashSet keeps the sender first and lists an address only once, even when it
        // appears in several lists.
        Set<String> recipients = new LinkedHashSet<String>();
        add(recipients, from);
        if (replyAll) {
            add(recipients, to);
            add(recipients, cc);
        }
        open(activity, recipients, prefixed("Re: ", subject), null);
    }

    /**
     * Parsed entries without an address are skipped, and a null parse result adds nothing.
     */
    private static void add(Set<String> recipients, String addressList) {
        EmailAddress[] addresses = EmailAddress.parse(addressList);
        if (addresses != null) {
            for (EmailAddress address : addresses) {
                if (address.getAddress() != null) {
                    recipients.add(address.getAddress());
                }
            }
        }
    }

    private static String prefixed(String prefix, String subject) {
        String s = subject == null ? "" : subject;
        // The case-insensitive check looks only at the start: "RE: plan" stays as it is, "plan"
        // becomes "Re: plan", and a null subject becomes just the prefix.
        return s.regionMatches(true, 0, prefix, 0, prefix.length()) ? s : prefix + s;
    }

    private static void open(Activity activity, Set<String> recipients, String subject, String body) {
        StringBuilder uri = new StringBuilder("mailto:");
        boolean first = true;
        for (String address : recipients) {
            if (!first) {
                uri.append(',');
            }
            // Keeps @ unescaped so each address stays a readable recipient; an empty set gives a
            // URI that starts with "mailto:?subject=".
            uri.append(Uri.encode(address, "@"));
            first = false;
        }
        uri.append("?subject=").append(Uri.encode(subject));
        if (body != null) {
            uri.append("&body=").append(Uri.encode(body));
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri.toString()));
        // setClass sends the intent to the app's own compose activity instead of letting any mail
        // app take it.
        intent.setClass(activity, com.alibaba.alimei.ui.library.activity.MessageCompose.class);
        activity.startActivity(intent);
    }
}

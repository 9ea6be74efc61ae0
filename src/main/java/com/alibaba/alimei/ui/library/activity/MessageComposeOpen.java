/*
 * Static entry points that open the mail compose screen in a chosen mode by building an explicit
 * Intent for this activity and starting it from the caller's Context. Each opener gets a base
 * Intent from newIntent, sets an action constant from MessageComposeFragment that selects the
 * mode, and adds extras such as a server mail id, a local id, body text, a subject or attachment
 * URIs. Short openers like openReplyById feed into fuller ones, filling in a null body and false
 * flags. Every method first checks the shared $ipChange hook and, if the hook handles that
 * method's key, hands its arguments over and skips its own body. Some openers swallow launch
 * failures, while openReplyMail, openForwardMail, openDraft and several others let them reach the
 * caller.
 */
package com.alibaba.alimei.ui.library.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.fragment.MessageComposeFragment;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.log4.Logger2;

import logger.LogPaths;

import app.account4.AlimeiSdkProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity subclass of MessageCompose that is itself the target of each Intent built by newIntent.
 * Apart from the launch helpers, it only fixes orientation and passes creation to the parent.
 */
public class MessageComposeOpen extends MessageCompose {

    /**
     * Shared by every method in the class. When AndroidInstantRuntime.support accepts a method's
     * key for this hook, the method packs its arguments into an Object array and sends them to
     * ipc$dispatch instead of running its body. Instance methods put this first, and booleans and
     * longs are boxed.
     */
    private static transient IpChange $ipChange;
    /**
     * Opens compose prefilled with an optional calendar id, HTML body, subject and attachments.
     * Each value is added only when non-empty, so passing null or "" for any of them leaves that
     * field unset.
     */
    public static void openComposeWithAttachments(Context context, String calendarServerId, String title, String description, List<Uri> attachments) {
        if (AndroidInstantRuntime.support($ipChange, "-1928757547")) {
            $ipChange.ipc$dispatch("-1928757547", new Object[]{context, calendarServerId, title, description, attachments});
            return;
        }
        try {
            Intent intent = newIntent(context);
            intent.setAction(MessageComposeFragment.ACTION_TAG);
            if (!TextUtils.isEmpty(calendarServerId)) {
                intent.putExtra("calendar_server_id", calendarServerId);
            }
            if (!TextUtils.isEmpty(description)) {
                intent.putExtra("android.intent.extra.HTML_TEXT", description);
            }
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("android.intent.extra.SUBJECT", title);
            }
            if (attachments != null && !attachments.isEmpty()) {
                // The list is copied into an ArrayList, so any List works. Any exception thrown
                // here is caught below, so no screen opens.
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", new ArrayList<Uri>(attachments));
            }
            // Any failure building or starting the Intent, such as no matching activity, is
            // printed and dropped, so the caller cannot tell whether the screen opened.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a reply to the mail with this server id. mail_body is sent only when non-empty, but
     * clear_quick_reply_content is always sent, so the receiver sees an explicit false rather than
     * a missing extra. There is no catch here, so a failing startActivity reaches the caller.
     */
    public static void openReplyMail(Context context, String serverMailId, String mailBody, boolean clearQuickReplyContent) {
        if (AndroidInstantRuntime.support($ipChange, "1237293357")) {
            $ipChange.ipc$dispatch("1237293357", new Object[]{context, serverMailId, mailBody, Boolean.valueOf(clearQuickReplyContent)});
            return;
        }
        Intent intent = newIntent(context);
        intent.setAction(MessageComposeFragment.ARG_COMPOSE_TYPE);
        intent.putExtra("server_id", serverMailId);
        if (!TextUtils.isEmpty(mailBody)) {
            intent.putExtra("mail_body", mailBody);
        }
        intent.putExtra("clear_quick_reply_content", clearQuickReplyContent);
        context.startActivity(intent);
    }

    /**
     * Same shape as openReplyMail but with its own action. It also adds a
     * reply_all_with_attachment flag, which is always written alongside clear_quick_reply_content.
     */
    public static void openReplyAllMail(Context context, String serverMailId, String mailBody, boolean clearQuickReplyContent, boolean with_attachment) {
        if (AndroidInstantRuntime.support($ipChange, "-1810926968")) {
            $ipChange.ipc$dispatch("-1810926968", new Object[]{context, serverMailId, mailBody, Boolean.valueOf(clearQuickReplyContent), Boolean.valueOf(with_attachment)});
            return;
        }
        Intent intent = newIntent(context);
        intent.setAction(MessageComposeFragment.ARG_MAIL_ID);
        intent.putExtra("server_id", serverMailId);
        if (!TextUtils.isEmpty(mailBody)) {
            intent.putExtra("mail_body", mailBody);
        }
        intent.putExtra("reply_all_with_attachment", with_attachment);
        intent.putExtra("clear_quick_reply_content", clearQuickReplyContent);
        context.startActivity(intent);
    }

    /**
     * Passes the Uri as the Intent data unchanged, with no extras beyond the one newIntent adds. A
     * null Uri leaves the data unset.
     */
    public static void openComposeWithUri(Context context, Uri mailTo) {
        if (AndroidInstantRuntime.support($ipChange, "-1912356149")) {
            $ipChange.ipc$dispatch("-1912356149", new Object[]{context, mailTo});
            return;
        }
        try {
            Intent intent = newIntent(context);
            intent.setAction(MessageComposeFragment.ACTION_TAG);
            intent.setData(mailTo);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as openComposeWithAttachments without the calendar id and attachments. Subject and HTML
     * body are each added only when non-empty.
     */
    public static void openComposeWithSubject(Context context, String title, String description) {
        if (AndroidInstantRuntime.support($ipChange, "1830665939")) {
            $ipChange.ipc$dispatch("1830665939", new Object[]{context, title, description});
            return;
        }
        try {
            Intent intent = newIntent(context);
            intent.setAction(MessageComposeFragment.ACTION_TAG);
            if (!TextUtils.isEmpty(description)) {
                intent.putExtra("android.intent.extra.HTML_TEXT", description);
            }
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("android.intent.extra.SUBJECT", title);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens a stored draft by its local id. openReeditMail uses the same action and local_id
     * extra.
     */
    public static void openDraft(Context context, long draftLid) {
        if (AndroidInstantRuntime.support($ipChange, "1389424581")) {
            $ipChange.ipc$dispatch("1389424581", new Object[]{context, Long.valueOf(draftLid)});
            return;
        }
        Intent intent = newIntent(context);
        intent.setAction(MessageComposeFragment.EXTRA_KEY_ONE);
        intent.putExtra("local_id", draftLid);
        context.startActivity(intent);
    }

    /**
     * Base Intent for every opener here except openComposeFull: an explicit Intent aimed at this
     * class and tagged from_within_app=true. Callers set the action and extras on it afterwards.
     */
    private static Intent newIntent(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "1020947523")) {
            return (Intent) $ipChange.ipc$dispatch("1020947523", new Object[]{context});
        }
        Intent intent = new Intent(context, MessageComposeOpen.class);
        intent.putExtra("from_within_app", true);
        return intent;
    }

    public static void openReeditMail(Context context, long localId) {
        if (AndroidInstantRuntime.support($ipChange, "-1117145559")) {
            $ipChange.ipc$dispatch("-1117145559", new Object[]{context, Long.valueOf(localId)});
            return;
        }
        Intent intent = newIntent(context);
        intent.setAction(MessageComposeFragment.EXTRA_KEY_ONE);
        intent.putExtra("local_id", localId);
        // This flag is the only thing that sets this launch apart from openDraft.
        intent.putExtra("reedit_mail", true);
        context.startActivity(intent);
    }

    /**
     * Opens a feedback mail. The recipient comes from CustomFeatureConfigHelper for the current
     * account name, with the feedback_default_mail resource passed as the default. The subject is
     * the feedback prefix plus " V" and the app version name. Any failure along the way, from
     * resources to the account API to the launch, is printed and swallowed.
     */
    public static void openFeedback(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "-2034217012")) {
            $ipChange.ipc$dispatch("-2034217012", new Object[]{context});
            return;
        }
        try {
            Context appCtx = context.getApplicationContext();
            String subjectTitle = appCtx.getResources().getString(UiResourceIds.feedback_subject_prefix) + " V" + MessageComposeFragment.getVersionName(appCtx);
            String defaultAddress = context.getResources().getString(UiResourceIds.feedback_default_mail);
            String addressStr = CustomFeatureConfigHelper.getFeedbackMail(AlimeiSdkProxy.getAccountApi().getCurrentAccountName(), defaultAddress);
            // With only a scheme and a query parameter, the builder produces "mailto:?subject=..."
            // with the subject percent-encoded. The address is not part of it and is spliced in
            // below.
            String mailString = new Uri.Builder().scheme("mailto").appendQueryParameter("subject", subjectTitle).toString();
            if (mailString.startsWith("mailto:")) {
                // Insert the encoded address right after the "mailto:" scheme
                StringBuilder uri2 = new StringBuilder(mailString);
                uri2.insert(7, Uri.encode(addressStr));
                mailString = uri2.toString();
            }
            Intent intent = newIntent(context);
            intent.setAction(MessageComposeFragment.EXTRA_DRAFT_ID);
            intent.setData(Uri.parse(mailString));
            ArrayList<Uri> uris = new ArrayList();
            // If the path is non-empty, the STREAM extra is always set, but the list stays empty
            // when the file is missing or not a regular file. If the path is null or empty, no
            // STREAM extra is set at all.
            String filePath = LogPaths.getLogZipPath();
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    uris.add(Uri.fromFile(file));
                }
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens an empty compose screen with the same action as openComposeToAddress and
     * openComposeToAddresses. Unlike those two, it sets no FLAG_ACTIVITY_NEW_TASK and no
     * recipient.
     */
    public static void openNewCompose(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "-1538090283")) {
            $ipChange.ipc$dispatch("-1538090283", new Object[]{context});
            return;
        }
        Intent intent = newIntent(context);
        intent.setAction(MessageComposeFragment.EXTRA_KEY_TWO);
        context.startActivity(intent);
    }

    /**
     * Prefills a single recipient. A null address opens compose with no key_addresses extra.
     */
    public static void openComposeToAddress(Context context, String emailAddress) {
        if (AndroidInstantRuntime.support($ipChange, "808671600")) {
            $ipChange.ipc$dispatch("808671600", new Object[]{context, emailAddress});
            return;
        }
        Intent intent = newIntent(context);
        intent.setAction(MessageComposeFragment.EXTRA_KEY_TWO);
        // A Context that is not an Activity can start this screen. setFlags replaces any flags
        // set earlier.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (emailAddress != null) {
            int pos = emailAddress.indexOf('@');
            String name = pos > 0 ? emailAddress.substring(0, pos) : emailAddress;
            intent.putExtra("key_addresses", new AddressModel(emailAddress, name));
        }
        context.startActivity(intent);
    }

    /**
     * Prefills one recipient from a separate name and address. The AddressModel is added when
     * either one is non-null, so one of its fields may be null. The extra is skipped only when
     * both are null.
     */
    public static void openComposeToAddresses(Context context, String name, String mailTo) {
        if (AndroidInstantRuntime.support($ipChange, "1656686394")) {
            $ipChange.ipc$dispatch("1656686394", new Object[]{context, name, mailTo});
            return;
        }
        Intent intent = newIntent(context);
        intent.setAction(MessageComposeFragment.EXTRA_KEY_TWO);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!(name == null && mailTo == null)) {
            intent.putExtra("key_addresses", new AddressModel(mailTo, name));
        }
        context.startActivity(intent);
    }

    /**
     * Forward counterpart of openReplyMail: the same server_id, optional mail_body and
     * always-present clear_quick_reply_content, under a different action.
     */
    public static void openForwardMail(Context context, String serverMailId, String mailBody, boolean clearQuickReplyContent) {
        if (AndroidInstantRuntime.support($ipChange, "-1743918542")) {
            $ipChange.ipc$dispatch("-1743918542", new Object[]{context, serverMailId, mailBody, Boolean.valueOf(clearQuickReplyContent)});
            return;
        }
        Intent intent = newIntent(context);
        intent.setAction(MessageComposeFragment.ARG_DRAFT_FLAG);
        intent.putExtra("server_id", serverMailId);
        if (!TextUtils.isEmpty(mailBody)) {
            intent.putExtra("mail_body", mailBody);
        }
        intent.putExtra("clear_quick_reply_content", clearQuickReplyContent);
        context.startActivity(intent);
    }

    /**
     * Forwards one attachment of a mail, identified by server mail id and server attachment id,
     * both put even when null. Unlike the other catching openers, it catches any Throwable and
     * logs it through Logger2 instead of printing the stack trace.
     */
    public static void openForwardAttachment(Context context, String serverMailId, String serverAttachId) {
        if (AndroidInstantRuntime.support($ipChange, "623758437")) {
            $ipChange.ipc$dispatch("623758437", new Object[]{context, serverMailId, serverAttachId});
            return;
        }
        try {
            Intent intent = newIntent(context);
            intent.setAction(MessageComposeFragment.EXTRA_KEY_SIX);
            intent.putExtra("server_id", serverMailId);
            intent.putExtra("attachment_id", serverAttachId);
            context.startActivity(intent);
        } catch (Throwable throwable) {
            Logger2.error("MessageCompose", "actionForwardAttachment fail", throwable);
        }
    }

    /**
     * Start of a chain: openReplyWithBody is called with a null body, which then calls
     * openReplyMail with clear_quick_reply_content false. Only server_id and that false flag reach
     * the Intent.
     */
    public static void openReplyById(Context context, String serverMailId) {
        if (AndroidInstantRuntime.support($ipChange, "-1380588035")) {
            $ipChange.ipc$dispatch("-1380588035", new Object[]{context, serverMailId});
        } else {
            openReplyWithBody(context, serverMailId, null);
        }
    }

    public static void openReplyWithBody(Context context, String serverMailId, String mailBody) {
        if (AndroidInstantRuntime.support($ipChange, "-1207014777")) {
            $ipChange.ipc$dispatch("-1207014777", new Object[]{context, serverMailId, mailBody});
        } else {
            openReplyMail(context, serverMailId, mailBody, false);
        }
    }

    /**
     * Calls openReplyAllMail with clear_quick_reply_content false. openReplyAllById reaches here
     * with a null body, which then adds no mail_body extra.
     */
    public static void openReplyAll(Context context, String serverMailId, String mailBody, boolean with_attachment) {
        if (AndroidInstantRuntime.support($ipChange, "-335513140")) {
            $ipChange.ipc$dispatch("-335513140", new Object[]{context, serverMailId, mailBody, Boolean.valueOf(with_attachment)});
        } else {
            openReplyAllMail(context, serverMailId, mailBody, false, with_attachment);
        }
    }

    public static void openReplyAllById(Context context, String serverMailId, boolean with_attachment) {
        if (AndroidInstantRuntime.support($ipChange, "-1889491242")) {
            $ipChange.ipc$dispatch("-1889491242", new Object[]{context, serverMailId, Boolean.valueOf(with_attachment)});
        } else {
            openReplyAll(context, serverMailId, null, with_attachment);
        }
    }

    /**
     * Does not use newIntent. All the work, including how the address arrays and attachments are
     * passed on, is done in MessageComposeFragment.startCompose.
     */
    public static void openComposeFull(Context context, String[] toAddress, String[] ccAddress, String[] bccAddress, String title, String description, List<Uri> attachments) {
        if (AndroidInstantRuntime.support($ipChange, "-967158904")) {
            $ipChange.ipc$dispatch("-967158904", new Object[]{context, toAddress, ccAddress, bccAddress, title, description, attachments});
        } else {
            MessageComposeFragment.startCompose(context, toAddress, ccAddress, bccAddress, title, description, attachments);
        }
    }

    /**
     * Forward chain that mirrors the reply one: a null body here, then clear_quick_reply_content
     * false in openForwardWithBody.
     */
    public static void openForwardById(Context context, String serverMailId) {
        if (AndroidInstantRuntime.support($ipChange, "-420261608")) {
            $ipChange.ipc$dispatch("-420261608", new Object[]{context, serverMailId});
        } else {
            openForwardWithBody(context, serverMailId, null);
        }
    }

    public static void openForwardWithBody(Context context, String serverMailId, String mailBody) {
        if (AndroidInstantRuntime.support($ipChange, "-471898910")) {
            $ipChange.ipc$dispatch("-471898910", new Object[]{context, serverMailId, mailBody});
        } else {
            openForwardMail(context, serverMailId, mailBody, false);
        }
    }

    /**
     * Overrides the MessageCompose hook to return true in every call that is not dispatched to
     * $ipChange.
     */
    @Override
    protected boolean isFixedOrientation() {
        if (AndroidInstantRuntime.support($ipChange, "780835423")) {
            return ((Boolean) $ipChange.ipc$dispatch("780835423", new Object[]{this})).booleanValue();
        }
        return true;
    }

    /**
     * Adds nothing beyond the dispatch check. All creation work is left to
     * MessageCompose.onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (AndroidInstantRuntime.support($ipChange, "1303561870")) {
            $ipChange.ipc$dispatch("1303561870", new Object[]{this, savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
    }
}

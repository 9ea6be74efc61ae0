/*
 * Provides static starters for this compose activity. Each one builds an explicit intent through
 * createIntent, sets an action string for the compose mode, adds that mode's extras and starts it.
 * sendFeedback builds a mailto URI from resource strings. Before starting, it writes folder and
 * label data of the default account to the debug log and attaches the log file. sendMail hands the
 * work to MessageComposeFragment. Most starters catch and print or log their own failures, so
 * callers get no error back.
 */
package com.alibaba.alimei.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.alimei.activity.mailCompose.MessageComposeFragment;
import com.alibaba.alimei.base.log.Logger2;
import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.framework.log.LogFiles;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.datasource.LabelDatasource;
import com.alibaba.alimei.sdk.datasource.MailDataSource;
import com.alibaba.alimei.sdk.datasource.MailboxDatasource;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.cloudmail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageComposeOpen extends MessageCompose {

    /**
     * Every starter begins here, so the target is always this class and the intent always carries
     * from_within_app = true.
     */
    private static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MessageComposeOpen.class);
        intent.putExtra("from_within_app", true);
        return intent;
    }

    public static void newMail(Context context) {
        Intent intent = createIntent(context);
        intent.setAction("com.alibaba.alimei.intent.action.NEW_MAIL");
        context.startActivity(intent);
    }

    public static void newMailTo(Context context,String mailTo) {
        Intent intent = createIntent(context);
        intent.setAction("com.alibaba.alimei.intent.action.NEW_MAIL");
        // FLAG_ACTIVITY_NEW_TASK lets this starter be called from a context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(mailTo!=null){
            int index = mailTo.indexOf('@');
            String name=mailTo;
            if(index>0){
                name=mailTo.substring(0,index);
            }
            AddressModel am = new AddressModel(mailTo, name);
            intent.putExtra("key_addresses", am);
        }
        context.startActivity(intent);
    }

    public static void newMailToWithName(Context context,String showName,String mailTo) {
        Intent intent = createIntent(context);
        intent.setAction("com.alibaba.alimei.intent.action.NEW_MAIL");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An address is added when either part is non-null, so the AddressModel may hold a null
        // email or a null name.
        if(showName!=null || mailTo !=null){
            AddressModel am = new AddressModel(mailTo, showName);
            intent.putExtra("key_addresses", am);
        }
        context.startActivity(intent);
    }

    public static void editDraft(Context context, long localId) {
        Intent intent = createIntent(context);
        intent.setAction("com.alibaba.alimei.intent.action.EDIT_DRAFT");
        // The draft is named by a long local id, not by a server id as reply and forward use.
        intent.putExtra("local_id", localId);
        context.startActivity(intent);
    }

    public static void sendFeedback(Context context) {
        try {
            Context appContext = context.getApplicationContext();

            // The subject is the feedback_subject string, then " V", then the app's version name.
            String subject = appContext.getResources().getString(R.string.feedback_subject) + " V" + MessageComposeFragment.getVersionName(appContext);
            String feedbackTo = context.getResources().getString(R.string.feedback_to);

            Uri.Builder uriBuilder = new Uri.Builder().scheme("mailto");
            uriBuilder.appendQueryParameter("subject", subject);

            String uri = uriBuilder.toString();
            // A builder with only a scheme and a query gives "mailto:?subject=…". Offset 7 is just
            // after the seven characters of "mailto:", so the result is "mailto:<encoded
            // recipient>?subject=…".
            if(uri.startsWith("mailto:")){
                StringBuilder bodyBuff = new StringBuilder(uri);
                bodyBuff.insert(7,Uri.encode(feedbackTo));  // insert the recipient right after "mailto:"
                uri = bodyBuff.toString();
            }
            // This block only writes diagnostics. Any failure here, for example a null
            // userAccount, is caught as a Throwable and logged, so the feedback mail still opens.
            try {
                String accountName = AlimeiSdk.getAccountApi().getDefaultAccountName();
                UserAccountModel userAccount = AlimeiFramework.getAccountApi().loadUserAccount(accountName);
                MailboxDatasource mailboxDatasource = MailDataSource.getMailboxDatasource();
                if (mailboxDatasource != null) {
                    List folderModels = mailboxDatasource.listVisibleFolders(userAccount.getId(),true,true,(String[]) null);
                    DebugLog.info("folderModels = " + GsonTools.getGsonInstance().toJson(folderModels));
                }
                LabelDatasource labelDatasource = MailDataSource.getLabelDatasource();
                if (labelDatasource != null) {
                    List labelModels = labelDatasource.listLabels(userAccount.getId());
                    // Labels are logged only when the list is non-empty; folders are logged
                    // whenever the datasource exists.
                    if (labelModels != null && labelModels.size() > 0) {
                        DebugLog.info("labelModels = " + GsonTools.getGsonInstance().toJson(labelModels));
                    }
                }
            } catch (Throwable tr) {
                DebugLog.error("读取文件夹内容失败 tr = " + tr);
            }
            Intent intent = createIntent(context);
            intent.setAction("com.alibaba.alimei.intent.action.FEEDBACK");
            intent.setData(Uri.parse(uri));
            ArrayList<Uri> attachments = new ArrayList<Uri>();

            String logPath = LogFiles.getLogFilePath();
            // EXTRA_STREAM is set whenever the log path is non-empty, even if the file is missing
            // and the list stays empty. The file itself is added only when it exists and is a
            // regular file.
            if (!TextUtils.isEmpty(logPath)) {
                File logFile = new File(logPath);
                if (logFile != null && logFile.exists() && logFile.isFile()) {
                    attachments.add(Uri.fromFile(logFile));
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not build an intent here; MessageComposeFragment.actionSendMail does all the work.
     */
    public static void sendMail(Context context, String[] to, String[] cc, String[] bcc, String content, String subject, List<Uri> attachments) {
        MessageComposeFragment.actionSendMail(context, to, cc, bcc, content, subject, attachments);
    }

    public static void sendMailWithAttachments(Context context, String eventId, String subject, String body, List<Uri> attachments) {

        try {

            Intent intent = createIntent(context);
            intent.setAction("com.alibaba.alimei.intent.action.standard.MAIL");
            // Each extra is added only when its value is non-empty, so blank values leave the
            // compose screen's defaults alone.
            if(!TextUtils.isEmpty(eventId))
                intent.putExtra("calendar_server_id", eventId);
            if(!TextUtils.isEmpty(body))
               intent.putExtra(Intent.EXTRA_HTML_TEXT, body);
            if(!TextUtils.isEmpty(subject))
               intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            if (attachments != null && !attachments.isEmpty()) {
                // The cast needs an ArrayList at runtime; any other List type throws
                // ClassCastException, which the catch below prints.
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) attachments);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reply(Context context, String mailId) {
        // reply, replyAll and forward differ only in their action; each names the mail by its
        // server id under "server_id".
        Intent intent = createIntent(context);
        intent.setAction("com.alibaba.alimei.intent.action.REPLY");
        intent.putExtra("server_id", mailId);
        context.startActivity(intent);
    }

    public static void replyAll(Context context, String mailId) {
        Intent intent = createIntent(context);
        intent.setAction("com.alibaba.alimei.intent.action.REPLY_ALL");
        intent.putExtra("server_id", mailId);
        context.startActivity(intent);
    }

    public static void forward(Context context, String mailId) {
        Intent intent = createIntent(context);
        intent.setAction("com.alibaba.alimei.intent.action.FORWARD");
        intent.putExtra("server_id", mailId);
        context.startActivity(intent);
    }

    public static void sendMailWithSubject(Context context, String subject, String body) {
        try {
            Intent intent = createIntent(context);
            intent.setAction("com.alibaba.alimei.intent.action.standard.MAIL");
            if(!TextUtils.isEmpty(body))
                intent.putExtra(Intent.EXTRA_HTML_TEXT, body);
            if(!TextUtils.isEmpty(subject))
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendMailFromUri(Context context, Uri uri) {
        try {
            Intent intent = createIntent(context);
            intent.setAction("com.alibaba.alimei.intent.action.standard.MAIL");
            // The caller's URI is passed as the intent data unchanged, while sendFeedback builds
            // its own mailto URI.
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void recoverDraft(Context context){
        // Any failure to start draft recovery is swallowed with no log.
        try {
            Intent intent = createIntent(context);
            intent.setAction("com.alibaba.alimei.intent.action.recover");
            context.startActivity(intent);
        }catch (Throwable e){

        }
    }

    public static void forwardAttachment(Context context,String mailId,String attachmentId){
        try {
            // Carries both the mail's server id and the attachment id; a failure is logged through
            // Logger2 and not rethrown.
            Intent intent = createIntent(context);
            intent.setAction("com.alibaba.alimei.intent.action.ATTACHMENT.FORWARD");
            intent.putExtra("server_id", mailId);
            intent.putExtra("attachment_id", attachmentId);
            context.startActivity(intent);
        }catch (Throwable e){
            Logger2.error("MessageCompose","actionForwardAttachment fail",e);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adds nothing to the parent's setup; all compose behavior comes from MessageCompose.
        super.onCreate(savedInstanceState);

    }
}

/*
 * Shows status notifications for outgoing mail from an EventMessage whose status selects the kind:
 * 0 success, 1 failure, 2 sending, 3 progress; other values show nothing. Each kind is built
 * through buildSendNotification and posted under an id derived from the mail's snippet id, so the
 * successive states of one mail replace each other in a single slot. The failure notification is
 * removed again after three seconds. lastNotifyTime is shared by every kind and limits sounds to
 * one per five-second window.
 */
package com.alibaba.alimei.ui.library.notification;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.account.util.NotificationUtils;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.ResourceDrawables;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.doraemon.utils.CommonUtils;
import com.alibaba.doraemon.utils.PendingIntentUtils;
import com.alibaba.mail.base.permission.PermissionChecker2;

import app.event.EventMessage;

import java.util.Arrays;
import java.util.List;

import app.account4.MailFacade;
import app.util4.MainHandler;
import app.util4.StringUtils2;

public class SendMailNotifier extends NotificationController {
    /**
     * Moved forward only when more than 5000 ms have passed, on silent notifications as well as
     * sounding ones.
     */
    private long lastNotifyTime = 0;

    protected SendMailNotifier(Context context) {
        super(context, false);
    }

    /**
     * Ongoing and silent, with the percentage as its text. Unlike the other kinds it does not
     * request permission: when CommonUtils.needCompatTarget33 reports true and POST_NOTIFICATIONS
     * is not granted, the update is dropped.
     */
    private void showProgressNotification(UserAccountModel accountModel, MailSnippetModel snippetModel, int progress) {

        Bitmap largeIcon = BitmapFactory.decodeResource(MailFacade.getContext().getResources(), ResourceDrawables.notificationLargeIcon);

        String text = MailFacade.getContext().getString(UiResourceIds.sendProgressText);
        SpannableString spannableString = new SpannableString(text);

        Intent intent = new Intent();
        NotificationCompat.Builder builder = buildSendNotification(accountModel, spannableString.toString(), spannableString,
                StringUtils2.concatStrings(String.valueOf(progress), "%"), intent, largeIcon, false, true, ResourceDrawables.sendProgressIcon);
        // The bar's maximum is 100, so progress 40 shows a bar 40% full with the text "40%".
        builder.setProgress(100, progress, false);
        final Notification notification = builder.getNotification();
        if (null != notification) {
            // Same id as the other kinds for this mail, so each progress step replaces the last
            // one in place.
            int notificationId = getNotificationId(snippetModel.getId());
            if (CommonUtils.needCompatTarget33(appContext)) {
                if (!PermissionChecker2.hasPermission(appContext, Manifest.permission.POST_NOTIFICATIONS)) {
                    return;
                }
            }
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Silent and not ongoing, so it can be dismissed and is auto-cancelled on tap.
     */
    private void showSendSuccessNotification(UserAccountModel accountModel, MailSnippetModel snippetModel) {
        Bitmap largeIcon = BitmapFactory.decodeResource(MailFacade.getContext().getResources(), ResourceDrawables.notificationLargeIcon);

        String sendingText = MailFacade.getContext().getString(UiResourceIds.sendMailSuccessTip);
        SpannableString spannableString = new SpannableString(sendingText);

        Intent intent = new Intent();
        NotificationCompat.Builder builder = buildSendNotification(accountModel, spannableString.toString(), spannableString,
                sendingText, intent, largeIcon, false, false, ResourceDrawables.sendProgressIcon);
        final Notification notification = builder.getNotification();
        if (null != notification) {
            int notificationId = getNotificationId(snippetModel.getId());
            // Posting happens in the callback passed to
            // NotificationUtils.requestNotificationPermission.
            NotificationUtils.requestNotificationPermission(appContext, () -> postSendSuccessNotification(notificationId, notification));
        }
    }

    /**
     * Requests sound and is not ongoing, so it is auto-cancelled on tap.
     */
    private void showSendFailedNotification(UserAccountModel accountModel, MailSnippetModel snippetModel) {
        Bitmap largeIcon = BitmapFactory.decodeResource(MailFacade.getContext().getResources(), ResourceDrawables.notificationLargeIcon);

        String failedText = MailFacade.getContext().getString(UiResourceIds.sendFailedText);
        SpannableString failedSpannableString = new SpannableString(failedText);

        Intent intent = new Intent();
        NotificationCompat.Builder builder = buildSendNotification(accountModel, failedSpannableString.toString(), failedSpannableString,
                failedText, intent, largeIcon, true, false, ResourceDrawables.sendFailedIcon);
        builder.setChannelId(getChannelId());
        final Notification notification = builder.getNotification();
        if (null != notification) {
            int notifyId = getNotificationId(snippetModel.getId());
            NotificationUtils.requestNotificationPermission(appContext, () -> postSendFailedNotification(notifyId, notification));
            // Cancels the slot 3000 ms after scheduling, whether or not the permission callback
            // has posted by then.
            MainHandler.getInstance().postDelayed(() -> cancelSendNotification(notifyId), 3000);
        }
    }

    /**
     * Every call uses activity request code 0, so FLAG_UPDATE_CURRENT keeps a single PendingIntent
     * for all send notifications, refreshed with the latest intent.
     */
    private NotificationCompat.Builder buildSendNotification(UserAccountModel accountModel, String ticker, CharSequence title, String content,
                                                             Intent intent, Bitmap bitmapIcon, boolean soundNotification, boolean ongoing, int smallIcon) {
        PendingIntent pendingIntent = null;
        if (intent != null) {
            pendingIntent = PendingIntent.getActivity(appContext, 0, intent,
                    PendingIntentUtils.addMutableFlags(PendingIntent.FLAG_UPDATE_CURRENT, false));
        }

        // Reads accountModel.accountName, so a non-null account model is required.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, getChannelId())
                .setContentTitle(title).setContentText(content).setContentIntent(pendingIntent)
                .setContentInfo(accountModel.accountName).setLargeIcon(bitmapIcon)
                .setSmallIcon(smallIcon).setWhen(System.currentTimeMillis()).setTicker(ticker)
                .setOngoing(ongoing);

        // Trace: a silent success at t=0 sets lastNotifyTime to 0; a failure at t=3000 wants sound
        // but the gap is 3000, so it stays silent and lastNotifyTime stays 0; a sending notice at
        // t=6000 has a gap of 6000, plays sound and sets lastNotifyTime to 6000.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastNotifyTime > 5000) {
            lastNotifyTime = currentTime;
            if (soundNotification) {
                applySound(builder);
            }
        }

        if (!ongoing) {
            builder.setAutoCancel(true);
        }
        return builder;
    }

    /**
     * Requests sound, is not ongoing and uses the sending icon.
     */
    private void showSendingNotification(final UserAccountModel accountModel, final MailSnippetModel snippetModel) {
        Bitmap largeIcon = BitmapFactory.decodeResource(MailFacade.getContext().getResources(), ResourceDrawables.notificationLargeIcon);

        String sendingText = MailFacade.getContext().getString(UiResourceIds.sendingText);
        SpannableString spannableString = new SpannableString(sendingText);

        Intent intent = new Intent();
        NotificationCompat.Builder builder = buildSendNotification(accountModel, spannableString.toString(), spannableString,
                sendingText, intent, largeIcon, true, false, ResourceDrawables.sendingIcon);

        final Notification notification = builder.getNotification();
        if (null != notification) {
            int notificationId = getNotificationId(snippetModel.getId());
            NotificationUtils.requestNotificationPermission(appContext, () -> postSendingNotification(notificationId, notification));
        }
    }

    /**
     * The literal is never empty, so the system notification sound URI is always set, with lights
     * and vibration as defaults.
     */
    void applySound(NotificationCompat.Builder mBuilder) {
        mBuilder.setSound(TextUtils.isEmpty("content://settings/system/notification_sound")
                        ? null : Uri.parse("content://settings/system/notification_sound"))
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
    }

    /**
     * Only EventMessage objects pass; their data is cast to MailSnippetModel and their accountName
     * replaces the parameter before the account is looked up synchronously. super.showNotification
     * runs after any status, including ones that show nothing here.
     */
    @Override
    public void showNotification(String accountName, Object object) {
        if (!AliMailSDK.getMailConfig().isEnableNotification()) {
            return;
        }

        if (object == null || !(object instanceof EventMessage)) {
            return;
        }

        final EventMessage message = (EventMessage) object;
        MailSnippetModel snippetModel = (MailSnippetModel) message.data;
        accountName = message.accountName;
        UserAccountModel accountModel = MailFacade.getAccountApi().queryAccountByNameSync(accountName);
        int status = message.status;
        if (status == 0) {
            showSendSuccessNotification(accountModel, snippetModel);
        } else if (status == 1) {
            showSendFailedNotification(accountModel, snippetModel);
        } else if (status == 2) {
            showSendingNotification(accountModel, snippetModel);
        } else if (status == 3) {
            showProgressNotification(accountModel, snippetModel, message.param1);
        }
        super.showNotification(accountName, object);
    }

    /**
     * Looks up the NotificationManager from the given context rather than using the inherited
     * notificationManager field.
     */
    protected void cancelNotificationById(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

    private int getNotificationId(long id) {
        // For example snippet id 5 gives 16842757; the long sum is cast afterwards, so very large
        // ids wrap into the int range.
        return (int) (id + 16842752);
    }

    private void postSendingNotification(int id, Notification notification) {
        notificationManager.notify(id, notification);
    }

    private void postSendSuccessNotification(int id, Notification notification) {
        notificationManager.notify(id, notification);
    }

    private void postSendFailedNotification(int id, Notification notification) {
        notificationManager.notify(id, notification);
    }

    private void cancelSendNotification(int id) {
        cancelNotificationById(MailFacade.getContext(), id);
    }

    @Override
    protected String getChannelId() {
        // Rebuilt on each call from the host package name.
        return AliMailSDK.getContext().getPackageName() + "_sendMailv2";
    }

    @Override
    protected int getNotifyId() {
        return 4;
    }

    @Override
    protected String getChannelName() {
        return AliMailSDK.getContext().getString(UiResourceIds.sendMailChannelName);
    }

    @Override
    protected List<String> getActions() {
        return Arrays.asList(
                AliMailSDK.getContext().getPackageName() + "_mailSend",
                AliMailSDK.getContext().getPackageName() + "_sendMail"
        );
    }

    @Override
    protected boolean isAlertEnabled() {
        // Alert and badge are both off here, whereas NewMailNotifier turns them on.
        return false;
    }

    @Override
    protected boolean isBadgeEnabled() {
        return false;
    }
}

/*
 * Posts an Android notification for an incoming mail, with a tap intent and read and delete
 * buttons, but only while the app is in the background. showNotification waits 1.5 s on the main
 * handler, then onNewMail runs a chain of gates: process, config, global and per-account switches,
 * and do-not-disturb hours. A mail that passes is recorded in notifiedMails and its notification
 * is built and posted. Mail ids map onto a small set of notification ids, so mails can replace
 * each other's notification. cancelNotification undoes a posting, using notifiedMails to decide
 * whether a cancel applies, and the shared lastNotifyTime makes a burst of mail sound only once.
 */
package com.alibaba.alimei.ui.library.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.account.util.NotificationUtils;

import com.alibaba.alimei.base.ALMBaseInterface;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.sdk.api.SettingApi;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.NewMailManager;
import com.alibaba.alimei.ui.library.ResourceDrawables;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.utils.MailPreferences;
import com.alibaba.doraemon.utils.PendingIntentUtils;

import app.log4.Logger2;
import app.util4.MainHandler;
import app.util4.ProcessUtils;
import app.util4.StringUtils2;
import app.account4.MailFacade;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class NewMailNotificationController extends NotificationController {

    /**
     * Package name plus a fixed suffix, computed when the class loads, so AliMailSDK must already
     * hold a context before this class is first used.
     */
    public static final String CHANNEL_ID = AliMailSDK.getContext().getPackageName() + "_newMailv3";
    /**
     * Time of the last build with alert on; buildNotification compares against it to throttle
     * sound.
     */
    private long lastNotifyTime = 0;
    /**
     * Slot ids are added when a notification is shown and removed when one is cancelled; several
     * mails can map to the same entry.
     */
    private HashSet<Integer> notificationIds = new HashSet<Integer>();


    /**
     * Broadcast action of the read button; its intent carries the mail, the account name and the
     * slot id as extras.
     */
    public static String READ_ACTION =
            AliMailSDK.getContext().getPackageName() + ".notification.action.read";

    /**
     * Broadcast action of the delete button, carrying the same three extras as the read action.
     */
    public static String DELETE_ACTION =
            AliMailSDK.getContext().getPackageName() + ".notificaton.action.delete";

    public NewMailNotificationController(Context appContext) {
        super(appContext, true);
    }

    @Override
    protected String getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    protected int getNotifyId() {
        return 4;
    }

    @Override
    protected String getChannelName() {
        return AliMailSDK.getContext().getString(UiResourceIds.alm_default_notification_channel_name);
    }

    @Override
    protected List<String> getActions() {
        return Arrays.asList(
                AliMailSDK.getContext().getPackageName() + "_mailReceive",
                AliMailSDK.getContext().getPackageName() + "_newMail",
                AliMailSDK.getContext().getPackageName() + "_newMailv2"
        );
    }

    @Override
    protected boolean isAlertEnabled() {
        return true;
    }

    @Override
    protected boolean isBadgeEnabled() {
        return true;
    }

    /**
     * Only a MailSnippetModel is handled; other data is ignored. With no recorded mails the slot
     * is cancelled directly. Otherwise the slot is cancelled only when a recorded mail has the
     * same id, and that record is removed first. Because slots are shared, cancelling mail 7 also
     * removes a notification that is currently showing mail 2.
     */
    @Override
    public void cancelNotification(String email, Object data) {
        if (!(data instanceof MailSnippetModel)) {
            return;
        }
        MailSnippetModel newMail = (MailSnippetModel) data;

        try {
            boolean isDNDOn = MailFacade.getSettingApi().queryDNDSync();
            if (isDNDOn && isInQuietHours(MailFacade.getContext())) {
                Logger2.debug("NotifyNewMailController", " isDND on && work~! ");
            }
        } catch (Throwable e) {
            Logger2.errorWithThrowable("NotifyNewMailController", e);
        }

        // The list is created lazily, so it is still null if no mail has been notified yet.
        if (this.notifiedMails == null) {
            this.notifiedMails = new ArrayList<>();
        }
        // With nothing recorded there is no record to match, so the slot for this id is cancelled
        // anyway.
        if (this.notifiedMails.size() == 0) {
            cancelMailNotification(newMail.getId());
            return;
        }

        MailSnippetModel mailSnippet = null;
        for (MailSnippetModel mail : this.notifiedMails) {
            if (mail.getId() == newMail.getId()) {
                mailSnippet = mail;
                break;
            }
        }
        // A mail that was never recorded leaves every notification untouched.
        if (null == mailSnippet) {
            return;
        }

        this.notifiedMails.remove(mailSnippet);
        cancelMailNotification(newMail.getId());
    }

    /**
     * Drops the slot from notificationIds and cancels whatever notification currently holds that
     * slot.
     */
    private void cancelMailNotification(long mailId) {

        int notifyId = getNotificationId(mailId);
        notificationIds.remove(notifyId);
        notificationManager.cancel(notifyId);
    }

    /**
     * dispatchNewMail runs 1500 ms later on the main handler, so the gates in onNewMail are
     * checked at that later moment, not when the mail arrived.
     */
    @Override
    public void showNotification(final String email, final Object data) {
        // Handle the new mail after a short delay
        MainHandler.getInstance().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        dispatchNewMail(email, data);
                    }
                },
                1500);
    }

    /**
     * Each early return drops the mail silently. There is no notification while the app is in the
     * foreground, outside the main process, when the SDK config disables notifications, or when
     * the global or this account's new-mail switch is off.
     */
    public void onNewMail(String email, Object data) {
        if (!ALMBaseInterface.getImpl().isAppInBackground()) {
            return;
        }
        if (!ProcessUtils.isMainProcess(AliMailSDK.getContext())) {
            Logger2.verbose("NotifyNewMailController", "do not show notification for current process is not main process");
            return;
        }
        if (!AliMailSDK.getMailConfig().isEnableNotification()) {
            return;
        }
        if (!NewMailManager.getInstance(appContext).readMailNotificationPref()) {
            Logger2.verbose("NotifyNewMailController", "do not show notification for new mail switch not open");
            return;
        }
        if (!NewMailManager.getInstance(appContext).readAccountNotificationPref(email)) {
            Logger2.verbose("NotifyNewMailController", StringUtils2.concat("do not show notification for account: ", email, " new mail switch not open"));
            return;
        }
        // Sound defaults to on and follows the new-mail sound setting when a SettingApi is
        // available.
        boolean alert = true;
        SettingApi mailSettingApi = MailFacade.getSettingApi();
        if (mailSettingApi != null) {
            alert = mailSettingApi.queryNewMailNotificationSound();
        }

        if (!(data instanceof MailSnippetModel)) {
            return;
        }
        MailSnippetModel newMail = (MailSnippetModel) data;
        // With DND on and inside quiet hours, the mail is neither recorded nor shown. If the DND
        // query throws, the error is logged and the notification still goes out.
        try {
            boolean isDNDOn = MailFacade.getSettingApi().queryDNDSync();
            if (isDNDOn && isInQuietHours(MailFacade.getContext())) {
                Logger2.debug("NotifyNewMailController", " isDND on && work~! ");
                return;
            }
        } catch (Throwable e) {
            Logger2.errorWithThrowable("NotifyNewMailController", e);
        }

        if (this.notifiedMails == null) {
            this.notifiedMails = new ArrayList<>();
        }
        // The mail is recorded before it is shown, so a later cancelNotification can find it by
        // id.
        this.notifiedMails.add(newMail);
        showMailNotification(newMail, email, alert);
    }

    /**
     * Returns true only when the DND preference is on and the local time is from 22:00 through
     * 08:00 inclusive. For example, 07:30 gives hour 7, so true; 08:00 passes because minutes is
     * 0; 08:15 fails the second clause; 21:59 fails the first.
     */
    public boolean isInQuietHours(Context context) {
        if (!MailPreferences.isDndEnabled(context)) {
            return false;
        }
        // Formatting as HH:mm and splitting yields the local 24-hour hour and minute as integers.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String curTime = format.format(new Date(System.currentTimeMillis()));
        String[] hourAndMinutes = curTime.split(":");
        int hour, minutes;
        hour = Integer.parseInt(hourAndMinutes[0]);
        minutes = Integer.parseInt(hourAndMinutes[1]);
        // 上午8点前下午10后，强制勿扰
        return ((hour <= 8 || hour >= 22) && (hour != 8 || minutes <= 0));
    }

    private void showMailNotification(MailSnippetModel newMail, String email, boolean alert) {
        if (null == newMail) {
            return;
        }

        // The sender name becomes the title and the subject the body. The tap intent comes from
        // the main interface, with the mail's server id in a bundle under mail_server_id.
        String name = newMail.getFromName();
        Bitmap largeIcon = BitmapFactory.decodeResource(MailFacade.getContext().getResources(), ResourceDrawables.ic_notification_large);
        SpannableString title = new SpannableString(name);
        String tickerText = newMail.subject;

        Bundle bd = new Bundle();
        bd.putString("mail_server_id", newMail.serverId);
        Intent intent = AliMailMainInterface.getInterfaceImpl().getNotificationIntent(appContext, email, bd);

        // The slot id serves both as the notification id and as the tap PendingIntent's request
        // code.
        int notifyId = getNotificationId(newMail.getId());
        notificationIds.add(notifyId);

        NotificationCompat.Builder notificationBuilder = this.buildNotification(email, title.toString(), title,
                tickerText, intent, largeIcon, alert, false, newMail, notifyId);

        // The channel is set here because buildNotification creates the builder without one.
        notificationBuilder.setChannelId(getChannelId());

        Notification notification = notificationBuilder.getNotification();
        if (null != notification) {
            // Posting waits on the permission request helper, which runs postNotification as its
            // callback.
            NotificationUtils.requestNotificationPermission(appContext, () -> postNotification(notifyId, notification));
        }
    }

    private void dispatchNewMail(final String email, final Object data) {
        this.onNewMail(email, data);
    }

    /**
     * Mails that were shown, in arrival order. Entries leave only through cancelNotification,
     * which also uses this list to decide whether to cancel.
     */
    ArrayList<MailSnippetModel> notifiedMails;

    /**
     * Builds the notification with a tap intent, read and delete buttons, a swipe-dismiss intent
     * to NotificationBroadcastReceiver, and sound throttling. tickerStr and contentTitle both
     * receive the sender name, while contentText receives the subject.
     */
    private NotificationCompat.Builder buildNotification(String email, String tickerStr, CharSequence contentTitle, String contentText
            , Intent intent,Bitmap largeIcon, boolean alert, boolean ongoing, MailSnippetModel newMail, int notificationId) {
        PendingIntent pendingIntent = null;
        // The tap PendingIntent is keyed by notificationId, so with FLAG_UPDATE_CURRENT a later
        // mail in the same slot overwrites the extras of the earlier mail's intent.
        if (intent != null) {
            pendingIntent = PendingIntent.getActivity(appContext, notificationId, intent, PendingIntentUtils.addMutableFlags(PendingIntent.FLAG_UPDATE_CURRENT, false));
        }

        Intent pushIntent = new Intent(READ_ACTION);
        pushIntent.putExtra("mail_key_data", newMail);
        pushIntent.putExtra("account_name", email);
        pushIntent.putExtra("mail_common_key", notificationId);

        Intent pushIntentDel = new Intent(DELETE_ACTION);
        pushIntentDel.putExtra("mail_key_data", newMail);
        pushIntentDel.putExtra("account_name", email);
        pushIntentDel.putExtra("mail_common_key", notificationId);

        // The millisecond clock is truncated to int. The read, delete and dismiss intents use it
        // plus 0, 1 and 2, so their PendingIntents stay distinct from each other and from earlier
        // mails, unlike the tap intent.
        int requestCode = (int)System.currentTimeMillis();

        PendingIntent readIntent = PendingIntent.getBroadcast(appContext, requestCode, pushIntent, PendingIntentUtils.addMutableFlags(PendingIntent.FLAG_UPDATE_CURRENT, false));
        PendingIntent deleteIntent = PendingIntent.getBroadcast(appContext, requestCode + 1,
                pushIntentDel, PendingIntentUtils.addMutableFlags(PendingIntent.FLAG_UPDATE_CURRENT, false));

        // Swipe-dismiss is an explicit broadcast with cancelAction, and FLAG_ONE_SHOT lets it fire
        // at most once.
        Intent intent2 = new Intent(appContext, NotificationBroadcastReceiver.class);
        intent2.setAction(NotificationBroadcastReceiver.cancelAction);
        intent2.putExtra("account_name", email);
        intent2.putExtra("mail_key_data", newMail);
        intent2.putExtra("mail_common_key", notificationId);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(appContext, requestCode + 2, intent2, PendingIntentUtils.addMutableFlags(PendingIntent.FLAG_ONE_SHOT, false));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(MailFacade.getContext())
                .setContentIntent(pendingIntent)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setDeleteIntent(deletePendingIntent)
                .setContentInfo(email)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setLargeIcon(largeIcon)
                .setOngoing(ongoing)
                .setTicker(tickerStr)
                .setPriority(Notification.PRIORITY_MAX)
                .setSmallIcon(ResourceDrawables.ic_notification_small);

        builder.addAction(ResourceDrawables.ic_notification_read,
                appContext.getString(UiResourceIds.notification_action_read),
                readIntent);
        builder.addAction(ResourceDrawables.ic_notification_delete,
                appContext.getString(UiResourceIds.notification_action_delete),
                deleteIntent);

        builder.build().flags = Notification.FLAG_ONGOING_EVENT;

        // Sound plays only if more than 5000 ms passed since the previous alerting build, and the
        // timestamp is updated even when sound is skipped. For example, with alerts at 0, 3000 and
        // 7000 ms, the first can sound, then gaps of 3000 and 4000 ms keep the other two silent.
        long currentTime = System.currentTimeMillis();
        if (alert) {
            Logger2.debug("NotifyNewMailController",
                    "showButtonStyle currentTime = " + currentTime + ", mCurrentNotifyTime = " + lastNotifyTime);
            if (currentTime - lastNotifyTime > 5000) {
                applyNotificationSound(builder);
            }
            lastNotifyTime = currentTime;
        }

        // Non-ongoing notifications, which is the only kind showMailNotification requests, dismiss
        // themselves when tapped.
        if (!ongoing) {
            builder.setAutoCancel(true);
        }

        return builder;
    }

    /**
     * Points the sound at the system default notification sound setting URI and replaces the
     * earlier defaults with vibrate plus lights.
     */
    void applyNotificationSound(NotificationCompat.Builder builder) {
        String defaultSoundUriStr = "content://settings/system/notification_sound";
        Uri notificationSound = TextUtils.isEmpty(defaultSoundUriStr) ? null : Uri.parse(defaultSoundUriStr);
        builder.setSound(notificationSound).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
    }

    // Maps a mail to one of five notification slots
    private int getNotificationId(long mailId) {
        // The slot is the id modulo 5 added to a fixed base: id 12 gives 2, then 0x10000102, and
        // ids 2, 7 and 12 all share it. A negative id gives a negative remainder, for example -3
        // gives 0x100000FD, so there are five slots only for non-negative ids.
        int slot = (int) (mailId % 5);
        return slot + 0x10000000 + 0x00000100;
    }

    /**
     * Called from the permission callback; the same id replaces any notification already shown in
     * that slot.
     */
    private void postNotification(int notifyId, final Notification notification) {
        notificationManager.notify(notifyId, notification);
    }

}

/*
 * Turns new-mail push events into system notifications and cancels them when a mail is handled
 * elsewhere. showNotification(String, Object) posts to MainHandler, notifyNewMail applies process,
 * config, preference and do-not-disturb gates, and the private showNotification builds and posts.
 * Ids rotate through five slots chosen by requestCounter, and notificationIdCache maps each
 * "account:mailId" key to its slot so cancelNotification can find it. lastNotifyTime and
 * lastReadRequestCode persist across calls to throttle sound and to separate broadcast request
 * codes.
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
import android.text.TextUtils;
import android.util.LruCache;

import androidx.core.app.NotificationCompat;

import app.account.util.NotificationUtils;

import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.sdk.api.SettingApi;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.NewMailManager;
import com.alibaba.alimei.ui.library.ResourceDrawables;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.model.NewMailPushModel;
import com.alibaba.alimei.ui.library.utils.MailPreferences;
import com.alibaba.doraemon.utils.PendingIntentUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.account4.MailFacade;
import app.log4.Logger2;
import app.util4.MainHandler;
import app.util4.ProcessUtils;
import app.util4.StringUtils2;
import app.util4.ValueParser;

public class NewMailNotifier extends NotificationController {
    /**
     * Returned by getChannelId, so every new-mail notification goes to this channel; the value is
     * read once when the class loads.
     */
    public static final String NEW_MAIL_CHANNEL_ID = AliMailSDK.getContext().getPackageName() + "_"
            + "newMailv3";

    /**
     * Broadcasts with these actions are limited to this package by setPackage.
     */
    public static String READ_ACTION = AliMailSDK.getContext().getPackageName() + ".notification.action.readv2";
    public static String DELETE_ACTION = AliMailSDK.getContext().getPackageName() + ".notificaton.action.deletev2";

    /**
     * Capacity five matches the five rotating notification ids.
     */
    private LruCache<String, Integer> notificationIdCache;
    /**
     * Time in ms of the last sound-enabled notification, read by the 5000 ms sound throttle.
     */
    private long lastNotifyTime = 0;

    /**
     * Post-incremented once per shown notification; modulo 5 it picks the slot.
     */
    private int requestCounter;

    /**
     * Last base request code handed to the read, delete and cancel broadcasts.
     */
    private int lastReadRequestCode = (int) System.currentTimeMillis() - 3;

    public NewMailNotifier(Context context) {
        super(context, true);
        notificationIdCache = new LruCache<String, Integer>(5);
    }

    private void showNotification(NewMailPushModel model, String accountName, boolean soundNotification) {
        if (model == null) {
            return;
        }
        Bitmap largeIcon = BitmapFactory.decodeResource(MailFacade.getContext().getResources(), ResourceDrawables.notificationLargeIcon);

        String title = model.title;
        String description = model.text;
        // 跳转到邮件详情
        Bundle extras = new Bundle();
        extras.putString("mail_server_id", model.mailId);
        extras.putString("mail_common_key", model.messageId);
        Intent intent = AliMailMainInterface.getInterfaceImpl().getNotificationIntent(appContext, model.accountName, extras);

        // For example, requestCounter 7 gives 7 % 5 = 2 and id 268439554, and the counter becomes
        // 8.
        int notifyId = getNotificationId(requestCounter++);

        // Older keys still mapped to the reused slot are dropped, so cancelling that older mail
        // cannot cancel the new notification. Iterating a snapshot lets entries be removed from
        // the live cache during the loop.
        for (Map.Entry<String, Integer> entry : notificationIdCache.snapshot().entrySet()) {
            if (entry.getValue() != null && entry.getValue() == notifyId) {
                notificationIdCache.remove(entry.getKey());
            }
        }
        notificationIdCache.put(getModelKey(model), notifyId);

        NotificationCompat.Builder builder = buildNotification(accountName, title, title, description, intent, largeIcon, soundNotification, false, model, notifyId);
        builder.setChannelId(getChannelId());

        final Notification notification = builder.getNotification();
        if (null != notification) {
            // Posting waits for the callback given to
            // NotificationUtils.requestNotificationPermission.
            NotificationUtils.requestNotificationPermission(appContext, () -> postNotification(notifyId, notification));
        }
    }

    private NotificationCompat.Builder buildNotification(String account, String ticker, CharSequence title, String content,
                                                         Intent intent, Bitmap bitmapIcon, boolean soundNotification, boolean ongoing, NewMailPushModel mailModel, int notifyId) {
        PendingIntent pendingIntent;
        if (intent != null) {
            // Using the slot id as request code gives each slot its own PendingIntent, and
            // FLAG_UPDATE_CURRENT swaps in the new mail's extras when a slot is reused.
            pendingIntent = PendingIntent.getActivity(appContext, notifyId, intent,
                    PendingIntentUtils.addMutableFlags(PendingIntent.FLAG_UPDATE_CURRENT, false));
        } else {
            pendingIntent = null;
        }

        // 已读意向
        Intent readIntent = new Intent(READ_ACTION);
        readIntent.putExtra("mail_key_data", mailModel);
        readIntent.putExtra("account_name", account);
        // Here mail_common_key holds the integer notification id, not the message id string of the
        // tap intent.
        readIntent.putExtra("mail_common_key", notifyId);
        readIntent.setPackage(appContext.getPackageName());
        // 删除意图
        Intent deleteIntent = new Intent(DELETE_ACTION);
        deleteIntent.putExtra("mail_key_data", mailModel);
        deleteIntent.putExtra("account_name", account);
        deleteIntent.putExtra("mail_common_key", notifyId);
        deleteIntent.setPackage(appContext.getPackageName());
        // Read, delete and cancel use base, base+1 and base+2, so each base must be at least 3
        // above the previous one. For example, last 1000 and a clock value of 1001 give a gap of 1
        // < 3, so the base becomes 1003 and the codes are 1003, 1004 and 1005.
        int readRequestCode = (int) System.currentTimeMillis();
        if (readRequestCode - lastReadRequestCode < 3) {
            readRequestCode = lastReadRequestCode + 3;
        }
        lastReadRequestCode = readRequestCode;

        PendingIntent readPendingIntent = PendingIntent.getBroadcast(appContext, readRequestCode
                , readIntent, PendingIntentUtils.addMutableFlags(PendingIntent.FLAG_UPDATE_CURRENT, false));
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(appContext, readRequestCode + 1, deleteIntent
                , PendingIntentUtils.addMutableFlags(PendingIntent.FLAG_UPDATE_CURRENT, false));

        // 取消通知的意向
        Intent cancelIntent = new Intent(appContext, NotificationBroadcastReceiver.class);
        cancelIntent.setAction(NotificationBroadcastReceiver.cancelAction);
        cancelIntent.putExtra("account_name", account);
        cancelIntent.putExtra("mail_key_data", mailModel);
        cancelIntent.putExtra("mail_common_key", notifyId);
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(appContext, readRequestCode + 2
                , cancelIntent, PendingIntentUtils.addMutableFlags(PendingIntent.FLAG_ONE_SHOT, false));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                MailFacade.getContext())
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setDeleteIntent(cancelPendingIntent)
                .setContentInfo(account)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setLargeIcon(bitmapIcon)
                .setOngoing(ongoing)
                .setTicker(ticker)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        builder.setSmallIcon(ResourceDrawables.notificationSmallIcon);
        builder.addAction(ResourceDrawables.readActionIcon, appContext.getString(UiResourceIds.readActionText), readPendingIntent);
        builder.addAction(ResourceDrawables.deleteActionIcon, appContext.getString(UiResourceIds.deleteActionText), deletePendingIntent);

        Notification notificationInstance = builder.build();
        notificationInstance.flags = Notification.FLAG_ONGOING_EVENT;


        long currentTime = System.currentTimeMillis();
        // Trace: sound at t=0; at t=3000 the gap is 3000, so silent, yet lastNotifyTime moves to
        // 3000; at t=7000 the gap is 4000, still silent; at t=13000 it is 6000 and the sound
        // plays.
        if (soundNotification) {
            Logger2.debug("NotifyNewMailControllerV2", "showButtonStyle currentTime = " + currentTime
                    + ", mCurrentNotifyTime = " + lastNotifyTime);
            if (currentTime - lastNotifyTime > 5000) {
                applySound(builder);
            }
            lastNotifyTime = currentTime;
        }

        if (!ongoing) {
            builder.setAutoCancel(true);
        }

        return builder;
    }

    /**
     * Keys a MailSnippetModel by account and serverId and a NewMailPushModel by its own account
     * and mail id; other objects, or keys missing from the cache, cancel nothing.
     */
    @Override
    public void cancelNotification(String account, Object object) {
        if (!(object instanceof MailSnippetModel) && !(object instanceof NewMailPushModel)) {
            return;
        }

        String modelKey = null;
        if (object instanceof MailSnippetModel) {
            modelKey = buildKey(account, ((MailSnippetModel) object).serverId);
        } else if (object instanceof NewMailPushModel) {
            modelKey = getModelKey((NewMailPushModel) object);
        }
        if (TextUtils.isEmpty(modelKey)) {
            return;
        }

        // Falls back to -1 when no id is found, ending the call.
        int notificationId = ValueParser.toIntOrDefault(notificationIdCache.get(modelKey), -1);
        if (notificationId < 0) {
            return;
        }

        notificationManager.cancel(notificationId);

        notificationIdCache.remove(modelKey);
    }

    /**
     * Gates run in order: main process, SDK notification switch, global new-mail preference,
     * per-account preference, object type, then do-not-disturb; the first that fails returns.
     */
    public void notifyNewMail(String accountName, Object object) {
        if (!ProcessUtils.isMainProcess(AliMailSDK.getContext())) {
            Logger2.verbose("NotifyNewMailControllerV2", "do not show notification for current process is not main process");
            return;
        }

        if (!AliMailSDK.getMailConfig().isEnableNotification()) {
            return;
        }

        if (!NewMailManager.getInstance(appContext).readMailNotificationPref()) {
            Logger2.verbose("NotifyNewMailControllerV2", "do not show notification for new mail switch not open");
            return;
        }

        if (!NewMailManager.getInstance(appContext).readAccountNotificationPref(accountName)) {
            Logger2.verbose("NotifyNewMailControllerV2", StringUtils2.concatStrings("do not show notification for account: ", accountName, " new mail switch not open"));
            return;
        }

        SettingApi settingApi = MailFacade.getSettingApi();
        // Without a setting API, sound defaults to on.
        boolean soundNotification = (settingApi != null ? settingApi.queryNewMailNotificationSound() : true);

        if (!(object instanceof NewMailPushModel)) {
            return;
        }
        // Suppressed only when both the synced DND setting and the local time window agree. Any
        // exception here, including one from a null setting API, is logged and the notification
        // still shows.
        try {
            boolean isDnd = MailFacade.getSettingApi().queryDNDSync();
            if (isDnd && isDoNotDisturb(MailFacade.getContext())) {
                Logger2.debug("NotifyNewMailControllerV2", " isDND on && work~! ");
                return;
            }
        } catch (Throwable t) {
            Logger2.errorWithThrowable("NotifyNewMailControllerV2", t);
        }

        showNotification((NewMailPushModel) object, accountName, soundNotification);
    }

    /**
     * Uses the device's default time zone. Traces: 07:30, 08:00 and 22:00 return true; 08:01 and
     * 21:59 return false.
     */
    public boolean isDoNotDisturb(Context context) {
        if (!MailPreferences.isDndEnabled(context)) {
            return false;// 关闭了免打扰，所以当前不是免打扰时段
        }
        // 打开免打扰：当前时间在 22:00 到次日 8:00 之间时返回 true
        String curTime = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));
        String[] split = curTime.split(":");
        int curHour = Integer.parseInt(split[0]);
        int curMin = Integer.parseInt(split[1]);

        if (curHour > 8 && curHour < 22) {
            return false;// 不在免打扰时段内
        }
        if (curHour == 8 && curMin > 0) {
            return false;// 不在免打扰时段内
        }
        return true;// 免打扰时段内，需要阻止通知

    }

    /**
     * The literal is never empty, so the system sound URI is always set; defaults become lights
     * plus vibration.
     */
    void applySound(NotificationCompat.Builder mBuilder) {
        mBuilder.setSound(TextUtils.isEmpty("content://settings/system/notification_sound")
                        ? null : Uri.parse("content://settings/system/notification_sound"))
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
    }

    /**
     * Returns null for a null model. Keys look like "acct:42".
     */
    private String getModelKey(NewMailPushModel model) {
        if (model == null) {
            return null;
        }
        return buildKey(model.accountName, model.mailId);
    }

    private String buildKey(String accountName, String mailId) {
        return StringUtils2.concatStrings(accountName, ":", mailId);
    }

    // 新邮件通知 id 在 5 个之间循环使用
    private int getNotificationId(long id) {
        // Ids run from 268439552 to 268439556; for example id 6 gives 268439553.
        return (int) (id % 5) + 268439552;
    }

    private void postNewMail(String accountName, Object object) {
        notifyNewMail(accountName, object);
    }

    private void postNotification(int id, Notification notification) {
        notificationManager.notify(id, notification);
    }

    @Override
    public void showNotification(String account, Object object) {
        // Gating and posting run later through MainHandler, not on the caller's stack.
        MainHandler.getInstance().post(() -> postNewMail(account, object));
    }

    @Override
    protected String getChannelId() {
        return NEW_MAIL_CHANNEL_ID;
    }

    @Override
    protected int getNotifyId() {
        return 4;
    }

    @Override
    protected String getChannelName() {
        return AliMailSDK.getContext().getString(UiResourceIds.newMailChannelName);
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
}

/*
 * Helper routines for an IM demo: they build auth and SMS parameter objects with fixed
 * org/domain/key values, show a shared progress dialog and a yes/no dialog, check whether the app
 * process is in the foreground, and post or cancel per-conversation notifications.
 * sendConversationNotification uses getTitle and getMessageContent for its text and
 * createActivityIntentUrlBuilder for the intent data. It posts under the hash of the conversation
 * id, and cancelNotification cancels under that same hash. The notification manager is fetched
 * lazily by whichever of the two runs first and kept in a static field. The time of the last post
 * is also static and decides whether the next notification makes sound.
 */
package com.alibaba.openim.demo.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.alimei.activity.im.ImContactDisplayer;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.R;
import com.alibaba.wukong.auth.AuthParam;
import com.alibaba.wukong.auth.SmsParam;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.utils.Utils;

import app.context2.ArtifactRegistry;

import java.util.List;

public class DemoUtil {

    private static final String TAG = "DemoUtil";

    private static final String ACTIVITY_INTENT_SCHEME = "content";

    private static final String ACTIVITY_INTENT_HOST = "ui.com.alibaba.alimei";

    /**
     * Single shared dialog: created on first show and set to null on dismiss, so the next show
     * builds a new one with the caller's context.
     */
    private static CustomAlertDialog mProgressDialog;
    private static NotificationManager mNotificationManager;

    /**
     * Delegates with a null nickname.
     */
    public static AuthParam buildAuthParam(Long openId, String toke) {
        return buildAuthParam(openId, null, toke);
    }

    public static AuthParam buildAuthParam(Long openId, String nickname, String token) {
        AuthParam authParam = new AuthParam();
        authParam.org = "demo";
        authParam.domain = "demo";
        authParam.appKey = "YOUR_APP_KEY";
        authParam.appSecret = "YOUR_APP_SECRET";
        authParam.openId = openId;
        authParam.nickname = nickname;
        authParam.openSecret = token;

        return authParam;
    }

    public static SmsParam buildSmsParam(String mobile, String smsCode) {
        SmsParam smsParam = new SmsParam();
        smsParam.org = "demo";
        smsParam.domain = "demo";
        smsParam.appKey = "YOUR_APP_KEY";
        smsParam.appSecret = "YOUR_APP_SECRET";
        smsParam.mobile = mobile;
        // Code is left unset when smsCode is null or empty, so one builder serves calls with and
        // without a code.
        if (!TextUtils.isEmpty(smsCode)) {
            smsParam.code = smsCode;
        }

        return smsParam;
    }

    /**
     * Synchronized with dismissProgressDialog so the shared field is not created twice or cleared
     * mid-show. If the dialog already exists and title is empty, the earlier title stays.
     */
    public static synchronized void showProgressDialog(Context context, String title) {
        if (mProgressDialog == null) {
            mProgressDialog = new CustomAlertDialog(context);
        }
        if (!TextUtils.isEmpty(title)) {
            mProgressDialog.setTitle(title);
        }

        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(context.getResources().getString(R.string.wait_moment));
        mProgressDialog.show();
    }

    public static synchronized void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // Cleared even when already null, so a later show always starts from a fresh dialog.
        mProgressDialog = null;
    }

    public interface DialogCallback {
        public void onPositive();
    }

    /**
     * dialogCallback must be non-null, because the positive button calls it without a check; the
     * negative button and an outside touch only close the dialog.
     */
    public static void showAlertDialog(Context context, String content, final DialogCallback dialogCallback) {
        final CustomAlertDialog dialog = new CustomAlertDialog(context, true);

        dialog.setTitle(content);

        dialog.setCanceledOnTouchOutside(true);

        dialog.setPositiveButton("是", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs, so the callback can open another dialog
                // without this one still showing.
                dialog.dismiss();
                dialogCallback.onPositive();
            }
        });

        dialog.setNegativeButton("否", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 判断app是否在前台
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        // The app counts as foreground when this package's process has foreground importance.
        if (processInfos == null) {
            // No process list is treated as background.
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && context.getPackageName().equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当前通知的发送时间
     */
    private static long sLastNotificationTime = -1;

    /**
     * 最小应该间隔的时间
     */
    private static final long NOTIFICATION_INTERVAL = 15 * 1000;

    /**
     * 推送某个会话的消息
     *
     * @param conversation 会话
     */
    public static void sendConversationNotification(Conversation conversation) {
        // Context comes from IM rather than a parameter, so IM must be initialised before any
        // notification is sent.
        Context context = IM.getContext();
        if (conversation == null || !conversation.isNotificationEnabled()) return;
        Notification notification = new Notification();
        String title = getTitle(conversation);
        int unreadCnt = conversation.unreadMessageCount();
        int convType = conversation.type();
        Message latestMsg = conversation.latestMessage();
        StringBuilder notifyContent = new StringBuilder();
        String ticker;

        // Type 2 is handled as a group chat: the body gets a group label and the sender alias.
        // Other types show the content without the sender.
        if (2 == convType) {
            /** 群聊 */
            notifyContent.append("[群聊天]");
            notifyContent.append(
                    getMessageContent(context, latestMsg, unreadCnt, true));
        } else {
            /** 单发 */
            notifyContent.append(getMessageContent(context, latestMsg, unreadCnt, false));
        }
        // The ticker always includes the sender alias, whatever the conversation type.
        ticker = getMessageContent(context, latestMsg, unreadCnt, true);
        if (mNotificationManager == null) {
            /** 通知管理器 */
            mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        int defaults = Notification.DEFAULT_ALL;
        notification.defaults = defaults;
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        notification.largeIcon = BitmapFactory.decodeResource(ArtifactRegistry.getContext().getResources(),
                R.drawable.demo_app_logo);
        /** 推送小图标 */
        notification.icon = R.drawable.stat_notify_email_generic;
        long currentTime = System.currentTimeMillis();
        // Sound and the explicit vibrate pattern are used only when more than
        // NOTIFICATION_INTERVAL has passed since the previous post. The first call always passes,
        // since the stored time starts at -1. Posts at 0 s, 10 s and 20 s: only the first is
        // audible, because each post resets the timer.
        if (currentTime - sLastNotificationTime > NOTIFICATION_INTERVAL) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.vibrate = new long[]{200, 200, 200, 200};
            Log.d(TAG, "should vibrate");
        } else {
            Log.d(TAG, "not vibrate");
            notification.defaults &= ~Notification.DEFAULT_SOUND;
            notification.vibrate = null;
        }
        // Default vibration is removed from DEFAULT_ALL, so the device vibrates only through the
        // vibrate array set above, which is null inside the interval.
        notification.defaults &= ~Notification.DEFAULT_VIBRATE;
        // Updated on every post, audible or not, so a steady stream of messages under 15 s apart
        // stays silent.
        sLastNotificationTime = currentTime;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // try to set light as green default.
        notification.ledARGB = 0xff00ff00;
        notification.ledOnMS = 300;
        notification.ledOffMS = 800;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.tickerText = ticker;

        // Checks the raw conversation title, not the resolved one: an empty raw title replaces
        // even an alias found by getTitle.
        if (TextUtils.isEmpty(conversation.title())) {
            title = context.getString(R.string.app_name);
        }

        Intent intent = new Intent();
        intent.putExtra("notification_from", "1");
        intent.putExtra("ConversationID", conversation.conversationId());
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // A timestamp path makes each intent's data unique. Under Intent equality rules this keeps
        // separate PendingIntents for different conversations even though all use request code 0,
        // and FLAG_UPDATE_CURRENT does not overwrite one conversation's extras with another's.
        Uri.Builder uriBuilder = createActivityIntentUrlBuilder(String.valueOf(System.currentTimeMillis()));
        Uri uri = uriBuilder.build();

        intent.setData(uri);
        Class<?> mainCls = null;
        try {
            mainCls = Class.forName("com.alibaba.alimei.activity.HomeActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // If the home activity class cannot be loaded, the intent is resolved by action instead of
        // by explicit component.
        if (mainCls == null) {
            intent.setAction("alibaba.alimei.intent.view.HomeActivity");
        } else {
            intent.setClassName(context.getPackageName(), mainCls.getName());
        }

        /** 通知响应事件 */
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.when = currentTime;
        notification.setLatestEventInfo(context, title,
                notifyContent.toString(), pi);
        // The hash of the conversation id is the notification id, so a new message replaces that
        // conversation's earlier notification, and cancelNotification can remove it.
        mNotificationManager.notify(conversation.conversationId().hashCode(),
                notification);
    }

    /**
     * 获取会话的内容
     *
     * @param message     最近一条消息
     * @param unreadCount 未读消息
     */
    private static String getMessageContent(Context context,
                                            Message message, int unreadCount, boolean withSender) {
        StringBuilder notifyContent = new StringBuilder();
        // With no message, the body falls back to the unread-count string resource.
        if (message != null) {
            EmailOpenIdsModel emailOpenIdsModel = ImContactDisplayer.getInstance().getModelByOpenId(message.senderId());
            if (emailOpenIdsModel == null) {
                // A sender with no contact model gives an empty string, even for text, so the
                // notification body or ticker can be blank.
                return notifyContent.toString();
            }
            if (withSender) {
                notifyContent.append(emailOpenIdsModel.getAlias());
                notifyContent.append(": ");
            }

            /** 消息类型 */
            switch (message.messageContent().type()) {
                case 1: {
                    /** 文本消息 */
                    notifyContent
                            .append(((MessageContent.TextContent) message
                                    .messageContent()).text());
                }

                break;
                case 2: {
                    notifyContent.append("[图片]");
                }
                break;
                case 3: {
                    notifyContent.append("[语音]");
                }
                break;
            }
        } else {
            notifyContent.append(context.getString(R.string.new_message_notify_content, unreadCount));
        }

        return notifyContent.toString();
    }

    /**
     * 获取会话的标题
     *
     * @param conversation 会话
     */
    private static String getTitle(Conversation conversation) {
        String title = "";
        if (conversation == null)
            return title;
        // Type 1 titles are read as the peer's open id and replaced by that contact's alias when a
        // model exists; otherwise the raw title is kept.
        if (2 == conversation.type()) {
            /** 群聊 */
            title = conversation.title();
        } else if (1 == conversation.type()) {
            /** 单聊 */
            Long peerId = Utils.toLong(conversation.title());
            EmailOpenIdsModel model = ImContactDisplayer.getInstance().getModelByOpenId(peerId);
            title = conversation.title();
            if (model != null) {
                title = model.getAlias();
            }
        } else {
            title = conversation.title();
        }
        return title;
    }

    /**
     * The argument becomes the URI path; sendConversationNotification passes the current time in
     * milliseconds.
     */
    private static Uri.Builder createActivityIntentUrlBuilder(String accountName) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ACTIVITY_INTENT_SCHEME);
        builder.authority(ACTIVITY_INTENT_HOST);
        builder.path(accountName);
        return builder;
    }

    public static void cancelNotification(String conversationId) {
        // Empty or null ids are ignored, since no notification could have been posted under them.
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }

        // Lazily fetched here as well, so cancelling works even if no notification was sent in
        // this process.
        if (mNotificationManager == null) {
            /** 通知管理器 */
            mNotificationManager = (NotificationManager) IM.getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        mNotificationManager.cancel(conversationId.hashCode());
    }
}

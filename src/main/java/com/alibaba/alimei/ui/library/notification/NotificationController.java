/*
 * Base class and static hub for mail notifications. Static code keeps one controller per account
 * and concrete class in the controllers map, creating each on first request. A data-group
 * listener, a broadcast receiver for read and delete actions, and a send-mail event listener all
 * route through that map to show or cancel notifications. Until registerListeners runs, none of
 * those three sources are connected. Subclasses supply channel settings through the abstract
 * methods, and the constructor uses them to set up the channel.
 */
package com.alibaba.alimei.ui.library.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.account.util.AccountUtils;
import app.account.util.NotificationUtils;

import app.account.api.AccountChangeListener;

import app.context2.ArtifactRegistry;

import app.event.EventListener;
import app.event.EventMessage;

import app.log3.AlimeilLogger;

import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;

import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.model.NewMailPushModel;
import com.alibaba.doraemon.utils.CommonUtils;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NotificationController {
    /**
     * Override hook used by the methods below. When AndroidInstantRuntime.support accepts a
     * method's key, the arguments go to this object and the method's own body is skipped.
     */
    private static transient IpChange $ipChange;

    protected final NotificationManager notificationManager;

    /**
     * Cache keyed by buildControllerKey(account, controller class). getControllerByType adds an
     * entry the first time a pair is requested and returns that same instance on later calls.
     */
    static HashMap<String, NotificationController> controllers = new HashMap<String, NotificationController>();

    protected Context appContext;

    /**
     * The int codes follow declaration order, 0 to 4. getControllerByType selects by enum
     * identity, not by these codes.
     */
    public enum NotifyType {
        NotifyNewMail(0),
        NotifySendMail(1),
        NotifyCalendarEmail(2),
        NotifyCalendarAlarm(3),
        NotifyNewMailV2(4);

        public final int notifyType;

        NotifyType(int type) {
            notifyType = type;
        }
    }


    public static NotificationController getController(
            Context context, String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "452317234")) {
            return (NotificationController) ipChange.ipc$dispatch("452317234", new Object[]{context, accountName});
        }
        // Accounts for which isNonPublicAccount is false get the NotifyNewMailV2 controller
        // (NewMailNotifier); all others get the NotifyNewMail one (NewMailNotificationController).
        // For non-public accounts this matches the controller the added-mail path posts through,
        // so cancels reach it.
        if (!AccountUtils.isNonPublicAccount(accountName)) {
            return getControllerByType(NotifyType.NotifyNewMailV2, accountName, context);
        }
        return getControllerByType(NotifyType.NotifyNewMail, accountName, context);
    }

    public static NotificationController getControllerByType(NotifyType type, String accountName, Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1579362614")) {
            return (NotificationController) ipChange.ipc$dispatch("1579362614", new Object[]{type, accountName, context});
        }
        // The map is a non-final, package-visible static, so it is rebuilt here if it has been set
        // to null.
        if (null == controllers) {
            controllers = new HashMap<String, NotificationController>();
        }
        NotificationController controller = null;
        // Each branch maps a type to one concrete class and caches it under account:class. A null
        // type matches no branch and falls to the final else, which behaves like NotifyNewMail.
        if (type == NotifyType.NotifyNewMail) {
            // The second key part is Class.toString(), meaning "class " plus the fully qualified
            // name. The same account therefore gets a separate entry for each controller class.
            String key = buildControllerKey(accountName, NewMailNotificationController.class.toString());
            if (!controllers.containsKey(key)) {
                controller = new NewMailNotificationController(context);
                controllers.put(key, controller);
            } else {
                controller = controllers.get(key);
            }
        } else if (type == NotifyType.NotifySendMail) {
            String key = buildControllerKey(accountName, SendMailNotifier.class.toString());
            if (!controllers.containsKey(key)) {
                controller = new SendMailNotifier(context);
                controllers.put(key, controller);
            } else {
                controller = controllers.get(key);
            }
        } else if (type == NotifyType.NotifyCalendarEmail) {
            String key = buildControllerKey(accountName, PlainNotificationController.class.toString());
            if (!controllers.containsKey(key)) {
                controller = new PlainNotificationController(context);
                controllers.put(key, controller);
            } else {
                controller = controllers.get(key);
            }
        } else if (type == NotifyType.NotifyCalendarAlarm) {
            String key = buildControllerKey(accountName, BasicNotificationController.class.toString());
            if (!controllers.containsKey(key)) {
                controller = new BasicNotificationController(context);
                controllers.put(key, controller);
            } else {
                controller = controllers.get(key);
            }
        } else if (type == NotifyType.NotifyNewMailV2) {
            String key = buildControllerKey(accountName, NewMailNotifier.class.toString());
            if (!controllers.containsKey(key)) {
                controller = new NewMailNotifier(context);
                controllers.put(key, controller);
            } else {
                controller = controllers.get(key);
            }
        } else {
            String key = buildControllerKey(accountName, NewMailNotificationController.class.toString());
            if (!controllers.containsKey(key)) {
                controller = new NewMailNotificationController(context);
                controllers.put(key, controller);
            } else {
                controller = controllers.get(key);
            }
        }
        return controller;
    }

    private static String buildControllerKey(String accountName, String clazz) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "550055108")) {
            return (String) ipChange.ipc$dispatch("550055108", new Object[]{accountName, clazz});
        }
        StringBuffer sb = new StringBuffer();
        sb.append(accountName);
        sb.append(":");
        sb.append(clazz);
        return sb.toString();
    }

    /**
     * Handles the read and delete actions of both new-mail controllers. It tells them apart by
     * action string, because each puts a different parcel type in mail_key_data.
     */
    static BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        private static transient IpChange $ipChange;

        @Override
        public void onReceive(Context context,Intent intent) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-18819877")) {
                ipChange.ipc$dispatch("-18819877", new Object[]{this, context, intent});
                return;
            }
            if (context == null || intent == null){
                return;
            }
            if (intent.getAction() == null){
                return;
            }
            String action = intent.getAction();
            if (!NewMailNotificationController.READ_ACTION.equals(action) && !NewMailNotifier.READ_ACTION.equals(action)){
                if (NewMailNotificationController.DELETE_ACTION.equals(action) || NewMailNotifier.DELETE_ACTION.equals(action)){
                    // Deletion needs both extras; the common key is the id later passed to
                    // NotificationManager.cancel.
                    if (intent.hasExtra("mail_key_data") && intent.hasExtra("mail_common_key")){
                        int commonKey = intent.getIntExtra("mail_common_key",0);
                        String messageIdStr = null;
                        Object mailParam = null;
                        // NewMailNotificationController actions carry a MailSnippetModel, whose
                        // serverId names the mail. NewMailNotifier actions carry a
                        // NewMailPushModel, whose mailId names it, and only that path also reports
                        // the push trace.
                        if (NewMailNotificationController.DELETE_ACTION.equals(action)){
                            mailParam = intent.getParcelableExtra("mail_key_data");
                            if (mailParam != null) {
                                messageIdStr = ((MailSnippetModel) mailParam).serverId;
                            }
                        }else if (NewMailNotifier.DELETE_ACTION.equals(action)){
                            mailParam = intent.getParcelableExtra("mail_key_data");
                            if (mailParam != null) {
                                messageIdStr = ((NewMailPushModel) mailParam).mailId;
                                AliMailMainInterface.getInterfaceImpl().handleNewMailPushTrace(AliMailSDK.getContext(),(NewMailPushModel) mailParam);
                            }
                        }
                        String accountName =  intent.getStringExtra("account_name");
                        // Server deletion runs only when an id was found and the account has a
                        // MailApi. The notification is cancelled either way, so a parcel without
                        // an id still clears it.
                        if (!TextUtils.isEmpty(messageIdStr)){
                            MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
                            if (mailApi != null) {
                                mailApi.deleteMailByServerId(null,messageIdStr);
                            }
                        }
                        // Cancellation happens twice: through the account's controller with the
                        // parcel, and directly in NotificationManager by the common key.
                        NotificationController notificationController = NotificationController.getController(AliMailSDK.getContext(), accountName);
                        notificationController.cancelNotification(accountName, mailParam);
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (manager != null) {
                            manager.cancel(commonKey);
                        }
                    }
                }
            }else {
                // Mirrors the delete path, but marks the mail read on the server with
                // changeMailReadStatus instead of deleting it.
                int commonKey = intent.getIntExtra("mail_common_key",0);
                if (intent.hasExtra("mail_key_data") && intent.hasExtra("mail_common_key")){
                    String messageIdStr = null;
                    Object mailParam = null;
                    if (NewMailNotificationController.READ_ACTION.equals(action)){
                        mailParam = intent.getParcelableExtra("mail_key_data");
                        if (mailParam !=null) {
                            messageIdStr = ((MailSnippetModel) mailParam).serverId;
                        }
                    }else if (NewMailNotifier.READ_ACTION.equals(action)){
                        mailParam = intent.getParcelableExtra("mail_key_data");
                        if (mailParam !=null) {
                            messageIdStr = ((NewMailPushModel) mailParam).mailId;
                            AliMailMainInterface.getInterfaceImpl().handleNewMailPushTrace(AliMailSDK.getContext(),(NewMailPushModel) mailParam);
                        }
                    }
                    String accountName =  intent.getStringExtra("account_name");
                    if (!TextUtils.isEmpty(messageIdStr)){
                        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
                        if (mailApi != null) {
                            mailApi.changeMailReadStatus(true,null, messageIdStr);
                        }
                    }
                    NotificationController notificationController = NotificationController.getController(MailFacade.getContext(), accountName);
                    notificationController.cancelNotification(accountName, mailParam);
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {
                        manager.cancel(commonKey);
                    }
                }
            }
        }
    };

    /**
     * Wires the three notification sources: the mail data-group listener, the read/delete
     * broadcast receiver on the given context, and the send-mail event listener on storage.
     */
    public static void registerListeners(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "473756909")) {
            ipChange.ipc$dispatch("473756909", new Object[]{context});
            return;
        }

        MailFacade.registerDataGroup(MailGroupModel.class, new AccountChangeListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onChanged(Class<? extends DataGroupModel> cls, DataGroupModel dataGroupModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1175322685")) {
                    ipChange.ipc$dispatch("-1175322685", new Object[]{this,cls, dataGroupModel});
                    return;
                }
                if (null == dataGroupModel) {
                    return;
                }
                if (!(dataGroupModel instanceof MailGroupModel)) {
                    return;
                }

                MailGroupModel mailGroupModel = (MailGroupModel) dataGroupModel;

                int changeReason = mailGroupModel.getChangeReason();
                // Only change reasons 2 and 3 are processed; any other reason, for any account,
                // returns without sending or cancelling.
                if (changeReason == 3 || changeReason == 2) {
                    String accountName = mailGroupModel.getAccountName();
                    // New-mail notifications are posted only for non-public accounts, always
                    // through the NotifyNewMail controller. The read and deleted checks below run
                    // for every account that reaches this point.
                    boolean needSend = AccountUtils.isNonPublicAccount(accountName);

                    if (needSend) {
                        AlimeilLogger.logDebugTagged("NotificationController", "new message received, request send notification");

                        Map<Long, List<MailSnippetModel>> newMailMap = mailGroupModel.getAddedMails();
                        for (Long groupId : newMailMap.keySet()) {

                            List<MailSnippetModel> newMails = newMailMap.get((long) groupId);
                            if (null == newMails) {
                                continue;
                            }

                            for (MailSnippetModel mail : newMails) {
                                if (null == mail) {
                                    continue;
                                }
                                AlimeilLogger.logDebugTagged("NotificationController", "new message received, "
                                        + (null == mail.from ? "" : "from:" + mail.from.alias) + " snippet:" + mail.snippet);
                                if (mail.isRead) {
                                    AlimeilLogger.logDebugTagged("NotificationController", "mail has already readed, do not send notification");
                                    continue;
                                }

                                // Example: a mail stamped 90 minutes ago gives an interval of
                                // 5,400,000 ms, above the 3,600,000 ms hour, and is skipped. A
                                // mail stamped in the future gives a negative interval and is
                                // still notified.
                                long interval = System.currentTimeMillis() - mail.timeStamp;
                                // 超过一小时的邮件不发通知
                                if (interval > DateUtils.HOUR_IN_MILLIS) {
                                    AlimeilLogger.logDebugTagged("NotificationController", "mail interval more than NEW_MAIL_INTERVAL");
                                    continue;
                                }
                                if (needSend) {
                                    AlimeilLogger.logDebugTagged("NotificationController",
                                            "new mail send notification~! ");

                                    // Each qualifying mail is sent separately, so a batch of
                                    // several new mails produces several showNotification calls.
                                    sendNotification(MailFacade.getContext(), mailGroupModel.getAccountName(),
                                            NotifyType.NotifyNewMail, mail);
                                }
                            }
                        }

                    }

                    // 已读检查，如果有邮件状态更新为已读就把先前弹出的对应的通知删除
                    Map<Long, List<MailSnippetModel>> changedMailMap = mailGroupModel.getChangedMails();
                    for (Long groupId : changedMailMap.keySet()) {
                        List<MailSnippetModel> mailSnippetModelList = changedMailMap.get(groupId);
                        if (mailSnippetModelList == null) {
                            continue;
                        }
                        for (MailSnippetModel mailSnippet : mailSnippetModelList) {

                            // Only changed mails that are now read cancel; a changed mail that is
                            // still unread keeps its notification.
                            if (mailSnippet.isRead) {
                                AlimeilLogger.logDebugTagged("NotificationController",
                                        " message changed, has readed, cancel notification!");
                                // getController picks the controller by account type, so for
                                // accounts that are not non-public the cancel goes to
                                // NewMailNotifier.
                                NotificationController controller = NotificationController.getController(
                                        MailFacade.getContext(), mailGroupModel.getAccountName());
                                // 取消相应的未读通知
                                controller.cancelNotification(accountName, mailSnippet);
                            }
                        }
                    }
                    // 已删邮件检查，如果有邮件被删除就把先前弹出的对应的通知删除
                    Map<Long, List<MailSnippetModel>> deletedMailMap = mailGroupModel.getDeletedMails();
                    for (Long groupId : deletedMailMap.keySet()) {
                        List<MailSnippetModel> mailSnippetModelList = deletedMailMap.get(groupId);
                        if (mailSnippetModelList == null) {
                            continue;
                        }
                        for (MailSnippetModel mailSnippet : mailSnippetModelList) {
                            AlimeilLogger.logDebugTagged("NotificationController",
                                    " message changed, has deleted, cancel notification!");
                            NotificationController controller = NotificationController.getController(
                                    MailFacade.getContext(), mailGroupModel.getAccountName());
                            // 取消相应的未读通知
                            controller.cancelNotification(accountName, mailSnippet);
                        }
                    }
                }
            }
        });
        // The filter lists both controllers' read and delete actions, so this one receiver covers
        // all four.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NewMailNotificationController.READ_ACTION);
        intentFilter.addAction(NewMailNotificationController.DELETE_ACTION);
        intentFilter.addAction(NewMailNotifier.DELETE_ACTION);
        intentFilter.addAction(NewMailNotifier.READ_ACTION);
        // On API 33 and above, or when the compat check asks for it, the receiver is registered
        // with RECEIVER_NOT_EXPORTED so other apps' broadcasts are not delivered to it; otherwise
        // the two-argument form is used.
        if (CommonUtils.needCompatTarget33(ArtifactRegistry.getContext())
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(notificationReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(notificationReceiver, intentFilter);
        }

        // Send-mail events are delivered from storage under "basic_SendMail", the same action
        // string sendMailListener checks.
        MailFacade.getStorage().registerEventListener(sendMailListener, "basic_SendMail");
    }

    static EventListener sendMailListener = new EventListener() {
        private static transient IpChange $ipChange;

        @Override
        public void onEvent(EventMessage msg) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1836593674")) {
                ipChange.ipc$dispatch("-1836593674", new Object[]{this, msg});
                return;
            }

            // The whole EventMessage, not a mail model, becomes the notification data for the
            // NotifySendMail controller.
            if ("basic_SendMail".equals(msg.action)) {
                String accountName = msg.accountName;
                sendNotification(MailFacade.getContext(), accountName, NotifyType.NotifySendMail, msg);
            }
        }
    };


    public static void sendNotification(Context context, String accountName, NotifyType type, Object data) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1103203093")) {
            ipChange.ipc$dispatch("-1103203093", new Object[]{context, accountName, type, data});
            return;
        }

        // Null data returns before any controller is looked up, so no controller or channel is
        // created for it.
        if (data == null) {
            return;
        }

        NotificationController controller = getControllerByType(type, accountName, context);
        controller.showNotification(accountName, data);
    }

    /**
     * Calls the abstract channel methods while still in the base constructor, before subclass
     * fields are initialised, so subclass implementations must not depend on their own instance
     * fields. initChannel runs first. The channel is then created with the subclass id, name and
     * notify id, plus needShow and the alert and badge settings.
     */
    protected NotificationController(Context context, boolean needShow) {
        appContext = context.getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        initChannel(context);
        NotificationUtils.createNotificationChannel2(context,getChannelId(),getChannelName(),
                getNotifyId(),needShow,isAlertEnabled(),isBadgeEnabled());
    }


    /**
     * Subclass channel settings, read in the constructor. getActions supplies the list that
     * initChannel passes to the channel-deletion helper.
     */
    protected abstract boolean isAlertEnabled();
    protected abstract boolean isBadgeEnabled();
    protected abstract int getNotifyId();
    protected abstract String getChannelId();
    protected abstract String getChannelName();
    protected abstract List<String> getActions();

    protected void initChannel(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "761121714")) {
            ipChange.ipc$dispatch("761121714", new Object[]{this, context});
            return;
        }
        NotificationUtils.deleteNotificationChannels(context, getActions());
    }

    /**
     * Apart from the override hook, this does nothing in this class; callers see an effect only
     * from subclasses that override it.
     */
    public void showNotification(String accountName, Object data) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "161360935")) {
            ipChange.ipc$dispatch("161360935", new Object[]{this, accountName, data});
        }
    }

    /**
     * Cancel for specified notification
     */
    public void cancelNotification(String accountName, Object data) {
        // As with showNotification, nothing happens here. Callers pass a MailSnippetModel, a
        // NewMailPushModel, another Parcelable or null as data.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "918212566")) {
            ipChange.ipc$dispatch("918212566", new Object[]{this, accountName, data});
        }
    }

}

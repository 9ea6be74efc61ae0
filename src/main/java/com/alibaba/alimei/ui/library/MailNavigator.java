/*
 * Routes mail UI navigation: it checks login before entering an account, and it opens mail detail
 * from an eml file, a server id or a push payload. It also opens the mail list and the compose
 * screens. checkAutoLogin runs an async account check, switches the current account when the check
 * passes and falls back to AccountManager.autoLogin when the account is not logged in. For push
 * payloads, nav2MailDetailForNotification moves JSON parsing off the main thread, and
 * nav2MailDetailAsync then posts the actual navigation to the framework handler. Compose overloads
 * all end in MessageComposeOpen, with address models flattened into "name:address" strings.
 */
package com.alibaba.alimei.ui.library;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.ui.library.activity.MessageComposeOpen;
import com.alibaba.alimei.ui.library.utils.ApiAsyncUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.account.util.MailUtils;
import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.route.AppInfo;
import app.util2.ViewUtils2;
import app.util4.GsonProvider;
import app.log4.Logger2;
import push.message.PushMessage;
import app.route.ActivityRouter;
import app.task.TaskRunnerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用导航Navigator
 */
public class MailNavigator {

    /**
     * 自动登录
     * 会根据是否已经登录，判断使用登录还是自动登录
     */
    public static void checkAutoLogin(final String accountName, final Callback<Boolean> callback) {
        // An empty or null account name fails at once through the callback, and no async work is
        // started.
        if (TextUtils.isEmpty(accountName)) {
            if (callback != null) {
                callback.onException(
                        MailException.buildException("checkAutoLogin fail for accountName: " + accountName)
                );
            }
            return;
        }

        // handleExecuteResult only marks the result true, so a true value reaching onSuccess is
        // read as the account being logged in.
        ApiAsyncUtils.executeAsync(new AccountCheckRunnable<Boolean>(accountName) {

            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                apiResult.result = true;
            }

        }, new Callback2<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // A null or false result skips the switching branch and falls through to autoLogin
                // below.
                if (result != null && result) {
                    //已登录：如果当前账号不是该账号，把当前账号切换到该账号
                    String accountId = MailUtils.getCurrentAccountName2();
                    // setCurrentAccount is called only when the current account name differs from
                    // the requested one, so an already active account reports success directly.
                    if(!TextUtils.equals(accountId, accountName)) {
                        FrameworkFacade.getAccountApi().setCurrentAccount(accountName, new Callback2<Callback2.Singleton>() {


                            @Override
                            public void onSuccess(Callback2.Singleton result) {
                                if (callback != null) {
                                    callback.onSuccess(true);
                                }
                            }

                            @Override
                            public void onException(AlimeiSdkException e) {
                                Logger2.errorWithThrowable("MailNavigator", e);
                                if (callback != null) {
                                    callback.onException(MailException.buildException(e.getErrorMsg()));
                                }
                            }
                        });
                        // Returning here leaves the success or failure report to the
                        // setCurrentAccount callback, so the caller's callback is invoked once.
                        return;
                    }

                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                    return;
                }
                // The account is not logged in, so AccountManager.autoLogin is handed the same
                // caller callback to finish the flow.
                AccountManager.getInstance().autoLogin(accountName, callback);
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                // Only the AccountNotLogin error is treated as recoverable and retried through
                // autoLogin. Every other error is passed to the caller as a MailException built
                // from the SDK message.
                if (exception != null
                        && exception.getApiError() != null
                        && exception.getApiError() == SDKError.AccountNotLogin) {
                    AccountManager.getInstance().autoLogin(accountName, callback);
                } else if (callback != null) {
                    callback.onException(MailException.buildException(exception.getErrorMsg()));
                }
            }
        });
    }

    /**
     * 参数检查，Activity已销毁时返回false
     */
    private static boolean checkContextInvalid(Context context, String logTag) {
        // Only Activity contexts are checked. Any other context, such as an application context,
        // is reported as usable (true), and a finished activity yields false.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (ViewUtils2.isActivityFinished(activity)) {
                Logger2.verbose("MailNavigator", "nav2MailDetailForNotification fail for activity is destroy");
                return false;
            }
        }
        return true;
    }

    private static String[] getAddressArray(List<AddressModel> addressModels) {
        if (addressModels == null || addressModels.isEmpty()) {
            return new String[0];
        }

        // The list is presized to the input, but null entries are skipped, so the resulting array
        // can be shorter than the input list.
        List<String> addressList = new ArrayList<>(addressModels.size());
        for (AddressModel addressModel : addressModels) {
            if (addressModel == null) {
                continue;
            }
            // Each entry is encoded as name, colon, address, for example "<name>:<address>", the
            // form the compose screen receives for recipients.
            addressList.add(addressModel.getName() + ":" + addressModel.address);
        }

        return addressList.toArray(new String[]{});
    }

    /**
     * 打开eml文件详情
     */
    public static void nav2EmlMailDetail(
            Context context, String fileUrl) {
        // The eml and server-id detail routes open the same maildetailactivity URL and differ only
        // in the extra key they set.
        Bundle bundle = new Bundle();
        bundle.putString("file_url", fileUrl);
        ActivityRouter.openUrlWithExtras(context, AppInfo.schemeBase + "/maildetailactivity", bundle);
    }

    /**
     * 打开邮件详情
     *
     * @param context 上下文参数
     */
    public static void nav2MailDetail(
            Context context, String accountId, String serverId) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_server_ids", serverId);
        ActivityRouter.openUrlWithExtras(context, AppInfo.schemeBase + "/maildetailactivity", bundle);
    }

    /**
     * 打开邮件详情（直接通过推送中的信息打开）
     *
     * @param context  上下文参数
     * @param pushMsg  推送消息体
     */
    private static void nav2MailDetailAsync(
            final Context context, final String accountId, String pushMsg
    ) {
        try {
            Logger2.verbose("MailNavigator", "nav2MailDetailAsync pushMsg: " + pushMsg);
            // Malformed JSON or a non-object root throws here and is caught below, so a bad
            // payload is only logged. A payload without an "ext" member returns silently.
            JsonObject jsonObject = new JsonParser().parse(pushMsg).getAsJsonObject();
            if (!jsonObject.has("ext")) {
                return;
            }

            JsonObject pushMsgInfo = jsonObject.getAsJsonObject("ext");
            // Only the "ext" sub-object is mapped to PushMessage, and its mailId is then used as
            // the server id for the detail screen.
            final PushMessage msg = GsonProvider.getGson().fromJson(pushMsgInfo, PushMessage.class);
            Logger2.verbose("MailNavigator", "nav2MailDetailAsync msg: " + msg);
            if (msg != null) {
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        // Parsing ran on a background task, so the activity may have finished
                        // meanwhile; navigation happens only if the context is still usable.
                        if (checkContextInvalid(context, "nav2MailDetailAsync")) {
                            nav2MailDetail(context, accountId, msg.mailId);
                        }
                    }

                };
                // Navigation is posted to the framework handler instead of running on the parsing
                // thread.
                FrameworkFacade.getHandler().post(runnable);
            }
        } catch (Throwable tr) {
            Logger2.errorWithThrowable("MailNavigator", tr);
        }
    }

    /**
     * 打开邮件详情（直接通过推送中的信息打开）
     *
     * @param context  上下文参数
     * @param pushMsg  推送消息体
     */
    public static void nav2MailDetailForNotification(
            final Context context, final String accountId, final String pushMsg
    ) {
        // 主线程中切到后台任务执行
        if (ViewUtils2.isMainThread()) {
            // When called on the main thread, the JSON parsing is moved to a named background task
            // runner. Off the main thread, it runs inline.
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    nav2MailDetailAsync(context, accountId, pushMsg);
                }

            };

            TaskRunnerFactory.createNamed("MailNavigator").execute(runnable);
        } else {
            nav2MailDetailAsync(context, accountId, pushMsg);
        }
    }

    public static void nav2MailList(Context context, String accountId
    ) {
        Bundle bundle = new Bundle();
        // The mail home route is opened with the account id as the only extra.
        bundle.putString("extra_account_id", accountId);
        ActivityRouter.openUrlWithExtras(context, AppInfo.schemeBase + "/mailhomeactivity", bundle);
    }

    /**
     * 打开邮件写信
     */
    public static void nav2WriteMail(Context context, String accountId) {
        MessageComposeOpen.openNewCompose(context);
    }

    /**
     * 打开邮件写信
     * toAddress直接填充到对应的位置中
     */
    public static void nav2WriteMail(
            Context context, String accountId,
            String toAddress
    ) {
        MessageComposeOpen.openComposeToAddress(context, toAddress);
    }

    /**
     * 打开邮件写信
     */
    public static void nav2WriteMail(
            Context context, String accountId,
            AddressModel addressModel) {
        // A null address model falls back to a blank compose screen instead of a prefilled
        // recipient.
        if (addressModel == null) {
            nav2WriteMail(context, accountId);
        } else {
            MessageComposeOpen.openComposeToAddresses(context, addressModel.getName(), addressModel.address);
        }
    }

    /**
     * 打开邮件写信
     */
    public static void nav2WriteMail(
            Context context, String accountId,
            MailDo mailDo) {
        // The to, cc and bcc lists are each converted separately, and a null or empty list becomes
        // an empty array.
        nav2WriteMail(context, accountId, mailDo.getSubject(),
                getAddressArray(mailDo.getToAddressList()),
                getAddressArray(mailDo.getCcAddressList()),
                getAddressArray(mailDo.getBccAddressList()),
                mailDo.getBody(), mailDo.getAttachmentList());
    }

    /**
     * This single-model variant uses the same "name:address" format and returns an empty array for
     * null.
     */
    private static String[] getAddressArray(AddressModel addressModel) {
        if (addressModel == null) {
            return new String[0];
        } else {
            return new String[]{addressModel.getName() + ":" + addressModel.address};
        }
    }

    /**
     * 打开邮件写信界面
     *
     * @param context         上下文参数
     * @param accountId       当前账号
     * @param subject         邮件主题
     * @param receiverAddress 接收地址
     * @param ccAddress       抄送地址
     * @param bccAddress      暗抄地址
     * @param body            邮件body
     * @param attachments     附件路径列表
     */
    public static void nav2WriteMail(
            Context context, String accountId, String subject,
            String[] receiverAddress, String[] ccAddress,
            String[] bccAddress, String body, List<Uri> attachments
    ) {
        // MessageComposeOpen takes the recipients first and then subject and body, which is a
        // different order from this method's parameters.
        MessageComposeOpen.openComposeFull(context, receiverAddress,
                ccAddress, bccAddress, subject, body, attachments);
    }
}

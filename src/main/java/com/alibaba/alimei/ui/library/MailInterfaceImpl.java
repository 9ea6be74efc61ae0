/*
 * Implements the AliMailInterface contract by forwarding each call to the mail UI's helpers.
 * Navigation goes through MailPageRouter, MessageComposeOpen, MessageSessionActivity and
 * MailNavigator. Display-name lookups go to FolderNameFormatter, and notification switches go to
 * the NewMailManager instance obtained from the context. The only-current-account flag comes from
 * AliMailSDK's config. The methods keep no state of their own.
 */
package com.alibaba.alimei.ui.library;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import app.adapter.BaseListAdapter;
import app.account4.AlimeiSdkProxy;
import app.bodyscale.ScaleReporter;

import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.activity.MessageComposeOpen;
import com.alibaba.alimei.ui.library.activity.MessageSessionActivity;
import com.alibaba.alimei.ui.library.adapter.MailListAdapter;
import com.alibaba.alimei.ui.library.config.MailConfig;
import com.alibaba.alimei.ui.library.mail.FolderNameFormatter;
import com.alibaba.alimei.ui.library.notification.NewMailNotificationController;

import java.util.List;

public class MailInterfaceImpl extends AliMailInterface {

    /**
     * 统计注册
     */
    @Override
    public void statisticsRegister() {
        // Registers statistics reporting through ScaleReporter.
        ScaleReporter.register2();
    }

    /**
     * FeedBack
     */
    @Override
    public void feedback(Context context) {
        MessageComposeOpen.openFeedback(context);
    }


    /**
     * 获取文件夹名称
     */
    @Override
    public String getFolderDisplayName(Context context, FolderModel folderModel) {
        // Reads type and name from the model, so folderModel must not be null. This overload uses
        // format, while the next one uses getDisplayName.
        return FolderNameFormatter.format(context, folderModel.type, folderModel.name);
    }

    @Override
    public String getFolderDisplayName(Context context, int type, String name) {
        return FolderNameFormatter.getDisplayName(context, type, name);
    }

    /**
     * 登录
     */
    @Override
    public void login(Context context) {
        // Opens the same login page as nav2CommonLoginPage.
        MailPageRouter.openLoginPage(context);
    }

    /**
     * 打开登录页
     */
    @Override
    public void nav2CommonLoginPage(Context context) {
        MailPageRouter.openLoginPage(context);
    }


    @Override
    public void loginWithoutAlilang(Context context) {
        Bundle bundle = new Bundle();
        // Passes the "mail_alilang_login" flag as true to the login page.
        bundle.putBoolean("mail_alilang_login", true);
        MailPageRouter.openLoginPageWithArgs(context, bundle);
    }
    /**
     * 导航到登录页面
     */
    @Override
    public void nav2LoginPage(Context context, String accountName, boolean invokerIsGlob) {
        Bundle bundle = new Bundle();
        // The account name reaches the login page under the "account_name" key.
        bundle.putString("account_name", accountName);
        MailPageRouter.openLoginPageWithArgs(context, bundle);
    }

    /**
     * 导航到写邮件页面
     */
    @Override
    public void nav2WriteMail(Context context) {
        MessageComposeOpen.openNewCompose(context);
    }

    /**
     * 发送邮件
     */
    @Override
    public void nav2WriteMail(Context context, Uri mailTo) {
        MessageComposeOpen.openComposeWithUri(context, mailTo);
    }

    @Override
    public void nav2WriteMail(Context context, AddressModel addressModel) {
        // A null address falls back to a blank compose page instead of failing.
        if (addressModel == null) {
            MessageComposeOpen.openNewCompose(context);
        } else {
            // Prefills the recipient with the address's name and address.
            MessageComposeOpen.openComposeToAddresses(context, addressModel.getName(), addressModel.address);
        }
    }

    /**
     * 发送邮件，密送和附件不传入
     */
    @Override
    public void nav2WriteMail(Context context, String[] to, String[] cc, String[] bcc, String subject, String body, List<Uri> attachments) {
        MessageComposeOpen.openComposeFull(context, to, cc, null, subject, body, null);
    }

    @Override
    public void nav2ForwardCalendar(Context context, String title, String time, String location, List<Uri> attachments) {
        // Forwards the calendar title, time, location and attachment URIs to a compose page.
        MessageComposeOpen.openComposeWithAttachments(context, title, time, location, attachments);
    }

    /**
     * 按主题和正文写邮件
     */
    @Override
    public void nav2WriteMail(Context context, String subject, String body) {
        MessageComposeOpen.openComposeWithSubject(context, subject, body);
    }

    /**
     * 导航到邮件详情
     */
    @Override
    public void nav2MailDetailPage(Context context, String accountName, String mailId) {
        MessageSessionActivity.launch(context, accountName, mailId);
    }
    @Override
    public void nav2MailSearchPage(Context context){
        // Resolves the current account name at call time, so the search opens for whichever
        // account is active now.
        MailPageRouter.openMailSearch(context, AlimeiSdkProxy.getAccountApi().getCurrentAccountName());
    }

    @Override
    public void nav2MailTranslationSettingPage(Context context, String accountName) {
        MailPageRouter.openTranslateSettings(context, accountName);
    }

    @Override
    public void nav2EditDraft(Context context, long id) {
        MessageComposeOpen.openDraft(context, id);
    }

    /**
     * 查看eml邮件
     */
    @Override
    public void nav2EmlMailDetailPage(Context context, String emlPath) {
        MailNavigator.nav2EmlMailDetail(context, emlPath);
    }

    /**
     * Opens the mail search of the current account with the text, on the tab of the scope.
     */
    @Override
    public void startSearch(Context context, String from, int type) {
        // The from text and type are passed through to the search page together with the current
        // account name.
        MailPageRouter.openMailSearch(context, AlimeiSdkProxy.getAccountApi().getCurrentAccountName(), from, type);
    }

    /**
     * 导航到邮件会话页面
     */
    @Override
    public void nav2MailSessionPage(Context context, MailSnippetModel model, FolderModel folderModel) {
        MessageSessionActivity.launchWithModel(context, model, folderModel);
    }

    @Override
    public boolean isOnlyShowCurrentAccount() {
        MailConfig mailConfig = AliMailSDK.getMailConfig();
        // Returns true only when a config exists and its flag is set; otherwise it returns false.
        return (mailConfig != null && mailConfig.isOnlyShowCurrentAccount());
    }

    @Override
    public void nav2MailAccountSortPage(Context context) {
        MailPageRouter.openAccountSort(context);
    }

    @Override
    public void init(Application application) {

    }

    @Override
    public void sendAttachmentByMail(Context context, String attachmentName, String accountName, String localPath) {
        // Opens a compose page that forwards the file at localPath from the given account.
        MessageComposeOpen.openForwardAttachment(context, accountName, localPath);
    }

    @Override
    public void checkImapConfig(Context context, String accountName) {
        // Handles an IMAP config check by opening the common settings page for that account.
        MailPageRouter.openCommonSettings(context, accountName);
    }


    @Override
    public BaseListAdapter<MailSnippetModel> getMailListAdapter(Context context) {
        // Creates a new adapter on each call, passing null as the second argument.
        return new MailListAdapter(context, null);
    }

    @Override
    public String getNewMailChannelId() {
        // Returns the channel id that NewMailNotificationController posts new-mail notifications
        // under.
        return NewMailNotificationController.CHANNEL_ID;
    }

    @Override
    public boolean isNewMailSwitcherEnable(Context context) {
        // Reads the global new-mail notification preference from the NewMailManager instance for
        // this context.
        return NewMailManager.getInstance(context).readMailNotificationPref();
    }

    @Override
    public void setNewMailSwitcherEnable(Context context, boolean enable) {
        // Sets the global switch; the per-account switch below is stored separately.
        NewMailManager.getInstance(context).setMailNotificationEnabled(context, enable);
    }

    @Override
    public boolean isAccountNotifyEnable(Context context, String accountName) {
        // Reports whether notifications are enabled for a single account.
        return NewMailManager.getInstance(context).isAccountNotificationEnabled(accountName);
    }

    @Override
    public void setAccountNotifyEnable(Context context, String accountName, boolean enable) {
        // Enables or disables notifications for a single account through the same manager.
        NewMailManager.getInstance(context).setAccountNotificationEnabled(context, accountName, enable);
    }

}

/*
 * A static helper that has no instances. Its one method fills a MailSDKLoginModel field by field
 * and hands it, with the caller's callback, to AlimeiSdkProxy.login3.
 */
package com.alibaba.alimei.sdk;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.model.MailSDKLoginModel;

import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;

/**
 * Adds an IMAP/SMTP account from its server settings through the SDK's login with a login model.
 */
public final class ImapAccountManager {

    /**
     * Private, so the class is used only through its static method.
     */
    private ImapAccountManager() {
    }

    public static void addImapAccount(String accountName, String imapPassword, String imapServer, String imapPort,
            boolean imapSsl, String smtpPassword, String smtpServer, String smtpPort, boolean smtpSsl,
            Callback2<UserAccountModel> callback) {
        MailSDKLoginModel loginModel = new MailSDKLoginModel();
        // The account name serves both as the mail address and as the login user name; no separate
        // user name is accepted.
        loginModel.mail = accountName;
        loginModel.loginUserName = accountName;
        loginModel.incomingPassword = imapPassword;
        loginModel.incomingServer = imapServer;
        loginModel.incomingPort = imapPort;
        loginModel.incomingSsl = imapSsl;
        loginModel.smtpPassword = smtpPassword;
        loginModel.smtpServer = smtpServer;
        loginModel.smtpPort = smtpPort;
        loginModel.smtpSsl = smtpSsl;
        // The outcome of the login reaches the caller only through the callback passed in.
        AlimeiSdkProxy.login3(loginModel, callback);
    }
}

package com.alibaba.alimei.ui.library.service.impl;

import com.alibaba.alimei.ui.library.notification.NotificationController;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.Callback;
import com.alibaba.alimei.ui.library.MailDo;
import com.alibaba.alimei.ui.library.MailException;
import com.alibaba.alimei.ui.library.MailNavigator;
import com.alibaba.alimei.ui.library.MailSdkConfig;
import com.alibaba.alimei.ui.library.config.MailConfig;
import com.alibaba.alimei.ui.library.service.IMailService;
import com.alibaba.alimei.ui.library.service.SDKBaseService;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.account4.AlimeiConfigProvider;
import app.account4.MailFacade;
import app.account4.SdkConfig;
import app.crypto.DesEncryptor;

/**
 * The mail service the host starts the mail SDK through (AliMailSDK.getMailService). init starts
 * the account framework: the column cipher of account secrets, the mail session, the framework
 * with its REST client, then the mail, calendar and contact databases with the account listener.
 */
public class MailServiceImpl extends SDKBaseService implements IMailService {

    @Override
    public void init(Context context, String clientId, String clientSecret) {
        init(context, new MailConfig.MailConfigBuilder().build(), clientId, clientSecret);
    }

    @Override
    public void init(Context context, MailConfig mailConfig, String clientId, String clientSecret) {
        init(context, mailConfig, clientId, clientSecret, null);
    }

    @Override
    public void init(Context context, MailConfig mailConfig, String clientId, String clientSecret,
                     String privateApiDomain) {
        init(context, mailConfig, clientId, clientSecret, privateApiDomain, null);
    }

    /**
     * clientSecret is the app key that signs the REST requests (ApiConfiguration.getAppKey reads
     * it back through MailSdkConfig.getTokenUrl); clientId is the app name.
     */
    @Override
    public void init(Context context, MailConfig mailConfig, String clientId, String clientSecret,
                     String privateApiDomain, Object autoLoginExtraInfo) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AliMailSDK.setContext(appContext);
        AliMailSDK.setMailConfig(mailConfig);
        MailConfig config = AliMailSDK.getMailConfig();
        // Tokens and passwords are stored encrypted (AccountDatasourceImpl), so the provider is
        // registered before the framework reads any account.
        FrameworkFacade.registerModel(DesEncryptor.class);
        // AlimeiConfigProvider.getConfigurations reads the session when the framework sets it up.
        SdkConfig session = new SdkConfig();
        session.setFcmDefaultOn(config.isFcmDefaultOn());
        session.setAttachDefaultShowMailList(config.isShowAttachDefOnMailList());
        MailFacade.setSession(session);
        FrameworkFacade.initWithHandler(appContext,
                new MailSdkConfig(clientSecret, clientId, privateApiDomain, autoLoginExtraInfo),
                new Handler(Looper.getMainLooper()));
        FrameworkFacade.addConfigSource(AlimeiConfigProvider.getInstance());
        // almbig.db, where notes, projects and to-dos keep their data (the add-item and to-do screens use it at once)
        FrameworkFacade.addConfigSource(com.alibaba.alimei.big.BigBundles.getInstance());
        // the search history's database, which SearchHistoryDbRepository opens by name
        com.alibaba.alimei.orm.AlimeiOrm.initialize(appContext, com.alibaba.alimei.ui.library.search.db.MailSearchHistoryConfigure.getDatabaseConfigs());
        NotificationController.registerListeners(appContext);
    }

    @Override
    public void handleMailPushMsg(String pushMessage, String accountName) {
        MailFacade.dispatchPush(pushMessage, accountName);
    }

    @Override
    public void logout(String accountName) {
        MailFacade.logoutAccount(accountName);
    }

    @Override
    public void nav2MailDetail(Context context, String accountName, String serverId) {
        MailNavigator.nav2MailDetail(context, accountName, serverId);
    }

    @Override
    public void nav2MailDetailForNotification(Context context, String accountName, String pushMessage) {
        MailNavigator.nav2MailDetailForNotification(context, accountName, pushMessage);
    }

    @Override
    public void nav2MailList(Context context, String accountName) {
        MailNavigator.nav2MailList(context, accountName);
    }

    @Override
    public void nav2WriteMail(Context context, String accountName) {
        MailNavigator.nav2WriteMail(context, accountName);
    }

    @Override
    public void nav2WriteMail(Context context, String accountName, AddressModel addressModel) {
        MailNavigator.nav2WriteMail(context, accountName, addressModel);
    }

    @Override
    public void nav2WriteMail(Context context, String accountName, MailDo mailDo) {
        MailNavigator.nav2WriteMail(context, accountName, mailDo);
    }

    @Override
    public void nav2WriteMail(Context context, String accountName, String toAddress) {
        MailNavigator.nav2WriteMail(context, accountName, toAddress);
    }

    @Override
    public void obtainUnreadCount(String accountName, final Callback<Integer> callback) {
        MailFacade.getFolderApi(accountName).queryServerUnreadCount(new Callback2<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                if (callback != null) {
                    callback.onSuccess(count);
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                if (callback != null) {
                    callback.onException(MailException.buildException(e.getErrorMsg(), e));
                }
            }
        });
    }
}

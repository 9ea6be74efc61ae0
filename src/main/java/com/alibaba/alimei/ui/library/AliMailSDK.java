/*
 * Acts as a static access point for the mail UI library. It holds the application context and the
 * current mail configuration, and hands out shared objects from framework factories: per-user APIs
 * and displayers keyed by user name and class, and services from the SDK service factory. Callers
 * should set the context before anything reads it.
 */
package com.alibaba.alimei.ui.library;

import android.content.Context;

import app.search2.SearchHistoryDbRepository;
import app.search2.SearchHistoryRepository;

import com.alibaba.alimei.framework.api.ApiFactory;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.displayer.DisplayerFactory;
import com.alibaba.alimei.ui.library.api.QuickReplyApi;
import com.alibaba.alimei.ui.library.api.impl.QuickReplyApiImpl;
import com.alibaba.alimei.ui.library.config.MailConfig;
import com.alibaba.alimei.ui.library.login.oauth.store.IOAuthStore;
import com.alibaba.alimei.ui.library.login.oauth.store.OAuthStoreImpl;
import com.alibaba.alimei.ui.library.search.api.MailSearchApi;
import com.alibaba.alimei.ui.library.search.api.impl.MailSearchApiImpl;
import com.alibaba.alimei.ui.library.search.displayer.MailSearchHistoryDisplayer;
import com.alibaba.alimei.ui.library.service.IInjectService;
import com.alibaba.alimei.ui.library.service.IMailService;
import com.alibaba.alimei.ui.library.service.factory.SDKServiceFactory;
import com.alibaba.alimei.ui.library.service.impl.InjectServiceImpl;
import com.alibaba.alimei.ui.library.service.impl.MailServiceImpl;

public class AliMailSDK {

    /**
     * Stays null until setContext is called, and getContext returns whatever was stored last.
     */
    private static Context context;

    /**
     * Starts as a config built from the builder's defaults. Because setMailConfig rejects null,
     * getMailConfig never returns null.
     */
    private static MailConfig mailConfig = new MailConfig.MailConfigBuilder().build();


    public static Context getContext() {
        return context;
    }


    /**
     * Looks up the data source registered under the database-backed class and returns it through
     * the repository interface.
     */
    public static SearchHistoryRepository getHistoryDatasource(){
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(SearchHistoryDbRepository.class);
    }

    /**
     * Displayers are fetched per user name, so each account gets its own search-history displayer
     * from the factory.
     */
    public static MailSearchHistoryDisplayer getHistoryDisplayer(String userName){
        return DisplayerFactory.getInstance(userName, MailSearchHistoryDisplayer.class);
    }

    public static IInjectService getInjectService() {
        // Passes null as the second argument to the service factory; the mail service below is
        // fetched the same way.
        return SDKServiceFactory.getService(InjectServiceImpl.class, null);
    }

    public static MailConfig getMailConfig() {
        return mailConfig;
    }

    /**
     * The search API instance is keyed by user name and implementation class in the shared
     * ApiFactory.
     */
    public static MailSearchApi getMailSearchApi(String userName){
        return ApiFactory.getInstance().getApiInstance(userName, MailSearchApiImpl.class);
    }

    public static IMailService getMailService() {
        return SDKServiceFactory.getService(MailServiceImpl.class, null);
    }

    public static IOAuthStore getOAuthStore() {
        return OAuthStoreImpl.Companion.getInstance();
    }

    public static QuickReplyApi getQuickReplyApi(String userName) {
        return ApiFactory.getInstance().getApiInstance(userName, QuickReplyApiImpl.class);
    }

    public static void setContext(Context context) {
        AliMailSDK.context = context;
    }

    public static void setMailConfig(MailConfig mailConfig) {
        // A null config is ignored, so the previous or default configuration stays in effect.
        if (mailConfig == null) {
            return;
        }
        AliMailSDK.mailConfig = mailConfig;
    }

    /**
     * Private constructor so the class is never instantiated; every member is used statically.
     */
    private AliMailSDK() {
    }
}

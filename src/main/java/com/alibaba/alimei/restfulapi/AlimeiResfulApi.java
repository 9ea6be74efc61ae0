/*
 * Holds the REST client's process-wide state in static fields and builds service objects from it.
 * initialize must run before any service getter. Each getter reads the auth provider at call time
 * and passes it, with the async flag and account name, into a new implementation object. The class
 * also carries shared switches that any thread may read or write (the accs flag and the mail sync
 * init count). It returns HTTP client factories obtained from their own getInstance methods rather
 * than built here.
 */
package com.alibaba.alimei.restfulapi;

import android.content.Context;

import com.alibaba.alimei.restfulapi.auth.AccountProvider;
import com.alibaba.alimei.restfulapi.auth.AuthLifecycleListener;
import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.auth.AuthStore;
import com.alibaba.alimei.restfulapi.service.RpcFolderService;
import com.alibaba.alimei.restfulapi.service.RpcGatewayService;
import com.alibaba.alimei.restfulapi.service.RpcGeneralService;
import com.alibaba.alimei.restfulapi.service.RpcGrayService;
import com.alibaba.alimei.restfulapi.service.RpcNpsService;
import com.alibaba.alimei.restfulapi.service.RpcSmimeService;
import com.alibaba.alimei.restfulapi.service.RpcTOTPService;
import com.alibaba.alimei.restfulapi.service.impl.FolderServiceImpl;
import com.alibaba.alimei.restfulapi.service.impl.GatewayServiceImpl;
import com.alibaba.alimei.restfulapi.service.impl.GeneralServiceImpl;
import com.alibaba.alimei.restfulapi.service.impl.GrayServiceImpl;
import com.alibaba.alimei.restfulapi.service.impl.NpsServiceImpl;
import com.alibaba.alimei.restfulapi.service.impl.SmimeServiceImpl;
import com.alibaba.alimei.restfulapi.service.impl.TOTPServiceImpl;
import com.alibaba.alimei.restfulapi.service.RpcFaceService;
import com.alibaba.alimei.restfulapi.service.RpcH5Service;
import com.alibaba.alimei.restfulapi.service.RpcImapAccountService;
import com.alibaba.alimei.restfulapi.service.RpcTagService;
import com.alibaba.alimei.restfulapi.service.impl.RpcFaceServiceImpl;
import com.alibaba.alimei.restfulapi.service.impl.RpcH5ServiceImpl;
import com.alibaba.alimei.restfulapi.service.impl.RpcImapAccountServiceImpl;
import com.alibaba.alimei.restfulapi.service.impl.TagServiceImpl;
import com.alibaba.alimei.restfulapi.service.RpcCalendarService;
import com.alibaba.alimei.restfulapi.service.impl.RpcCalendarServiceImpl;
import com.alibaba.alimei.restfulapi.service.RpcInstanceService;
import com.alibaba.alimei.restfulapi.service.RpcAccountService;
import com.alibaba.alimei.restfulapi.service.RpcAttachmentService;
import com.alibaba.alimei.restfulapi.service.RpcBigAttachmentService;
import com.alibaba.alimei.restfulapi.service.RpcContactService;
import com.alibaba.alimei.restfulapi.service.RpcMailService;
import com.alibaba.alimei.restfulapi.service.RpcSyncService;
import com.alibaba.alimei.restfulapi.service.RpcImapService;
import com.alibaba.alimei.restfulapi.service.RpcSsoService;
import com.alibaba.alimei.restfulapi.service.RpcVoipService;
import com.alibaba.alimei.restfulapi.service.impl.BigAttachmentServiceImpl;
import com.alibaba.alimei.restfulapi.service.impl.InternalServiceImpl;
import com.alibaba.alimei.restfulapi.service.impl.MailServiceImpl;
import com.alibaba.alimei.restfulapi.service.impl.RpcSyncServiceImpl;
import com.alibaba.alimei.restfulapi.service.impl.RpcAccountServiceImpl;
import com.alibaba.alimei.restfulapi.service.impl.RpcAttachmentServiceImpl;
import com.alibaba.alimei.restfulapi.service.impl.RpcContactServiceImpl;
import com.alibaba.alimei.restfulapi.service.impl.RpcImapServiceImpl;
import com.alibaba.alimei.restfulapi.service.impl.RpcSsoServiceImpl;
import com.alibaba.alimei.restfulapi.service.impl.RpcVoipServiceImpl;
import com.alibaba.alimei.restfulapi.spi.http.HttpClientFactory;
import com.alibaba.alimei.restfulapi.spi.okhttp.OKHttpFactory;
import com.alibaba.alimei.restfulapi.spi.okhttp.impl.DefaultOKHttpFactory;
import com.alibaba.alimei.restfulapi.service.RpcSpaceService;
import com.alibaba.alimei.restfulapi.service.impl.RpcSpaceServiceImpl;
import com.alibaba.alimei.restfulapi.v2.service.RpcDentryService;
import com.alibaba.alimei.restfulapi.v2.service.RpcFileService;
import com.alibaba.alimei.restfulapi.v2.service.RpcNoteService;
import com.alibaba.alimei.restfulapi.v2.service.RpcProjectService;
import com.alibaba.alimei.restfulapi.v2.service.RpcTodoService;
import com.alibaba.alimei.restfulapi.v2.service.impl.RpcFileServiceImpl;
import com.alibaba.alimei.restfulapi.v2.service.impl.RpcNoteServiceImpl;
import com.alibaba.alimei.restfulapi.v2.service.impl.RpcProjectServiceImpl;
import com.alibaba.alimei.restfulapi.v2.service.impl.RpcTodoServiceImpl;
import com.alibaba.alimei.restfulapi.v2.service.RpcV2SyncService;
import com.alibaba.alimei.restfulapi.v2.service.impl.RpcDentryServiceImpl;
import com.alibaba.alimei.restfulapi.v2.service.impl.RpcV2SyncServiceImpl;

/**
 * Entry point of the REST client. The framework calls initialize once with the app context, the
 * configuration and the store that keeps the accounts' tokens; every caller then asks for the
 * service of an account here. A service object is cheap: each call makes a new one bound to the
 * account name and to whether its requests run asynchronously.
 */
public final class AlimeiResfulApi {

    /** Time accs stays off after the server turned it off, before the switch is asked again. */
    private static final long ACCS_PUNISH_INTERVAL = 30 * 60 * 1000L;

    /**
     * The application context when one is available, otherwise whatever context initialize was
     * given; null until initialize runs.
     */
    private static Context sAppContext;
    private static ApiConfiguration sConfiguration;
    /**
     * Replaced on every initialize call; services built before a re-initialize were handed the
     * previous provider.
     */
    private static AuthProvider sAuthProvider;
    private static AccountProvider sAccountProvider;
    /**
     * Volatile, so a value set on one thread is seen by readers on other threads without locking.
     */
    private static volatile boolean sEnableAccs;
    /**
     * Volatile gives visibility only; a get followed by a set from two threads is not one atomic
     * step.
     */
    private static volatile int sMailSyncInitCount;

    private AlimeiResfulApi() {
    }

    /**
     * Synchronized, so two concurrent initialize calls cannot interleave their writes to the three
     * fields.
     */
    public static synchronized void initialize(Context context, ApiConfiguration configuration,
                                               AuthStore authStore, AuthLifecycleListener listener) {
        // getApplicationContext can return null for some contexts, so the given context is kept as
        // a fallback; a null context leaves sAppContext null.
        sAppContext = context == null ? null : context.getApplicationContext();
        if (sAppContext == null) {
            sAppContext = context;
        }
        sConfiguration = configuration;
        // A new provider wraps the caller's token store and lifecycle listener; nothing else in
        // this class creates one.
        sAuthProvider = new DefaultAuthProvider(authStore, listener);
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * Null until initialize runs; the stored object is returned as is.
     */
    public static ApiConfiguration getConfiguration() {
        return sConfiguration;
    }

    /**
     * Null before initialize runs, in which case every service getter below passes a null
     * provider.
     */
    public static AuthProvider getAuthProvider() {
        return sAuthProvider;
    }


    /**
     * Delegates to DefaultHttpClientFactory.getInstance on every call; this class stores no
     * factory.
     */
    public static HttpClientFactory getHttpClientFactory() {
        return DefaultHttpClientFactory.getInstance();
    }

    /**
     * Same pattern for the OkHttp factory.
     */
    public static OKHttpFactory getOkHttpFactory() {
        return DefaultOKHttpFactory.getInstance();
    }

    public static void setEnableAccs(boolean enable) {
        sEnableAccs = enable;
    }

    /**
     * 30 * 60 * 1000 ms is 1,800,000 ms, thirty minutes; the L suffix keeps the product a long.
     */
    public static long getAccsPunishInterval() {
        return ACCS_PUNISH_INTERVAL;
    }

    /**
     * Overwrites any earlier count; no bounds are checked, so zero or negative values are stored
     * as given.
     */
    public static void setMailSyncInitCount(int count) {
        sMailSyncInitCount = count;
    }

    /**
     * Returns 0 until the first set, the default for an int field.
     */
    public static int getMailSyncInitCount() {
        return sMailSyncInitCount;
    }


    /**
     * Takes neither an account nor the auth provider, unlike the getters below.
     */
    public static RpcInstanceService getRpcInstanceService() {
        return new RpcInstanceService();
    }

    /**
     * Passes null as the account name, so this service is not tied to one account.
     */
    public static InternalServiceImpl getInternalService(boolean async) {
        return new InternalServiceImpl(getAuthProvider(), async, null);
    }

    /**
     * Each getter from here on follows one pattern: a new object per call, bound to the current
     * auth provider, the async flag and the account name, so two calls never share state through
     * this class.
     */
    public static RpcAccountService getAccountService(String accountName, boolean async) {
        return new RpcAccountServiceImpl(getAuthProvider(), async, accountName);
    }



    public static RpcMailService getMailService(String accountName, boolean async) {
        return new MailServiceImpl(getAuthProvider(), async, accountName);
    }

    /**
     * Built from the base service package; getV2SyncService builds the separate implementation in
     * the v2 package.
     */
    public static RpcSyncService getSyncService(String accountName, boolean async) {
        return new RpcSyncServiceImpl(getAuthProvider(), async, accountName);
    }

    /**
     * The account name is not checked here, so null or unknown names reach the implementation
     * unchanged.
     */
    public static RpcFolderService getFolderService(String accountName, boolean async) {
        return new FolderServiceImpl(getAuthProvider(), async, accountName);
    }

    /**
     * Each call re-reads the auth provider, so a getter called after a re-initialize picks up the
     * new one.
     */
    public static RpcGatewayService getGatewayService(String accountName, boolean async) {
        return new GatewayServiceImpl(getAuthProvider(), async, accountName);
    }

    public static RpcGeneralService getGeneralService(String accountName, boolean async) {
        return new GeneralServiceImpl(getAuthProvider(), async, accountName);
    }

    public static RpcGrayService getGrayService(String accountName, boolean async) {
        return new GrayServiceImpl(getAuthProvider(), async, accountName);
    }

    public static RpcNpsService getNpsService(String accountName, boolean async) {
        return new NpsServiceImpl(getAuthProvider(), async, accountName);
    }

    public static RpcSmimeService getSmimeService(String accountName, boolean async) {
        return new SmimeServiceImpl(getAuthProvider(), async, accountName);
    }

    public static RpcTOTPService getTOTPService(String accountName, boolean async) {
        return new TOTPServiceImpl(getAuthProvider(), async, accountName);
    }

    public static RpcFaceService getFaceService(String accountName, boolean async) {
        return new RpcFaceServiceImpl(getAuthProvider(), async, accountName);
    }

    public static RpcH5Service getH5Service(String accountName, boolean async) {
        return new RpcH5ServiceImpl(getAuthProvider(), async, accountName);
    }

    public static RpcImapAccountService getImapAccountService(String accountName, boolean async) {
        return new RpcImapAccountServiceImpl(getAuthProvider(), async, accountName);
    }

    public static RpcTagService getTagService(String accountName, boolean async) {
        return new TagServiceImpl(getAuthProvider(), async, accountName);
    }

    public static RpcCalendarService getCalendarService(String accountName, boolean async) {
        return new RpcCalendarServiceImpl(getAuthProvider(), async, accountName);
    }

    /**
     * Contact calls are bound to the account at creation; to work on another account, request a
     * new service rather than reusing this one.
     */
    public static RpcContactService getContactService(String accountName, boolean async) {
        return new RpcContactServiceImpl(getAuthProvider(), async, accountName);
    }


    public static RpcAttachmentService getAttachmentService(String accountName, boolean async) {
        return new RpcAttachmentServiceImpl(getAuthProvider(), async, accountName);
    }

    /**
     * Uses BigAttachmentServiceImpl, a separate class from the plain attachment service above.
     */
    public static RpcBigAttachmentService getBigAttachmentService(String accountName, boolean async) {
        return new BigAttachmentServiceImpl(getAuthProvider(), async, accountName);
    }

    public static RpcSsoService getSsoService(String accountName, boolean async) {
        return new RpcSsoServiceImpl(getAuthProvider(), async, accountName);
    }

    public static RpcVoipService getVoipService(String accountName, boolean async) {
        return new RpcVoipServiceImpl(getAuthProvider(), async, accountName);
    }

    public static RpcImapService getImapService(String accountName, boolean async) {
        return new RpcImapServiceImpl(getAuthProvider(), async, accountName);
    }

    /**
     * From here through getProjectService the implementations come from the v2 packages, with the
     * same constructor arguments as the getters above.
     */
    public static RpcDentryService getDentryService(String accountName, boolean async) {
        return new RpcDentryServiceImpl(getAuthProvider(), async, accountName);
    }

    /**
     * Counterpart of getSyncService for the v2 package.
     */
    public static RpcV2SyncService getV2SyncService(String accountName, boolean async) {
        return new RpcV2SyncServiceImpl(getAuthProvider(), async, accountName);
    }

    public static RpcNoteService getNoteService(String accountName, boolean async) {
        return new RpcNoteServiceImpl(getAuthProvider(), async, accountName);
    }

    public static RpcFileService getFileService(String accountName, boolean async) {
        return new RpcFileServiceImpl(getAuthProvider(), async, accountName);
    }

    public static RpcTodoService getTodoService(String accountName, boolean async) {
        return new RpcTodoServiceImpl(getAuthProvider(), async, accountName);
    }

    public static RpcProjectService getProjectService(String accountName, boolean async) {
        return new RpcProjectServiceImpl(getAuthProvider(), async, accountName);
    }

    /**
     * The space service comes from the base packages, although it is listed after the v2 getters.
     */
    public static RpcSpaceService getSpaceService(String accountName, boolean async) {
        return new RpcSpaceServiceImpl(getAuthProvider(), async, accountName);
    }


















}

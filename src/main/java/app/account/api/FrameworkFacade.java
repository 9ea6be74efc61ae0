/*
 * Starts the mail framework in two phases and exposes its shared services through static methods.
 * initFramework stores the context, handler and app config, and builds the auth store, auth
 * listener and task queue. initialize then applies the cipher setting, starts FrameworkEntry and
 * sets up config sources queued by addConfigSource. All state lives in static fields, so the
 * context, handler, store and queue getters return null until initFramework has run. Each phase
 * checks a flag, so repeat calls are skipped.
 */
package app.account.api;

import android.content.Context;
import android.os.Handler;

import com.alibaba.alimei.framework.AlimeiDispatcher;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.account.AccountListener;
import com.alibaba.alimei.framework.api.ApiFactory;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.db.FrameworkConfigure;
import com.alibaba.alimei.framework.displayer.AccountDisplayer;
import com.alibaba.alimei.framework.displayer.DisplayerFactory;
import com.alibaba.alimei.orm.CipherGenerator;
import com.alibaba.alimei.orm.Configuration;
import com.alibaba.alimei.framework.auth.AlimeiAuthLifecycleListener;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils;

import auth.MailAuthStore;
import app.crypto2.EncryptHelper;
import app.crypto2.EncryptProvider;
import app.event.EventBus;
import java.util.ArrayList;
import task.TaskQueue;
import task.TaskQueueImpl;

public class FrameworkFacade {

    // Config sources added before initialization; applied once the framework starts.
    private static ArrayList<AccountConfigSource> pendingConfigs = new ArrayList<>(2);
    /**
     * Set at the end of initFramework. Once it is true, registerPending hands new sources straight
     * to FrameworkEntry instead of queueing them.
     */
    private static boolean initialized = false;
    /**
     * Set by initialize after FrameworkEntry has started, so it is never started twice.
     */
    private static boolean started = false;
    private static Context appContext = null;
    private static Handler mainHandler = null;
    private static MailAuthStore authStore = null;
    private static AlimeiAuthLifecycleListener dataCache = null;
    private static TaskQueue taskQueue = null;
    private static FeatureSwitchProvider featureSwitch = null;
    private static ListenerRegistry syncManager = null;

    /**
     * Sources added before initFramework finishes wait in pendingConfigs until initialize sets
     * them up.
     */
    private static void registerPending(AccountConfigSource config) {
        if (initialized) {
            FrameworkEntry.getInstance().setup(config);
        } else {
            pendingConfigs.add(config);
        }
    }

    public static final void initialize(boolean cipherEnabled, CipherGenerator cipherGenerator) {
        if (!started) {
            // The cipher flag is written only when the shared ORM configuration exists. The
            // generator is stored only when the cipher is enabled, so a null generator passed with
            // cipherEnabled false is never stored.
            Configuration configuration = FrameworkConfigure.sConfiguration;
            if (configuration != null) {
                configuration.setCipher(cipherEnabled);
                if (cipherEnabled) {
                    FrameworkConfigure.sConfiguration.setCipherGenerator(cipherGenerator);
                }
            }
            // Passes the context and app config stored by initFramework, so initFramework must run
            // first for these to be set.
            FrameworkEntry.initialize(appContext, getAccountConfig());
            // Queued sources are set up after FrameworkEntry.initialize, in the order they were
            // added.
            for (AccountConfigSource config : pendingConfigs) {
                FrameworkEntry.getInstance().setup(config);
            }
            started = true;
        }
    }

    /**
     * Created on the first call; later calls return the same registry.
     */
    public static ListenerRegistry getSyncManager() {
        if (syncManager == null) {
            syncManager = ListenerRegistry.create();
        }
        return syncManager;
    }

    private static final void initFramework(
            Context context,
            AppInfoProvider initConfig,
            Handler handler,
            boolean configCipher,
            boolean cipherEnabled,
            CipherGenerator cipherGenerator) {
        // Returns early once an earlier run has completed and stored a context.
        if (initialized && appContext != null) {
            return;
        }
        // Storing the application context keeps the static field from holding the caller's
        // Activity or Service. If it is null, the given context is kept instead.
        appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        mainHandler = handler;
        authStore = new MailAuthStore();
        dataCache = new AlimeiAuthLifecycleListener();
        taskQueue = new TaskQueueImpl();
        // Must be assigned before initializeWithCipher, because initialize reads it through
        // getAccountConfig and passes it to FrameworkEntry.initialize.
        FrameworkEntry.getInstance().appConfig = initConfig;
        // The REST layer receives the framework entry, auth store and auth listener built just
        // above, so they must exist before this call.
        AlimeiResfulApi.initialize(appContext, FrameworkEntry.getInstance(), authStore, dataCache);

        // With configCipher false the framework is only prepared. A later initialize or
        // initializeWithCipher call is needed to start FrameworkEntry and set up queued sources.
        if (configCipher) {
            initializeWithCipher(cipherEnabled, cipherGenerator);
        }
        // The dispatcher instance is created here only when ARFGrayUtils.optNetworkSniffing()
        // reports true.
        if (ARFGrayUtils.optNetworkSniffing()) {
            AlimeiDispatcher.getInstance();
        }

        // Set only after the steps above have finished; until then registerPending queues sources.
        initialized = true;
    }

    public static void addAccountListener(AccountListener accountListener) {
        FrameworkEntry.getInstance().addAccountListener(accountListener);
    }

    public static void addConfigSource(AccountConfigSource source) {
        registerPending(source);
    }

    /**
     * Same as initialize; both do nothing once started is true.
     */
    public static final void initializeWithCipher(boolean cipherEnabled, CipherGenerator cipherGenerator) {
        initialize(cipherEnabled, cipherGenerator);
    }

    public static AccountApi getAccountApi() {
        return ApiFactory.getInstance().getApiInstance(null, AccountApiImpl.class);
    }

    public static AccountDisplayer getAccountDisplayer() {
        return DisplayerFactory.getInstance(null, AccountDisplayer.class);
    }

    public static ApiFactory getApiFactory() {
        return ApiFactory.getInstance();
    }

    public static final Context getContext() {
        return appContext;
    }

    public static MailAuthStore getDataStore() {
        return authStore;
    }

    public static FeatureSwitchProvider getFeatureSwitch() {
        return featureSwitch;
    }

    public static EventBus getSyncPolicy() {
        return EventBusImpl.getInstance();
    }

    public static AppInfoProvider getAccountConfig() {
        return FrameworkEntry.getInstance().getAppConfig();
    }

    /**
     * Returns the host config held by FrameworkEntry, typed as an EnvironmentProvider.
     */
    public static EnvironmentProvider getMessageCenter() {
        return FrameworkEntry.getInstance().getHostConfig();
    }

    public static TaskQueue getTaskQueue() {
        return taskQueue;
    }

    public static final Handler getHandler() {
        return mainHandler;
    }

    /**
     * Always takes the starting path with the cipher disabled. initCore passes configCipher true,
     * and initWithOptions adds cipherEnabled false and a null generator.
     */
    public static final void initWithHandler(Context context, AppInfoProvider initConfig, Handler handler) {
        initCore(context, initConfig, handler, true);
    }

    private static final void initCore(Context context, AppInfoProvider initConfig, Handler handler, boolean configCipher) {
        initWithOptions(context, initConfig, handler, configCipher, false,null);
    }

    private static final void initWithOptions(
            Context context,
            AppInfoProvider initConfig,
            Handler handler,
            boolean configCipher,
            boolean cipherEnabled,
            CipherGenerator cipherGenerator) {
        initFramework(context, initConfig, handler, configCipher, cipherEnabled, cipherGenerator);
    }

    /**
     * True only after initialize has run FrameworkEntry.initialize; initFramework called with
     * configCipher false leaves it false.
     */
    public static boolean isStarted() {
        return started;
    }

    /**
     * The observer is registered for a single model class; removeContentObserver takes the same
     * class and observer pair.
     */
    public static void addContentObserver(Class<? extends DataGroupModel> modelClass, AccountChangeListener observer) {
        FrameworkDatasourceCenter.getInstance().registerContentObserver(modelClass, observer);
    }


    public static void removeAccountListener(AccountListener accountListener) {
        FrameworkEntry.getInstance().removeAccountListener(accountListener);
    }

    /**
     * Passes the provider class, not an instance, to EncryptHelper.setEncryptProvider.
     */
    public static final void registerModel(Class<? extends EncryptProvider> providerClass) {
        EncryptHelper.setEncryptProvider(providerClass);
    }

    public static void removeContentObserver(Class<? extends DataGroupModel> modelClass, AccountChangeListener observer) {
        FrameworkDatasourceCenter.getInstance().unregisterContentObserver(modelClass, observer);
    }


}

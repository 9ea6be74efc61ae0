/*
 * Tracks new-mail counts per account and turns them into NewMailCountListener callbacks and an app
 * badge number. It honours a global and a per-account notification switch, both kept in the
 * "new_mail" preference store. Mail and folder data changes, four storage events and
 * notification-setting changes all lead to checkNewMail. That asks the SDK for counts, then for
 * the account list, then filters and adjusts the count map on a named background task. The global
 * switch is cached in a field, and per-account switches in a lazily filled synchronized map. A
 * preference listener refreshes both caches and forwards changes to NotificationListeners.
 */
package com.alibaba.alimei.ui.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils;

import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.sdk.api.AccountAdditionalApi;
import com.alibaba.alimei.sdk.model.FolderGroupModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.NewMailNumModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.account.api.AccountChangeListener;
import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.event.EventListener;
import app.event.EventMessage;
import app.log4.Logger2;
import app.task.TaskRunnerFactory;
import app.util4.PreferenceStore;
import app.util4.StringUtils2;
import app.util4.ThrowableUtils;
import app.util4.ValueParser;

public class NewMailManager {

    private Context context;
    private List<NotificationListener> notificationListeners;
    private List<NewMailCountListener> newMailCountListeners;

    /**
     * Cache of per-account switches, keyed by the account name exactly as passed in. It is filled
     * on first lookup and overwritten when a matching preference key changes.
     */
    private Map<String, Boolean> accountNotificationEnabled;
    /**
     * Cached global switch, read once in the constructor and afterwards updated only by
     * preferenceListener.
     */
    private boolean mailNotificationEnabled;

    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile NewMailManager instance;

    private Handler handler = FrameworkFacade.getHandler();

    /**
     * Keeps both switch caches in line with the "new_mail" store and forwards real changes to
     * NotificationListeners.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (TextUtils.isEmpty(key)) {
                Logger2.verbose("NewMailManager", "onSharedPreferenceChanged fail for key is empty");
                return;
            }
            // The global switch notifies only when the re-read value differs from the cached one,
            // so rewriting the same value causes no callbacks.
            if (TextUtils.equals(key, "pref_key_mail_notification")) {
                boolean newEnabled = readMailNotificationPref();
                if (mailNotificationEnabled != newEnabled) {
                    mailNotificationEnabled = newEnabled;
                    notifyMailNotificationChanged();
                }
            } else if (key.startsWith("pref_key_account_notification_enable")) {
                String[] keys = key.split(":");
                if (keys == null || keys.length < 2) {
                    Logger2.verbose("NewMailManager", StringUtils2.concatStrings("onSharedPreferenceChanged failed for split return null, key: ", key));
                    return;
                }
                String accountName = keys[1];
                boolean isEnabled = readAccountNotificationPref(accountName);
                // Unlike the global switch, an account switch always updates the cache and
                // notifies, even when the value did not change.
                accountNotificationEnabled.put(accountName, isEnabled);
                notifyAccountNotificationChanged(accountName, isEnabled);
            }
        }
    };

    EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(EventMessage event) {
            // A count refresh runs only for these four actions and only when the event status is
            // 1; any other status is ignored.
            if((event.action.equals("FolderPushStateChange") || event.action.equals("FolderLastSyncTimeChanged")
                    || event.action.equals("basic_SendMail")
                    || event.action.equals("logout"))
                    && event.status  == 1){
                checkNewMail();
            }
        }
    };

    /**
     * Registered on this manager itself, so any switch change triggers a fresh count check that
     * reapplies the new settings.
     */
    private NotificationListener notificationListener = new NotificationListener() {
        @Override
        public void onMailNotificationChanged(boolean enabled) {
            checkNewMail();
        }

        @Override
        public void onAccountNotificationChanged(String accountName, boolean enabled) {
            checkNewMail();
        }
    };


    /**
     * Private so that instances come only from getInstance. The application context is kept so the
     * singleton does not hold on to an Activity.
     */
    private NewMailManager(Context context) {
        this.context = context.getApplicationContext();

        notificationListeners = new ArrayList<NotificationListener>();
        newMailCountListeners = new ArrayList<NewMailCountListener>();
        // Synchronized because the map is read on the background task in handleNewMailCountAsync
        // and written from the preference callback.
        accountNotificationEnabled = Collections.synchronizedMap(new HashMap<String, Boolean>());
        mailNotificationEnabled = this.readMailNotificationPref();
        // A failure to register is only logged. In that case later preference changes are not seen
        // and the cached switches keep their startup values.
        try {
        	PreferenceStore.registerListener(this.context, "new_mail", preferenceListener);
        } catch (Exception e) {
            Logger2.error("NewMailManager", " PreferenceUtils.getSharedPreferences ", e);
        }

        addNotificationListener(notificationListener);
        // The action names registered here must match the ones tested in eventListener.onEvent, or
        // events will never arrive or will be ignored.
        MailFacade.getStorage().registerEventListener(eventListener, "FolderPushStateChange", "FolderLastSyncTimeChanged", "basic_SendMail","logout");
        AlimeiSdkProxy.syncDataGroup(MailGroupModel.class, dataChangeListener);
        AlimeiSdkProxy.syncDataGroup(FolderGroupModel.class,dataChangeListener);
    }


    /**
     * 检查有没有新邮件
     */
    private void checkNewMail() {

        // If the SDK API is not available yet, the check is silently skipped; nothing retries it
        // later.
        AccountAdditionalApi api = AlimeiSdkProxy.getAccountAdditionalApi();
        if( api == null){
            return ;
        }
        api.queryNewMailCount(new ResultCallback<Map<String, NewMailNumModel>>() {
            @Override
            public void onSuccess(Map<String, NewMailNumModel> newMailNumModelMap) {
                handleNewMailCount(newMailNumModelMap);
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                Logger2.error("NewMailManager", "check has new mail fail", exception);
            }
        });
    }


    /**
     * Reacts to synced mail and folder data groups. Mail changes trigger a check only for change
     * reasons 1, 2 and 3, while every folder change triggers one.
     */
    private AccountChangeListener dataChangeListener = new AccountChangeListener() {
        @Override
        public void onChanged(Class<? extends DataGroupModel> clazz, DataGroupModel model) {
            if(model == null){
                return;
            }
            if(model instanceof MailGroupModel || model instanceof  FolderGroupModel){
                if(model instanceof MailGroupModel){
                    int reason = ((MailGroupModel) model).getChangeReason();
                    if(3 == reason||1 == reason||2 == reason) {
                        checkNewMail();
                    }
                }else{
                    // Folder changes also forward the account name to the main interface's
                    // subscribe-setting hook, alongside the count check.
                    checkNewMail();
                    FolderGroupModel model1 = (FolderGroupModel) model;
                    AliMailMainInterface.getInterfaceImpl().notify2SubscribeSetting(model1.getAccountName());
                }
            }
        }
    };


    /**
     * Lazy, thread-safe singleton. Only the context from the first call is used; later calls
     * ignore their argument.
     */
    public static NewMailManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NewMailManager.class) {
                if (instance == null) {
                    instance = new NewMailManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Second step of the chain: having the counts, it asks for all accounts, and both results go
     * on to handleNewMailCountAsync. A failed account query is only logged, so that round produces
     * no callback or badge update.
     */
    private void handleNewMailCount(final Map<String, NewMailNumModel> newMailNumModelMap) {
        AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
        if (accountApi == null) {
            Logger2.verbose("NewMailManager", "handleNewMailCount fail for accountApi is null");
            return;
        }
        if (accountApi != null) {
            accountApi.queryAllAccounts(new Callback2<List<UserAccountModel>>() {
                @Override
                public void onSuccess(List<UserAccountModel> accounts) {
                    handleNewMailCountAsync(newMailNumModelMap, accounts);
                }
                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.errorWithThrowable("NewMailManager", exception);
                }
            });
        }
    }

    /**
     * Final step, run off the calling thread. It mutates newMailNumModelMap in place, and
     * listeners get that same map afterwards. Any Throwable is logged and reported through
     * ARFRobotUtils.coreAlarm instead of propagating.
     */
    private void handleNewMailCountAsync(final Map<String, NewMailNumModel> newMailNumModelMap, final List<UserAccountModel> accounts) {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // With no accounts known, nothing is notified and the badge is left as it was.
                if (accounts == null || accounts.isEmpty()) {
                    return;
                }
                try {

                    List<String> accountNameList = new ArrayList<String>(accounts.size());
                    for (UserAccountModel account : accounts) {
                        if (account == null) {
                            continue;
                        }
                        // Names are lower-cased so the following filter matches map keys
                        // case-insensitively.
                        accountNameList.add(account.accountName.toLowerCase());
                    }
                    if(accountNameList.isEmpty()){
                        Logger2.warn("NewMailManager","accountNameList is empty");
                        return;
                    }
                    if(newMailNumModelMap != null && !newMailNumModelMap.isEmpty()){

                        Iterator<Map.Entry<String, NewMailNumModel>> entryIterator = newMailNumModelMap.entrySet().iterator();
                        while (entryIterator.hasNext()){
                            String accountName = entryIterator.next().getKey().toLowerCase();
                            if(!accountNameList.contains(accountName)){
                                entryIterator.remove();
                            }
                        }
                    }

                    // When the global switch is off, each model has addNewCountToDotCount applied
                    // before the per-account pass below.
                    if (!isMailNotificationEnabled()) {
                        if (newMailNumModelMap != null && !newMailNumModelMap.isEmpty()) {
                            for (Map.Entry<String, NewMailNumModel> entry : newMailNumModelMap
                                    .entrySet()) {
                                NewMailNumModel model = entry.getValue();
                                if(model != null) {
                                    model.addNewCountToDotCount();
                                }
                            }
                        }
                    }

                    // Accounts whose own switch is off have their model cleared, so they add
                    // nothing to the badge sum below.
                    if (newMailNumModelMap != null && !newMailNumModelMap.isEmpty()) {
                        for (Map.Entry<String, NewMailNumModel> entry : newMailNumModelMap
                                .entrySet()) {
                            String account = entry.getKey();
                            if (!isAccountNotificationEnabled(account)) {
                                NewMailNumModel model = entry.getValue();
                                if(model != null) {
                                    model.clear();
                                }
                            }
                        }
                    }
                    // Entries for accounts that are not logged in are removed here by exact
                    // account name. For logged-in accounts the model is only looked up for the log
                    // line.
                    NewMailNumModel logoutNumModel = null;
                    NewMailNumModel normalNumModel = null;
                    for (UserAccountModel account : accounts) {
                        if (account == null) {
                            continue;
                        }
                        if (!AlimeiSdkProxy.getAccountApi().hasLogin(account.accountName)) {
                            if (newMailNumModelMap != null) {
                                logoutNumModel = newMailNumModelMap.remove(account.accountName);
                            }
                            Logger2.verbose("NewMailManager", StringUtils2.concatObjects("account: ", account.accountName, " not login", ", logoutNumModel: ", logoutNumModel));
                        } else {
                            if (newMailNumModelMap != null) {
                                normalNumModel = newMailNumModelMap.get(account.accountName);
                            }
                            Logger2.warn("NewMailManager", StringUtils2.concatObjects("account: ", account.accountName, ", normalNumModel: ", normalNumModel));
                        }
                    }
                    // Listeners see the map after filtering, global-switch handling, per-account
                    // clearing and logout removal.
                    notifyNewMailCountListeners(newMailNumModelMap);
                    // The badge is the sum of getAllNewCount over the remaining entries. For
                    // example, entries with 3 and 4 give a badge of 7, and an empty or null map
                    // gives 0.
                    int maxDotCount = 0;
                    if (newMailNumModelMap != null && !newMailNumModelMap.isEmpty()) {
                        for (Map.Entry<String, NewMailNumModel> entry : newMailNumModelMap
                                .entrySet()) {
                            if (entry == null) {
                                continue;
                            }
                            maxDotCount += entry.getValue().getAllNewCount();
                        }
                    }
                    AliMailMainInterface.getInterfaceImpl().setBageCount(context, maxDotCount);
                } catch (Throwable e) {
                    Logger2.errorWithThrowable("NewMailManager", e);
                    ARFRobotUtils.coreAlarm("NewMailManager", "", "handleNewMailCountAsync fail", ThrowableUtils.getStackTraceString(e));
                }
            }
        };

        // Runs on a task runner named "NewMailManager", so the filtering and the badge update
        // happen off the thread that delivered the callbacks.
        TaskRunnerFactory.createNamed("NewMailManager").execute(task);

    }

    private void notifyAccountNotificationChanged(String accountName, boolean enabled) {
        if (notificationListeners == null || notificationListeners.isEmpty()) {
            return;
        }
        for (NotificationListener listener : notificationListeners) {
            listener.onAccountNotificationChanged(accountName, enabled);
        }
    }

    /**
     * Synchronized on the same monitor as addNewMailCountListener and removeNewMailCountListener,
     * so the list does not change while it is being iterated.
     */
    private synchronized void notifyNewMailCountListeners(final Map<String, NewMailNumModel> newMailNumModelMap) {
        for (NewMailCountListener listener : newMailCountListeners) {
            if (listener == null) {
                continue;
            }
            listener.onNewMailCountChanged(newMailNumModelMap);
        }
    }

    private void notifyMailNotificationChanged() {
        if (notificationListeners == null || notificationListeners.isEmpty()) {
            return;
        }
        for (NotificationListener listener : notificationListeners) {
            listener.onMailNotificationChanged(mailNotificationEnabled);
        }
    }

    public synchronized void removeNewMailCountListener(NewMailCountListener listener) {
        if (listener == null) {
            return;
        }
        if (newMailCountListeners.contains(listener)) {
            newMailCountListeners.remove(listener);
        }
    }

	/**
	 * The global switch is stored as the string "1" or "0" and defaults to "1". If the string read
	 * fails, it falls back to the store's boolean default. "1" or "true" in any case gives true;
	 * anything else, including null after both reads fail, gives false.
	 */
	public boolean readMailNotificationPref() {
		String readValue = null;
		try {
			readValue = PreferenceStore.getString(context, "new_mail",
					"pref_key_mail_notification",
					"1");
		} catch (Exception e) {
            Logger2.errorWithThrowable("NewMailManager", e);
			try {
				boolean bReadDefValue = PreferenceStore
						.getBooleanDefault(context, "new_mail",
								"pref_key_mail_notification");
				readValue = String.valueOf(bReadDefValue);
			} catch (Exception ex) {
                Logger2.errorWithThrowable("NewMailManager", ex);
			}
		}

		if ("1".equals(readValue) ||  "true".equalsIgnoreCase(readValue)) {
			return true;
		}
        return false;
	}

	/**
	 * Reads the per-account switch straight from the store, defaulting to true. An empty name
	 * always gives false.
	 */
	public boolean readAccountNotificationPref(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            return false;
        }
        String prefKey = getAccountNotificationKey(accountName);
        return PreferenceStore.getBoolean(context, "new_mail", prefKey, true);
    }

    /**
     * Cached lookup: the first call for an account reads the store and remembers the result. Later
     * calls use the cache, which preferenceListener keeps current.
     */
    public boolean isAccountNotificationEnabled(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            return false;
        }
        if (accountNotificationEnabled.containsKey(accountName)) {
            return ValueParser.toBooleanOrFalse(accountNotificationEnabled.get(accountName));
        }
        boolean isEnabled = readAccountNotificationPref(accountName);
        accountNotificationEnabled.put(accountName, isEnabled);
        return isEnabled;
    }

    /**
     * Duplicate and null listeners are ignored, so each listener is called at most once per round.
     */
    public synchronized void addNewMailCountListener(NewMailCountListener listener) {
        if (listener == null) {
            return;
        }
        if (!newMailCountListeners.contains(listener)) {
            newMailCountListeners.add(listener);
        }
    }

    public synchronized void addNotificationListener(NotificationListener listener) {
        if (listener == null) {
            return;
        }
        if (!notificationListeners.contains(listener)) {
            notificationListeners.add(listener);
        }
    }

    /**
     * Only writes the preference; ctx is unused. The cache and the listeners are updated through
     * preferenceListener, which is registered on the same store.
     */
    public void setAccountNotificationEnabled(Context ctx, String accountName, boolean enabled) {
        PreferenceStore.putBoolean(context, "new_mail", getAccountNotificationKey(accountName), enabled);
    }

    private String getAccountNotificationKey(String accountName) {
        return StringUtils2.concatStrings("pref_key_account_notification_enable", ":", accountName);
    }

    /**
     * Returns the cached value rather than reading the store.
     */
    public boolean isMailNotificationEnabled() {
        return mailNotificationEnabled;
    }

    /**
     * Writes "1" or "0", the string format readMailNotificationPref expects; ctx is unused, and
     * the cached field changes only through preferenceListener.
     */
    public void setMailNotificationEnabled(Context ctx, boolean enabled) {

        PreferenceStore.putString(context, "new_mail", "pref_key_mail_notification", enabled ? "1" : "0");
    }

    /**
     * Called for each registered listener when the global switch changes value, or when any
     * per-account switch key is written.
     */
    public interface NotificationListener {

        void onMailNotificationChanged(boolean enabled);

        void onAccountNotificationChanged(String accountName, boolean enabled);
    }

    /**
     * Receives the filtered and adjusted count map after each refresh round; the map is shared
     * with the caller, not copied.
     */
    public interface NewMailCountListener {
        void onNewMailCountChanged(Map<String, NewMailNumModel> newMailNumModelMap);
    }
}

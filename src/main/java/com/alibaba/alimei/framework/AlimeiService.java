/*
 * Runs as a started Android service that turns incoming intent actions into work: each action is
 * looked up in a per-instance table and handed to an IntentHandler, either inline or on a named
 * service thread. Handler classes are registered statically before the service is created, and
 * onCreate instantiates them by reflection and maps their actions. Two built-in actions submit or
 * cancel task commands through TaskExecutor, tracking running work in two maps keyed by the
 * command's business key so duplicates are ignored. Auto-try tasks stored per account are
 * resubmitted on start and whenever connectivity returns, and a self-scheduled alarm refreshes
 * account tokens at most hourly.
 */
package com.alibaba.alimei.framework;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import c2.Logger2;

import com.alibaba.alimei.framework.account.AccountApi;
import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.db.AutoTryTaskDatasource;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.framework.task.TaskListener;
import com.alibaba.alimei.framework.task.TaskExecutor;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import e4.ServiceThread;
import e4.ThreadManager;
import app.log3.NetworkUtils2;

public class AlimeiService extends Service {

    /**
     * Static so registrations can be made before any service instance exists; each handler class
     * maps to the list of actions it serves.
     */
    private static HashMap<Class<? extends IntentHandler>, HandlerRegistration> handlerRegistry = new HashMap<>();
    /**
     * One handler object per registered class, shared by all of that class's actions and released
     * in onDestroy.
     */
    private HashMap<Class<? extends IntentHandler>, IntentHandler> handlerInstances;
    /**
     * Action-to-handler lookup used by onStartCommand; filled in onCreate with the two built-in
     * command actions first, then every registered action.
     */
    private HashMap<String, IntentHandler> intentHandlers = null;

    /**
     * Built-in handler for executing and cancelling task commands; because isSync returns false,
     * onStartCommand posts its work to the service thread rather than running it on the caller's
     * thread.
     */
    private IntentHandler commandHandler = new IntentHandler() {

        @Override
        public boolean isSync() {
            return false;
        }

        @Override
        public void release(Context context) {
        }

        @Override
        public synchronized void handle(Context context, String action, Intent intent) {
            if ("com.alibaba.alimei.ACTION_EXECUTE_TASK_COMMAND".equals(action)) {
                Parcelable parcelable = intent.getParcelableExtra("key_taskcmmd");
                if (parcelable != null && parcelable instanceof AbstractTaskCommand) {
                    AbstractTaskCommand cmd = (AbstractTaskCommand) parcelable;
                    // The business key comes from the command itself using the live service
                    // instance; two commands that produce the same key are treated as the same
                    // work.
                    String taskCmdKey = cmd.genBizUUID(AlimeiService.instance);
                    if (hasTaskInExecuting(taskCmdKey)) {
                        Logger2.info("command key " + taskCmdKey + " is executing, ignore the same handle command");
                        return;
                    }

                    Logger2.info("handle command with " + taskCmdKey);
                    AbsTask task = cmd.buildCommandTask(getApplicationContext());
                    // Both maps are filled before submit so that any listener callback, however
                    // soon it fires, finds this exact task under the key.
                    commandsByKey.put(taskCmdKey, cmd);
                    tasksByKey.put(taskCmdKey, task);
                    TaskExecutor.getInstance().submit(task, new CommandTaskListener(taskCmdKey));
                }
            } else if ("com.alibaba.alimei.ACTION_CANCEL_TASK_COMMAND".equals(action)) {
                // Cancellation is addressed by the same business key that genBizUUID produced when
                // the command was executed.
                String uuid = intent.getStringExtra("key_taskcmmd_uuid");
                if (TextUtils.isEmpty(uuid)) {
                    return;
                }

                AbsTask task = tasksByKey.get(uuid);
                if (task != null) {
                    // Tracking is dropped before cancelling, so the later onTaskCancel callback
                    // finds no matching task and leaves the maps alone; a new command with this
                    // key can be accepted immediately.
                    removeExecuteTaskByCommandKey(uuid);
                    TaskExecutor.getInstance().cancelTask(task, true);
                    Logger2.info("Handle cancel task with bizUUID-->" + uuid + ", taskClassName: " + task.getClass().getName());
                } else {
                    Logger2.warn("Command task is not exist with command bizUUID-->>" + uuid);
                }
            }
        }
    };

    private HashMap<String, AbstractTaskCommand> commandsByKey = new HashMap<>();
    private HashMap<String, AbsTask> tasksByKey = new HashMap<>();

    /**
     * Bridges TaskExecutor callbacks back to the tracking maps and to auto-try status storage,
     * carrying the key the task was submitted under.
     */
    private class CommandTaskListener implements TaskListener {
        public final String commandKey;

        public CommandTaskListener(String taskCmdKey) {
            commandKey = taskCmdKey;
        }

        @Override
        public void onTaskStart(AbsTask task) {
            if (task instanceof AutoTryTask) {
                // Status codes passed here: 2 on start, 3 on success, 4 on error, 5 on cancel.
                handleAutoTryTask(2, this.commandKey, (AutoTryTask) task);
            }
        }

        @Override
        public void onTaskSuccess(AbsTask task) {
            // Success, cancel and error all end tracking, but only if the map still holds this
            // same task object.
            removeExecuteTaskIfTracked(this.commandKey, task);
            if (task instanceof AutoTryTask) {
                handleAutoTryTask(3, this.commandKey, (AutoTryTask) task);
            }
        }

        @Override
        public void onTaskCancel(AbsTask task) {
            removeExecuteTaskIfTracked(this.commandKey, task);
            if (task instanceof AutoTryTask) {
                handleAutoTryTask(5, this.commandKey, (AutoTryTask) task);
            }
        }

        @Override
        public void onTaskError(AbsTask task) {
            removeExecuteTaskIfTracked(this.commandKey, task);
            if (task instanceof AutoTryTask) {
                handleAutoTryTask(4, this.commandKey, (AutoTryTask) task);
            }
        }

        @Override
        public void onTaskProgress(AbsTask task, int progress) {

        }
    }

    // Only status 3 reports the auto-try task as successful
    private void handleAutoTryTask(int status, String commandKey, AutoTryTask autoTryTask) {
        // Start, error and cancel all record the task as not succeeded, so a task that is started
        // but never finishes stays failed in storage; unknown codes do nothing.
        switch (status) {
            case 2: {
                AutoTryTaskDatasource.handleAutoTryTaskStatus(false, commandKey, autoTryTask);
            }
            break;
            case 3: {
                AutoTryTaskDatasource.handleAutoTryTaskStatus(true, commandKey, autoTryTask);
            }
            break;
            case 4: {
                AutoTryTaskDatasource.handleAutoTryTaskStatus(false, commandKey, autoTryTask);
            }
            break;
            case 5: {
                AutoTryTaskDatasource.handleAutoTryTaskStatus(false, commandKey, autoTryTask);
            }
            break;
        }
    }

    private static class HandlerRegistration {
        Class<? extends IntentHandler> handlerClass;
        ArrayList<String> actions;
    }

    /**
     * Adding the same action twice for one class is ignored, and one class may serve many actions.
     * If two classes register the same action, whichever onCreate processes last wins, and HashMap
     * iteration gives no fixed order. Registrations made after onCreate only apply to the next
     * service instance.
     */
    public static synchronized void registerServiceIntentHandler(String action, Class<? extends IntentHandler> handlerClass) {
        HandlerRegistration mapping = handlerRegistry.get(handlerClass);
        if (mapping == null) {
            mapping = new HandlerRegistration();
            mapping.handlerClass = handlerClass;
            mapping.actions = new ArrayList<>();
            handlerRegistry.put(handlerClass, mapping);
        }
        if (!mapping.actions.contains(action)) {
            mapping.actions.add(action);
        }
    }

    /**
     * Set in onCreate and cleared in onDestroy; the command handler reads it when generating
     * business keys.
     */
    static AlimeiService instance = null;

    @Override
    public void onCreate() {
        instance = this;

        // Handler tables are built before super.onCreate, so dispatch is ready by the time the
        // system delivers the first onStartCommand.
        if (handlerInstances == null) {
            handlerInstances = new HashMap();
        }

        if (this.intentHandlers == null) {
            this.intentHandlers = new HashMap();
            this.intentHandlers.put("com.alibaba.alimei.ACTION_EXECUTE_TASK_COMMAND", commandHandler);
            this.intentHandlers.put("com.alibaba.alimei.ACTION_CANCEL_TASK_COMMAND", commandHandler);
        }

        Logger2.debug("AlimeiService", "onCreate, init resource, sHandlerMap: " + handlerRegistry);

        Iterator<HandlerRegistration> it = handlerRegistry.values().iterator();
        while (it.hasNext()) {
            HandlerRegistration mapping = it.next();
            String[] actions = new String[mapping.actions.size()];
            actions = mapping.actions.toArray(actions);

            initActionsHandler(mapping.handlerClass, actions);
        }
        super.onCreate();

        try {
            // Wrapped so a failure while resubmitting stored tasks does not stop the network
            // receiver from being registered.
            startExecuteAutoTryTask();
        } catch (Throwable t) {
            Logger2.error("startExecuteAutoTryTask error-->", t);
        }

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(this.networkReceiver, filter);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any pending token alarm so it does not restart the service after it has been
        // destroyed.
        cancelCheckoutWatchAlarm();

        instance = null;
        Logger2.debug("AlimeiService", "onDestroy, release resource");

        try {
            // Unregistering throws if registration failed in onCreate; that error is swallowed so
            // the handlers below are still released.
            this.unregisterReceiver(networkReceiver);
        } catch (Throwable t) {

        }

        if (handlerInstances != null && handlerInstances.size() > 0) {
            Collection<IntentHandler> handlers = handlerInstances.values();
            // Each release is guarded on its own, so one failing handler does not keep the rest
            // from being released before the table is cleared.
            for (IntentHandler intentHandler : handlers) {
                try {
                    intentHandler.release(this);
                } catch (Throwable e) {

                }
            }
            handlerInstances.clear();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        // A null intent, as delivered on a sticky restart, or one without an action returns the
        // superclass result instead of START_STICKY.
        if (intent == null || intent.getAction() == null) {
            return result;
        }

        final String action = intent.getAction();
        Logger2.debug("AlimeiService", "onStartCommnad, action: " + action);
        // The token watch action is handled here and never reaches the handler table; within this
        // class it is only sent by the alarm set in setCheckWatchAlarm.
        if ("_com.alibaba.alimei.accesstoken.watch.ACTION".equals(action)) {
            runCheckoutAccountAccessToken();
            return START_STICKY;
        }
        final IntentHandler handler = this.intentHandlers.get(action);
        Logger2.debug("AlimeiService", "onStartCommand, handler: " + handler + ", action: " + action);

        if (handler != null) {
            if (handler.isSync()) {
                handler.handle(getApplicationContext(), action, intent);
            } else {
                Runnable actionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Uses the captured intent and action on the service thread, so
                        // asynchronous handlers see the same intent the service received.
                        handler.handle(AlimeiService.this.getApplicationContext(), action, intent);
                    }
                };
                getServiceThread().post(actionRunnable);
            }
        } else {
            Logger2.error("AlimeiService", "no handle can handle action: " + action + ", mIntentHandler: " + this.intentHandlers);
        }

        return START_STICKY;
    }

    private ServiceThread getServiceThread() {
        // Asynchronous handler work and auto-try scans are posted to the thread ThreadManager
        // returns for this name.
        return ThreadManager.obtain("AlimeiService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; clients reach the service only through startService intents.
        return null;
    }

    private boolean hasTaskInExecuting(String taskCmdKey) {
        // A key counts as running if it is in either map; auto-try resubmission fills only
        // tasksByKey, so both maps must be checked.
        if (commandsByKey.containsKey(taskCmdKey)) {
            return true;
        }
        if (tasksByKey.containsKey(taskCmdKey)) {
            return true;
        }
        return false;
    }

    private void removeExecuteTaskByCommandKey(String taskCmdKey) {
        commandsByKey.remove(taskCmdKey);
        tasksByKey.remove(taskCmdKey);
    }

    private void removeExecuteTaskIfTracked(String taskCmdKey, AbsTask task) {
        synchronized (commandHandler) {
            // Identity comparison: if a task was cancelled and a new task was then accepted under
            // the same key, the old task's late callback must not remove the new one.
            if (tasksByKey.get(taskCmdKey) == task) {
                removeExecuteTaskByCommandKey(taskCmdKey);
            }
        }
    }

    private synchronized void initActionsHandler(Class<? extends IntentHandler> handlerClz, String... actions) {
        if (this.handlerInstances == null) {
            this.handlerInstances = new HashMap();
        }

        IntentHandler handler = this.handlerInstances.get(handlerClz);
        if (handler == null) {
            try {
                // setAccessible lets handler classes with non-public no-argument constructors be
                // created; a class without one fails here.
                Constructor<? extends IntentHandler> handlerConstructor = handlerClz.getDeclaredConstructor();
                handlerConstructor.setAccessible(true);
                handler = handlerConstructor.newInstance();
                this.handlerInstances.put(handlerClz, handler);
            } catch (Throwable e) {
                // On failure nothing is cached and none of the actions are mapped, so those
                // actions later reach the no-handler error log in onStartCommand.
                Logger2.error("AlimeiService init action " + actions[0] + " handler error--->>", e);
            }
        }

        if (handler != null) {
            for (String action : actions) {
                this.intentHandlers.put(action, handler);
            }
        }
    }

    /**
     * Static, so the hourly gate also holds across service instances in the same process; starting
     * at -1 makes the first check always pass.
     */
    private static long lastTokenCheckTime = -1;
    private PendingIntent alarmIntent = null;

    private synchronized void runCheckoutAccountAccessToken() {
        try {
            // Refresh the account tokens at most once per hour
            long now = System.currentTimeMillis();
            // Example: a check at time T stores T; a call at T plus 30 minutes gives a delta under
            // one hour and returns, while one at T plus 60 minutes runs.
            long delta = now - lastTokenCheckTime;
            if (delta >= DateUtils.HOUR_IN_MILLIS) {
                // The time is stored before the account API is checked, so a null API still uses
                // up this hour and no alarm is re-armed.
                lastTokenCheckTime = now;
            } else {
                return;
            }

            AccountApi accountApi = FrameworkFacade.getAccountApi();
            if (accountApi != null) {
                // The pending alarm is cleared before refreshing and is re-armed in both
                // onSuccess and onException.
                cancelCheckoutWatchAlarm();
                Logger2.error("AlimeiService", "----runCheckoutAccountAccessToken----");
                accountApi.refreshAllAccountToken(1200000L, new ResultCallback<ResultCallback.Singleton>() {

                    @Override
                    public void onSuccess(ResultCallback.Singleton result) {
                        Logger2.info("refreshAllAccountToken success-->");
                        // One hour, matching the gate above.
                        updateCheckoutWatchAlarm(DateUtils.HOUR_IN_MILLIS);
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        Logger2.error("refreshAllAccountToken error-->", exception);
                        updateCheckoutWatchAlarm(DateUtils.HOUR_IN_MILLIS);
                    }
                });
            }
        } catch (Throwable t) {
            Logger2.error("runCheckoutAccountAccessToken error-->", t);
        }
    }

    private void updateCheckoutWatchAlarm(long interval) {
        // Cancelling first makes sure at most one pending wake-up exists for the shared
        // PendingIntent.
        cancelCheckoutWatchAlarm();
        setCheckWatchAlarm(interval);
    }

    private void cancelCheckoutWatchAlarm() {
        // No-op until setCheckWatchAlarm has created the PendingIntent.
        if (this.alarmIntent != null) {
            AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(alarmIntent);
        }
    }

    private void setCheckWatchAlarm(long intervalMills) {
        // Wall-clock deadline paired with RTC_WAKEUP, so the alarm can wake the device; set is
        // one-shot, which is why each refresh callback arms it again.
        long when = System.currentTimeMillis() + intervalMills;
        if (this.alarmIntent == null) {
            Intent intent = new Intent(this, getClass());
            intent.setAction("_com.alibaba.alimei.accesstoken.watch.ACTION");
            // Created once and reused; request code 0 with FLAG_UPDATE_CURRENT means later calls
            // match the same intent and alarm.
            this.alarmIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (this.alarmIntent != null) {
            try {
                AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmMgr.set(AlarmManager.RTC_WAKEUP, when, this.alarmIntent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reacts to connectivity broadcasts by resubmitting stored auto-try tasks once the network is
     * usable.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Without network info the broadcast is ignored; any state other than
                    // CONNECTED does nothing.
                    NetworkInfo networkInfo = (NetworkInfo) bundle.get(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (networkInfo == null) {
                        return;
                    }
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        try {
                            startExecuteAutoTryTask();
                        } catch (Throwable t) {
                            Logger2.error("startExecuteAutoTryTask error-->", t);
                        }
                    }
                } else {
                    try {
                        // A broadcast carrying no extras is treated as a possible reconnect;
                        // startExecuteAutoTryTask still checks connectivity itself.
                        startExecuteAutoTryTask();
                    } catch (Throwable t) {
                        Logger2.error("startExecuteAutoTryTask error-->", t);
                    }
                }
            }
        }
    };

    private synchronized void startExecuteAutoTryTask() {
        // Skips the scan when offline; the network receiver tries again when a connection appears.
        if (!NetworkUtils2.isNetworkConnected(getApplicationContext())) {
            Logger2.debug("startExecuteAutoTryTask NO NetworkConnected");
            return;
        }
        // Only the current user account's stored tasks are resubmitted.
        UserAccountModel accountModel = FrameworkFacade.getAccountApi().getCurrentUserAccount();
        startExecuteAutoTryTaskForAccount(accountModel);
    }

    private void startExecuteAutoTryTaskForAccount(UserAccountModel accountModel) {
        if (accountModel == null) {
            Logger2.error("can not start executeAutoTryTask for accountModel is null");
            return;
        }

        final long accountId = accountModel.getId();
        startExecuteAutoTryTaskForAccountId(accountId);
        Logger2.debug("startExecuteAutoTryTask accountId " + accountId + ", accountName: " + accountModel.accountName);
    }

    private void startExecuteAutoTryTaskForAccountId(final long accountId) {
        // The database scan and submission run on the service thread rather than the caller's
        // thread.
        getServiceThread().post(new Runnable() {
            @Override
            public void run() {
                if (AutoTryTaskDatasource.hasShouldAutoTryTask(accountId)) {
                    Map<String, AutoTryTask> commands = AutoTryTaskDatasource.queryAllShouldTryTask(accountId);
                    if (commands != null && commands.size() > 0) {
                        boolean isWifiConnected = NetworkUtils2.isWifiConnected(getApplicationContext());
                        for (Map.Entry<String, AutoTryTask> entry : commands.entrySet()) {
                            String commandKey = entry.getKey();
                            AutoTryTask task = entry.getValue();
                            // On a non-Wi-Fi connection only tasks whose policy is
                            // AutoTryNetwork.All are resubmitted; on Wi-Fi every stored task is
                            // eligible.
                            if (!isWifiConnected
                                    && ((task.getAutoTryNetwork() != AutoTryTaskPolicy.AutoTryNetwork.All))) {
                                continue;
                            }

                            // Keys already running, whether from a command or an earlier scan, are
                            // skipped so repeated connectivity broadcasts do not submit
                            // duplicates.
                            if (hasTaskInExecuting(commandKey)) {
                                continue;
                            }
                            // Tracked under the stored key so the listener's callbacks can end
                            // tracking and record the outcome.
                            tasksByKey.put(commandKey, task);
                            TaskExecutor.getInstance().submit(task, new CommandTaskListener(commandKey));
                        }
                    }
                }
            }
        });
    }
}

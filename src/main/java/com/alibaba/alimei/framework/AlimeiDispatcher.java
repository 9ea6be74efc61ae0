/*
 * Routes action-tagged messages to IntentHandler objects on a dedicated HandlerThread, and runs
 * task commands through TaskExecutor, tracking each by a business key so duplicates are dropped
 * and cancels can find the running task. Senders put an "action" string and extras in a Message
 * bundle. ServiceHandler passes it to handleDispatchMsg, which copies the bundle into an Intent
 * and looks up the handler by action. executingCommands and executingTasks are shared by the
 * command handler, the task listeners and the auto-try scan under the commandReceiver lock. Stored
 * auto-try tasks for the default account are resubmitted at start-up and when connectivity reports
 * connected.
 */
package com.alibaba.alimei.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.alimei.framework.db.AutoTryTaskDatasource;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.network.NetworkSniffing;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.framework.task.TaskExecutor;
import com.alibaba.alimei.framework.task.TaskListener;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import app.account.api.FrameworkFacade;
import app.account.api.IntentHandler;

import app.log3.AlimeilLogger;
import app.log3.CMailLogger;
import app.log3.NetworkUtils2;
import app.log3.StringConcat;

import app.task.TaskRunner;
import app.task.TaskRunnerFactory;

import util.TargetSdkUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AlimeiDispatcher {

    /**
     * Volatile so the double-checked read in getInstance sees a fully assigned reference.
     */
    static volatile AlimeiDispatcher instance;

    /**
     * One object per handler class, built reflectively by initActionsHandler, so a class
     * registered for several actions shares a single instance.
     */
    private HashMap<Class<? extends IntentHandler>, IntentHandler> handlersByClass;
    /**
     * Maps each action to the handler that receives it; registering the same action again replaces
     * the earlier entry.
     */
    private HashMap<String, IntentHandler> handlersByAction = null;

    /**
     * Created in init on the AlimeiDispatcher thread's looper; the static send methods obtain
     * their messages targeted at it.
     */
    private volatile ServiceHandler serviceHandler;
    private volatile Looper serviceLooper;

    /**
     * Keyed by the command's genBizUUID result; an entry lives from submission until a listener
     * callback or a cancel removes it. Guarded by the commandReceiver monitor.
     */
    private HashMap<String, AbstractTaskCommand> executingCommands = new HashMap<String, AbstractTaskCommand>();
    /**
     * Same key as executingCommands, but auto-try tasks are put only here, which is why
     * hasTaskInExecuting checks both maps.
     */
    private HashMap<String, AbsTask> executingTasks = new HashMap<String, AbsTask>();

    /**
     * Static so registrations made before or after an instance exists are kept and replayed by
     * init; one entry per handler class with all its actions.
     */
    private static HashMap<Class<? extends IntentHandler>, HandlerRegistration> pendingRegistrations = new HashMap<Class<? extends IntentHandler>, HandlerRegistration>();

    /**
     * Collects the actions for one handler class without duplicates, e.g. registering A, then A
     * again, then B leaves [A, B].
     */
    public static class HandlerRegistration {
        Class<? extends IntentHandler> handlerClass;
        ArrayList<String> actions;

        public HandlerRegistration(Class<? extends IntentHandler> handlerClass, String action) {
            this.handlerClass = handlerClass;
            actions = new ArrayList<String>(1);
            actions.add(action);
        }

        public void addAction(String action) {
            if (actions.contains(action)) {
                return;
            }
            actions.add(action);
        }
    }

    /**
     * Built-in handler for the execute and cancel actions. Because isEnabled returns false,
     * handleDispatchMsg runs it on a TaskRunner instead of the looper thread. Its synchronized
     * handleIntent locks this object, the same monitor the removal helpers and the auto-try scan
     * use.
     */
    private IntentHandler commandReceiver = new IntentHandler() {

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public synchronized void handleIntent(Context context, String action, Intent intent) {
            // Any action other than execute or cancel only logs an error.
            if ("com.alibaba.alimei.ACTION_EXECUTE_TASK_COMMAND".equals(action)) {
                Parcelable parcelable = intent.getParcelableExtra("key_taskcmmd");
                if (parcelable != null && parcelable instanceof AbstractTaskCommand) {
                    final AbstractTaskCommand taskCommand = (AbstractTaskCommand) parcelable;
                    // Identity is the business key: a second command whose genBizUUID equals a
                    // tracked key is dropped until the first finishes or is cancelled.
                    final String commandKey = taskCommand.genBizUUID(FrameworkFacade.getContext());
                    //去掉重复的Command
                    if (hasTaskInExecuting(commandKey)) {
                        if (AlimeilLogger.isEnabled()) {
                            CMailLogger.logInfo("command key " + commandKey + " is executing, ignore the same handle command");
                        }
                        return;
                    }

                    if (AlimeilLogger.isEnabled()) {
                        CMailLogger.logInfo("handle command with " + commandKey);
                    }
                    //如果有需要，包装command任务任务
                    final AbsTask absTask = taskCommand.buildCommandTask(FrameworkFacade.getContext());

                    // Tracked before submit so a duplicate or cancel arriving while the task runs
                    // finds it.
                    executingCommands.put(commandKey, taskCommand);
                    executingTasks.put(commandKey, absTask);

                    // The listener carries the key so the completion callbacks can untrack it.
                    TaskExecutor.getInstance().submit(absTask, new CommandTaskListener(commandKey));
                } else {
                    CMailLogger.logError("handle intent failed for parcelable is not abstractTaskCommand");
                }
            } else if ("com.alibaba.alimei.ACTION_CANCEL_TASK_COMMAND".equals(action)) {
                // Must equal the genBizUUID stored when the command was executed.
                String commandBizUUID = intent.getStringExtra("key_taskcmmd_uuid");

                if (TextUtils.isEmpty(commandBizUUID)) {
                    CMailLogger.logError("commandBizUUID is null, can not cancel task");
                    return;
                }

                AbsTask absTask = executingTasks.get(commandBizUUID);

                if (absTask != null) {
                    // Untracked before cancelTask, so the later onTaskCancel finds no matching
                    // entry and leaves the maps alone.
                    removeExecuteTaskByCommandKey(commandBizUUID);
                    TaskExecutor.getInstance().cancelTask(absTask, true);
                    if (AlimeilLogger.isEnabled()) {
                        CMailLogger.logInfo("Handle cancel task with bizUUID-->" + commandBizUUID + ", taskClassName: "
                                + absTask.getClass().getName());
                    }
                } else if (AlimeilLogger.isEnabled()) {
                    CMailLogger.logVerbose("Command task is not exist with command bizUUID-->>" + commandBizUUID);
                }
            } else {
                CMailLogger.logError(StringConcat.concat("can not handle action: ", action));
            }
        }
    };

    /**
     * Every message on the service looper goes to handleDispatchMsg; no what codes are used, since
     * the action lives in the data bundle.
     */
    public final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            handleDispatchMsg(msg);
        }
    }

    public AlimeiDispatcher() {
        init();
    }

    /**
     * One listener per submission; its callbacks only untrack the key and report the outcome of
     * AutoTryTask instances.
     */
    public class CommandTaskListener implements TaskListener {
        public final String commandKey;

        public CommandTaskListener(String commandKey) {
            this.commandKey = commandKey;
        }

        @Override
        public void onTaskStart(AbsTask task) {
        }

        @Override
        public void onTaskProgress(AbsTask task, int progress) {

        }

        @Override
        public void onTaskSuccess(AbsTask task) {
            // Removes only if the map still holds this exact task, so a late callback from an
            // older task does not untrack a newer one that reused the key.
            removeExecuteTaskIfTracked(commandKey, task);
            if (task instanceof AutoTryTask) {
                handleAutoTryTask(2, commandKey, (AutoTryTask) task);
            }
        }

        @Override
        public void onTaskError(final AbsTask task) {
            removeExecuteTaskIfTracked(commandKey, task);
            if (task instanceof AutoTryTask) {
                handleAutoTryTask(3, commandKey, (AutoTryTask) task);
            }
        }

        @Override
        public void onTaskCancel(AbsTask task) {
            removeExecuteTaskIfTracked(commandKey, task);
            if (task instanceof AutoTryTask) {
                handleAutoTryTask(4, commandKey, (AutoTryTask) task);
            }
        }
    }

    /**
     * Maps listener outcome codes to the datasource flag: 2 from onTaskSuccess passes true, 3 from
     * onTaskError and 4 from onTaskCancel pass false, and any other code does nothing.
     */
    private void handleAutoTryTask(final int taskStatus, final String commandKey, final AutoTryTask autoTryTask) {
        switch (taskStatus) {
            case 2:
                AutoTryTaskDatasource.handleAutoTryTaskStatus(true, commandKey, autoTryTask);
                break;
            case 3:
            case 4:
                AutoTryTaskDatasource.handleAutoTryTaskStatus(false, commandKey, autoTryTask);
                break;
        }

    }

    /**
     * Locks the dispatcher, the same lock handleDispatchMsg takes for its lookup. The handler
     * class needs a no-argument constructor of any visibility. If construction throws, the error
     * is logged with the first action, no action is mapped, and the next registration of that
     * class tries again.
     */
    private synchronized void initActionsHandler(Class<? extends IntentHandler> callback, String... actions) {
        if (handlersByClass == null) {
            handlersByClass = new HashMap<Class<? extends IntentHandler>, IntentHandler>();
        }

        IntentHandler intentHandler = handlersByClass.get(callback);
        if (intentHandler == null) {
            try {
                Constructor<? extends IntentHandler> constructor = callback.getDeclaredConstructor();
                constructor.setAccessible(true);
                intentHandler = constructor.newInstance();
                handlersByClass.put(callback, intentHandler);
            } catch (Throwable e) {
                CMailLogger.logErrorThrowable("AlimeiDispatcher init action " + actions[0] + " handler error--->>", e);
            }
        }

        if (intentHandler != null) {
            for (String action : actions) {
                handlersByAction.put(action, intentHandler);
            }
        }
    }

    /**
     * Records the pair in the static pending map, then maps it on the live instance, creating the
     * dispatcher if none exists. A null class or empty action is ignored without logging.
     */
    public static void registerServiceIntentHandler(String action, Class<? extends IntentHandler> callback) {
        if (callback != null && !TextUtils.isEmpty(action)) {
            HandlerRegistration registration = pendingRegistrations.get(callback);
            if (registration == null) {
                registration = new HandlerRegistration(callback, action);
                pendingRegistrations.put(callback, registration);
            } else {
                registration.addAction(action);
            }
            AlimeiDispatcher.getInstance().initActionsHandler(callback, action);
        }
    }

    /**
     * Double-checked creation; the constructor runs init, which starts the thread, registers the
     * network receiver and starts the auto-try scan.
     */
    public static AlimeiDispatcher getInstance() {
        if (instance == null) {
            synchronized (AlimeiDispatcher.class) {
                if (instance == null) {
                    instance = new AlimeiDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Only posts a cancel action with the key to the service looper; the lookup and cancel happen
     * later in commandReceiver.
     */
    public static void cancelCommandByBizUUID(Context context, String commandBizUUID) {
        if (context == null) {
            if (AlimeilLogger.isEnabled()) {
                CMailLogger.logError("AlimeiDispatcher cannot cancel a command by a null context");
            }
            return;
        }

        if (TextUtils.isEmpty(commandBizUUID)) {
            CMailLogger.logError("AlimeiDispatcher cannot cancel a command by an empty command bizUUID");
            return;
        }

        try {
            // Message.obtain with the handler sets it as the target; any failure here is logged
            // and swallowed.
            Message msg = Message.obtain(getInstance().serviceHandler);
            msg.getData().putString("key_taskcmmd_uuid", commandBizUUID);
            msg.getData().putString("action", "com.alibaba.alimei.ACTION_CANCEL_TASK_COMMAND");
            getInstance().serviceHandler.sendMessage(msg);
        } catch (Throwable e) {
            CMailLogger.logErrorThrowable(StringConcat.concat("AlimeiDispatcher cancelCommandByBizUUID: ", commandBizUUID, " fail"), e);
        }
    }

    /**
     * 事件驱动入口，重复的命令会被忽略
     *
     * @param taskCommand 任务命令
     */
    public static void sendTaskCommand(Context context, AbstractTaskCommand taskCommand) {
        if (context == null) {
            CMailLogger.logError("AlimeiDispatcher cannot send task command by a null context");
            return;
        }

        try {
            // The command travels as a Parcelable in the bundle and is read back from the Intent
            // extras by commandReceiver; a null command gets there and is logged as an error.
            Message msg = Message.obtain(getInstance().serviceHandler);
            msg.getData().putParcelable("key_taskcmmd", taskCommand);
            msg.getData().putString("action", "com.alibaba.alimei.ACTION_EXECUTE_TASK_COMMAND");
            getInstance().serviceHandler.sendMessage(msg);
        } catch (Throwable e) {
            e.printStackTrace();
            CMailLogger.logErrorThrowable("AlimeiDispatcher sendTaskCommand fail", e);
        }
    }

    /**
     * Posts a caller-built message; it needs an "action" string in its data or handleDispatchMsg
     * drops it.
     */
    public void dispatchMsg(Message msg) {
        if (serviceHandler != null) {
            serviceHandler.sendMessage(msg);
        } else {
            CMailLogger.logError("AlimeiDispatcher dispatchMsg fail for mServiceHandler is null");
        }
    }

    /**
     * Runs on the service looper. The bundle is copied into a fresh Intent so handlers read extras
     * as from any intent. Handlers whose isEnabled is true run inline on the looper; the rest are
     * handed to a TaskRunner, so slow work does not hold up the queue.
     */
    private void handleDispatchMsg(Message msg) {
        if (msg == null) {
            CMailLogger.logMailDebugPair("AlimeiDispatcher", "AlimeiDispatcher handleDispatchMsg fail for msg is null");
            return;
        }
        final String action = msg.getData().getString("action");
        if (TextUtils.isEmpty(action)) {
            CMailLogger.logMailDebugPair("AlimeiDispatcher", "AlimeiDispatcher handleDispatchMsg fail for action is null");
            return;
        }
        final Intent intent = new Intent();
        intent.putExtras(msg.getData());
        // 使用action查找注册的Handler，为null，报错打印
        final IntentHandler handler;
        synchronized (this) {
            // The dispatcher lock keeps this read from overlapping a write in initActionsHandler.
            handler = handlersByAction.get(action);
        }
        if (handler != null) {
            if (handler.isEnabled()) {
                handler.handleIntent(FrameworkFacade.getContext(), action, intent);
            } else {
                Runnable r = new Runnable() {
                    public void run() {
                        handler.handleIntent(FrameworkFacade.getContext(), action, intent);
                    }
                };
                getServiceThread().execute(r);
            }
        } else {
            CMailLogger.logError(StringUtils.getAppendString("AlimeiDispatcher onStartCommand ServiceIntentHandler is null, action: ", action));
        }
    }


    /**
     * Callers hold the commandReceiver lock; true if either map has the key.
     */
    private boolean hasTaskInExecuting(String commandKey) {
        if (executingCommands.containsKey(commandKey)) {
            return true;
        } else if (executingTasks.containsKey(commandKey)) {
            return true;
        }
        return false;
    }

    /**
     * The monitor is reentrant, so calls from handleIntent or removeExecuteTaskIfTracked, which
     * already hold it, do not block.
     */
    private void removeExecuteTaskByCommandKey(String commandBizUUID) {
        synchronized (commandReceiver) {
            executingCommands.remove(commandBizUUID);
            executingTasks.remove(commandBizUUID);
        }
    }

    private void removeExecuteTaskIfTracked(String commandBizUUID, AbsTask task) {
        synchronized (commandReceiver) {
            if (executingTasks.get(commandBizUUID) == task) {
                removeExecuteTaskByCommandKey(commandBizUUID);
            }
        }
    }

    /**
     * Requires a connection at call time, then does the database work on a TaskRunner. For the
     * default account it loads stored auto-try tasks, skips those that need Wi-Fi while Wi-Fi is
     * off, skips keys already tracked, tracks the rest in executingTasks only, and submits each
     * with a listener that reports the outcome to the datasource.
     */
    private synchronized void startExecuteAutoTryTask() {
        if (!NetworkUtils2.isNetworkConnected(FrameworkFacade.getContext())) {
            if (AlimeilLogger.isEnabled()) {
                CMailLogger.logError("startExecuteAutoTryTask NO NetworkConnected");
            }
            return;
        }

        getServiceThread().execute(new Runnable() {
            @Override
            public void run() {
                UserAccountModel accountModel = FrameworkFacade.getAccountApi().getDefaultUserAccount();

                if (accountModel == null) {
                    if (AlimeilLogger.isEnabled()) {
                        CMailLogger.logError("startExecuteAutoTryTask no default user");
                    }
                    return;
                }

                long accountId = accountModel.getId();

                if (AlimeilLogger.isEnabled()) {
                    CMailLogger.logError("startExecuteAutoTryTask accountId " + accountId);
                }

                if (AutoTryTaskDatasource.hasShouldAutoTryTask(accountId)) {
                    Map<String, AutoTryTask> autoTaskMap = AutoTryTaskDatasource.queryAllShouldTryTask(accountId);
                    if (autoTaskMap != null && autoTaskMap.size() > 0) {
                        //去掉重复的任务
                        boolean isWifiConnected = NetworkUtils2.isWifiConnected(FrameworkFacade.getContext().getApplicationContext());
                        Iterator<Map.Entry<String, AutoTryTask>> iterator = autoTaskMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, AutoTryTask> taskEntry = iterator.next();
                            String commandKey = taskEntry.getKey();
                            AutoTryTask autoTryTask = taskEntry.getValue();

                            // Example: on mobile data only, a task whose policy is anything but
                            // All waits for a later connected broadcast.
                            if (!isWifiConnected && autoTryTask.getAutoTryNetwork() != AutoTryTaskPolicy.AutoTryNetwork.All) {
                                continue;
                            }

                            // Check and put under one lock so a command for the same key cannot
                            // slip in between.
                            synchronized (commandReceiver) {
                                if (hasTaskInExecuting(commandKey)) {
                                    continue;
                                }

                                executingTasks.put(commandKey, autoTryTask);
                            }

                            TaskExecutor.getInstance().submit(autoTryTask, new CommandTaskListener(commandKey));
                        }
                    }
                } else {
                    CMailLogger.logError("AlimeiDispatcher has no auto try task");
                }
            }
        });
    }

    /**
     * Assigned once the maps and serviceHandler exist, so any getInstance call made while the
     * registrations are replayed returns this object instead of building a second dispatcher.
     */
    public void init() {
        if (handlersByClass == null) {
            handlersByClass = new HashMap<Class<? extends IntentHandler>, IntentHandler>();
        }

        if (handlersByAction == null) {
            handlersByAction = new HashMap<String, IntentHandler>();
            handlersByAction.put("com.alibaba.alimei.ACTION_EXECUTE_TASK_COMMAND", commandReceiver);
            handlersByAction.put("com.alibaba.alimei.ACTION_CANCEL_TASK_COMMAND", commandReceiver);
        }

        HandlerThread hThread = new HandlerThread("AlimeiDispatcher");
        // getLooper blocks until the thread has created its looper, so serviceHandler is never
        // built on a null looper.
        hThread.start();
        this.serviceLooper = hThread.getLooper();

        this.serviceHandler = new ServiceHandler(this.serviceLooper);
        instance = this;

        CMailLogger.logInfo("AlimeiDispatcher init...");

        // Replays every pending registration, including ones made before this instance existed,
        // into this instance's maps.
        for (Map.Entry<Class<? extends IntentHandler>, HandlerRegistration> entry : pendingRegistrations.entrySet()) {
            HandlerRegistration registration = entry.getValue();
            String[] actions = new String[registration.actions.size()];
            actions = registration.actions.toArray(actions);
            initActionsHandler(registration.handlerClass, actions);
        }

        NetworkSniffing.detectIpV6Available();

        try {
            // Failures here are logged so the connectivity receiver below is still registered.
            startExecuteAutoTryTask();
        } catch (Throwable e) {
            CMailLogger.logErrorThrowable("startExecuteAutoTryTask error-->", e);
        }

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // 注册网络变化的广播接收者
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On Android 13 or later with a target of 13 or higher, the three-argument call
                // declares the receiver exported; otherwise the older two-argument form is used.
                if (TargetSdkUtils.getTargetSdkVersion(FrameworkFacade.getContext()) >= Build.VERSION_CODES.TIRAMISU) {
                    FrameworkFacade.getContext().registerReceiver(this.networkReceiver, filter, Context.RECEIVER_EXPORTED);
                }else{
                    FrameworkFacade.getContext().registerReceiver(this.networkReceiver, filter);
                }
            } else {
                FrameworkFacade.getContext().registerReceiver(this.networkReceiver, filter);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            CMailLogger.logErrorThrowable("AlimeiDispatcher register connection receiver error-->", throwable);
        }
    }

    /**
     * Asks the factory for a NORMAL priority runner on each call.
     */
    private TaskRunner getServiceThread() {
        return TaskRunnerFactory.createWithPriority(ThreadPriority.NORMAL);
    }


    /**
     * Listens for CONNECTIVITY_ACTION. With extras, it re-runs IPv6 detection and the auto-try
     * scan only when the networkInfo extra reports CONNECTED, and a missing networkInfo ends it.
     * With no extras it does both without checking state.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) return;

            BaseBundle bundle = intent.getExtras();
            if (bundle != null) {
                NetworkInfo info = (NetworkInfo) bundle.get("networkInfo");

                if (info == null) {
                    return;
                }

                NetworkInfo.State state = info.getState();
                CMailLogger.logInfoTagged("AlimeiDispatcher", "Network connection changed, state: " + state);

                // Disconnected and transitional states are only logged.
                if (state == NetworkInfo.State.CONNECTED) {
                    NetworkSniffing.detectIpV6Available();
                    try {
                        startExecuteAutoTryTask();
                    } catch (Throwable e) {
                        CMailLogger.logErrorThrowable("startExecuteAutoTryTask error-->", e);
                    }
                }
            } else {
                CMailLogger.logInfoTagged("AlimeiDispatcher", "Network connection changed, no extras");

                NetworkSniffing.detectIpV6Available();
                try {
                    startExecuteAutoTryTask();
                } catch (Throwable e) {
                    CMailLogger.logErrorThrowable("startExecuteAutoTryTask error-->", e);
                }
            }
        }
    };
}

/*
 * Keeps a long-lived push subscription running as an Android service. It builds a form-encoded
 * POST carrying the access token, the subscription type and a JSON list of folders per account,
 * then runs it on a dedicated thread through a SubscribeRunnable. Every runnable reports back to
 * one shared observer, which updates the retry counters and moves an exact wake-up alarm. That
 * alarm re-delivers a watch action to onStartCommand, so timeouts, errors and closed streams
 * become delayed resubscribes, while invalid tokens and knock-outs cancel the alarm instead. A
 * connectivity receiver stops the subscription when the network drops and restarts it when the
 * network returns. Subclasses supply the token, the folders, the HTTP client, the data handler and
 * the foreground notification.
 */
package com.alibaba.alimei.push;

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
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alibaba.alimei.push.exception.AlimeiPushException;
import com.alibaba.alimei.push.exception.ExceptionType;
import com.alibaba.alimei.push.handler.PushDataHandler;
import com.alibaba.alimei.push.subscribe.SubscribeFolder;
import com.alibaba.alimei.push.subscribe.SubscribeHolder;
import com.alibaba.alimei.push.subscribe.SubscribeObserver;
import com.alibaba.alimei.push.subscribe.internal.SubscribeRunnable;
import com.alibaba.alimei.push.support.ALMPushRequestData;
import com.alibaba.alimei.push.support.Logger;
import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils;
import com.alibaba.doraemon.utils.CommonUtils;
import com.alibaba.doraemon.utils.PendingIntentUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import app.util4.AlarmUtils;
import app.util4.ThrowableUtils;
import app.util4.NetworkUtils2;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import app.task.TaskRunnerFactory;

/**
 * Subscription based push service.
 * 1. When the network becomes unavailable, the current subscription is shut down.
 * 2. A call to {@link #notifyUnsubscribe()} also ends the current subscription.
 */
public abstract class ALMPushService extends Service {

    private static final String TAG = "ALMPushService";

    /**
     * Action set on the alarm's service intent. onStartCommand treats it as a watchdog tick and
     * forces a resubscribe whatever state the holder reports.
     */
    private static final String ACTION_PUSH_WATCH_ACTION = "com.alibaba.alimei.push.watch.ACTION";

    /**
     * Milliseconds per second, so the intervals below are all in milliseconds.
     */
    private static final int SECONDS = 1000;

    /**
     * Normal watchdog delay of 280 000 ms. It is set on each new subscription, established
     * connection and received message, and if nothing moves the alarm before it fires, the service
     * resubscribes.
     */
    private static final long DEFAULT_CHECK_INTERVAL = 280 * SECONDS;

    /**
     * Short retry delay of 10 000 ms. It is used after a first service error, after other
     * exceptions while online, and after repeated timeouts while online.
     */
    private static final long EXCEPTION_DEFAULT_CHECK_INTERVAL = 10 * SECONDS;

    /**
     * Back-off delay of 300 000 ms, used while offline, after repeated service errors and for the
     * first timeouts.
     */
    private static final int DEFAULT_PUNISHMENT_CHECK_INTERVAL = 60 * 5 * SECONDS;

    /**
     * Quick restart delay of 5 000 ms, used when the server closes the stream or a read fails
     * while the network is up.
     */
    private static final long DEFAULT_RESTART_SERVICE_INTERVAL = 5 * SECONDS;

    /**
     * 1 200 000 ms, passed to newPushHttpClient as the connection timeout.
     */
    private static final int PING_CONNECTION_TIMEOUT = 20 * 60 * 1000;

    /**
     * 1 200 000 ms, passed to newPushHttpClient as the socket timeout.
     */
    private static final int PING_COMMAND_TIMEOUT = 20 * 60 * 1000;

    private static final int DEFAULT_MAX_CONNECTIONS = 10;

    /**
     * Default host. It is replaced whenever getPushHostUrl returns a non-empty value.
     */
    public static final String UrlOfPush = "https://push.example";

    private static final String PushMethodName = "/subscribe/v1";

    private static final String PARAM_PING_TYPE = "type";

    private static final String PARAM_PING_TYPE_ACCESS_TOKEN = "accessToken";

    private static final String PARAM_PING_DATA_TYPE = "dataType";

    private static final String PARAM_PING_SYNCFOLDERS = "syncFolders";

    /**
     * accessToken used for ping requests
     */
    private String mAccessToken = null;

    /**
     * The ping request thread
     */
    private Thread mThread = null;

    /**
     * Runnable of the latest subscription. executeSubscribe stops the old one before replacing it,
     * and the connectivity receiver reads it to decide whether a restart is needed.
     */
    private SubscribeRunnable mCurrentRunnable;

    /**
     * Created lazily by getPushHttpClient and reused by every later subscription.
     */
    private HttpClient mHttpClient;

    /**
     * Holder stored by startPushService, which runs on task-runner threads, and read by
     * isNeedReconnectPushService from onStartCommand.
     */
    private volatile SubscribeHolder mSubscribeHolder;

    /**
     * Holder returned by executeSubscribe, so after startPushService it is the same object as
     * mSubscribeHolder. executeUnsubscribe sets it to null.
     */
    private SubscribeHolder mCurrentHolder = null;

    /**
     * Built once in setPushWatchAlarm and kept, so that cancelPushWatchAlarm cancels the same
     * PendingIntent that was scheduled.
     */
    private PendingIntent mWatchPendingIntent = null;

    private HashMap<String, SubscribeFolder> mCurrentFolders;

    /**
     * Consecutive invalid-token callbacks. A timeout, an established connection or a knock-out
     * resets it to zero.
     */
    private int mCurrentRefreshAccessTokenCount = 0;

    /**
     * Timeouts counted while the network was up. An established connection, a knock-out or an
     * invalid token resets it.
     */
    private int mCurrentRestartByConnectionTimeout = 0;

    /**
     * Exceptions counted by onException. A timeout, an established connection, a knock-out or an
     * invalid token resets it.
     */
    private int mCurrentConnectionErrorCount = 0;

    /**
     * Folders to subscribe to, keyed by account. The map is serialized into the syncFolders form
     * field.
     */
    protected abstract Map<String, List<SubscribeFolder>> getSubscribeFolders();

    protected abstract void startForeground();

    protected abstract void stopForeground();

    /**
     * A null or empty result makes startPushService return without subscribing, and it also stops
     * onDestroy from scheduling a restart.
     */
    protected abstract String getAccessToken();

    /**
     * Called from onTokenInvalid with the failing token while the retry limit is not exceeded.
     * mAccessToken is cleared right after.
     */
    protected abstract void refreshAccessTokenWhenInvalid(String oldAccessToken);

    /**
     * May return null, in which case arriving messages are dropped.
     */
    protected abstract PushDataHandler getPushDataHandler();

    protected abstract void writeFileLog(String tag, String content, Throwable error);

    protected abstract String getAccountName();

    protected abstract void writeUTLog(String tag, String content);

    protected abstract int getNotificationId();


    /**
     * Subscription type control, such as full or incremental, the default is incremental, for server troubleshooting
     */
    protected SubscribeType getSubscribeType() {
        return SubscribeType.Increment;
    }

    /**
     * Returns true only when the active network reports connected and NetworkUtils2 also finds the
     * internet reachable. Any exception counts as offline.
     */
    private final boolean isNetworkConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            boolean isNetworkConnected = info != null ? info.isConnected() : false;
            if (isNetworkConnected && NetworkUtils2.isInternetReachable()) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable t) {
            Logger.e(TAG, t);
            return false;
        }
    }

    /**
     * Resubscribes on a background task using fresh folders and a fresh token. The false flag is
     * only logged by startPushService.
     */
    protected final void notifyPushContextChanged() {
        Logger.i("start push service by context changed!");
        startMailPushServiceAsync(false);
    }

    /**
     * Stops the current subscription but leaves the watchdog alarm as it is, so a pending alarm
     * can still bring it back.
     */
    protected final void notifyUnsubscribe() {
        executeUnsubscribe();
    }

    /**
     * Encapsulate request commands
     * 
     * @return org.apache.http.client.methods.HttpPost
     */
    private HttpPost buildPushPost(String accessToken, SubscribeType subscribeType, Map<String, List<SubscribeFolder>> accountsFolderModelsList) throws UnsupportedEncodingException {
        // A null type falls back to incremental.
        if (subscribeType == null) {
            subscribeType = SubscribeType.Increment;
        }

        StringBuilder pushUrl = new StringBuilder();
        // Subclasses may point to another host. An empty result keeps the default.
        String customUrl = getPushHostUrl(UrlOfPush);
        if (TextUtils.isEmpty(customUrl)) {
            pushUrl.append(UrlOfPush);
        } else {
            pushUrl.append(customUrl);
        }

        // The method path is appended straight after the host string, with no separator handling.
        pushUrl.append(PushMethodName);

        HttpPost httpPost = new HttpPost(pushUrl.toString());

        Gson gson = new Gson();

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair(PARAM_PING_TYPE_ACCESS_TOKEN, accessToken));
        nvps.add(new BasicNameValuePair(PARAM_PING_TYPE, subscribeType.subscribeType));
        nvps.add(new BasicNameValuePair(PARAM_PING_DATA_TYPE, "multi_user_increment"));
        // The account-to-folder map is wrapped by ALMPushRequestData and serialized to JSON with
        // Gson as a single form field.
        nvps.add(new BasicNameValuePair(PARAM_PING_SYNCFOLDERS, gson.toJson(ALMPushRequestData.newInstance(accountsFolderModelsList))));

        // Encoded as UTF-8. An UnsupportedEncodingException propagates to startPushService, which
        // then stops the service.
        httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

        Logger.v("push url: " + pushUrl.toString());
        Logger.v("push subcribe folders: " + gson.toJson(ALMPushRequestData.newInstance(accountsFolderModelsList)));

        return httpPost;
    }

    /**
     * Stops the current subscription, starts a new one on its own thread and returns a holder for it.
     * 
     * @param httpPost
     */
    private SubscribeHolder executeSubscribe(final HttpClient pushHttpClient, final HttpPost httpPost, final Map<String, List<SubscribeFolder>> accountsFolderModelsList) {
        Logger.i("executeSubscribe---->>");

        // The previous runnable is asked to stop before the field is pointed at the new one.
        if (mCurrentRunnable != null) {
            mCurrentRunnable.stopSubscribe();
        }

        // Every runnable gets the same observer, so callbacks from any subscription update the one
        // alarm and the shared counters.
        mCurrentRunnable = new SubscribeRunnable(pushHttpClient, httpPost, accountsFolderModelsList, mCurrentObserver);
        mThread = new Thread(mCurrentRunnable, "AlimeiPush");

        // The holder captures the runnable current at creation. A later executeSubscribe therefore
        // never changes which runnable this holder controls.
        mCurrentHolder = new SubscribeHolder() {

            private volatile SubscribeRunnable holder = mCurrentRunnable;

            @Override
            public boolean isAvailable() {
                if (holder == null) {
                    return false;
                }

                return holder.isAvailable();
            }

            @Override
            public boolean isSubscribing() {
                if (holder == null) {
                    return false;
                }

                return holder.isSubscribing();
            }

            @Override
            public void unsubscribe() {
                try {
                    if (holder != null) {
                        holder.stopSubscribe();
                    }

                    // Once holder is null, isAvailable and isSubscribing return false from then
                    // on, which is what makes isNeedReconnectPushService report true.
                    holder = null;
                } catch (Throwable t) {

                }
            }

            @Override
            public Map<String, List<SubscribeFolder>> getSubscribeFolders() {
                return accountsFolderModelsList;
            }

        };

        // The alarm is armed before the thread starts, so a subscription that never calls back is
        // still retried after 280 s.
        final long checkInterval = DEFAULT_CHECK_INTERVAL;
        updatePushWatchAlarm(checkInterval);

        mThread.start();

        return mCurrentHolder;
    }

    /**
     * Receives, in order, the connection timeout, the socket timeout, the keep-alive duration and
     * the maximum connection count passed by getPushHttpClient.
     */
    protected abstract HttpClient newPushHttpClient(int connectionTimeOut, int soTimeOut, int keepAliveDuration, int maxConnCount);

    protected String getPushHostUrl(String defUrl) {
        return defUrl;
    }

    /**
     * Lazy initialization without its own lock. The call in this class comes from inside the
     * synchronized startPushService.
     */
    protected HttpClient getPushHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = newPushHttpClient(PING_CONNECTION_TIMEOUT, PING_COMMAND_TIMEOUT, 20 * 60 * 1000,
                    DEFAULT_MAX_CONNECTIONS);
        }
        return mHttpClient;
    }

    /**
     * Does nothing until an alarm has been set once. Errors from the AlarmManager are swallowed,
     * and the PendingIntent is kept for reuse.
     */
    private void cancelPushWatchAlarm() {
        if (mWatchPendingIntent != null) {
            try {
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarmManager.cancel(mWatchPendingIntent);
            } catch (Exception e) {
            }
        }
    }

    private void setPushWatchAlarm(long timeInterval) {
        // The Exception is never thrown; it is only logged to record who scheduled the alarm.
        Exception stack = new Exception("call stack");
        Logger.i("setPushWatchAlarm timeInterval: " + timeInterval, stack);

        // Wall-clock trigger time. For example, a heartbeat interval of 60 s gives (60 + 10) *
        // 1000 = 70 000 ms from now.
        long triggerTime = System.currentTimeMillis() + timeInterval;
        if (mWatchPendingIntent == null) {
            Intent intent = new Intent(this, this.getClass());
            intent.setAction(ACTION_PUSH_WATCH_ACTION);
            // The intent targets the concrete subclass with the watch action. Request code 0 with
            // FLAG_UPDATE_CURRENT makes repeated calls refer to the same PendingIntent.
            mWatchPendingIntent = PendingIntent.getService(this, 0, intent,
                    PendingIntentUtils.addMutableFlags(PendingIntent.FLAG_UPDATE_CURRENT, false));
        }
        // RTC_WAKEUP wakes the device so the watchdog still fires in sleep.
        AlarmUtils.setExactAlarm((AlarmManager) getSystemService(ALARM_SERVICE), AlarmManager.RTC_WAKEUP, triggerTime,
                mWatchPendingIntent);

        String timeInfo = "Next watch alarm time " + DateUtils.formatDateTime(this, triggerTime, DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR);
        if (Logger.sLoggerLevel >= 3) {
            Logger.i(timeInfo);
        }

        Logger.i(timeInfo);
    }

    /**
     * Cancelling before setting leaves a single pending watch alarm at the new time.
     */
    private void updatePushWatchAlarm(long timeInterval) {
        cancelPushWatchAlarm();
        setPushWatchAlarm(timeInterval);
    }

    private SubscribeObserver mCurrentObserver = new SubscribeObserver() {

        @Override
        public void onHeartBeat(Map<String, List<SubscribeFolder>> accountsFolderModelsList, long timeInterval) {
            Logger.v("===onHeartBeat--->timeInterval: " + timeInterval + ", mCurrentObserver: " + this);
            // The heartbeat interval is in seconds and gets a 10 s margin. For example, 170
            // becomes 180 000 ms.
            updatePushWatchAlarm((timeInterval + 10) * 1000);
        }

        @Override
        public void onReceiveMessage(Map<String, List<SubscribeFolder>> accountsFolderModelsList, String message) {
            Logger.v("===onReceiveMessage--->, mCurrentObserver: " + this);

            // The payload is handed to the data handler before the watchdog is pushed back to the
            // normal interval.
            onPushMessageArrived(message);

            final long checkInterval =  DEFAULT_CHECK_INTERVAL;
            updatePushWatchAlarm(checkInterval);
        }

        @Override
        public void onConnectionTimeout(Map<String, List<SubscribeFolder>> accountsFolderModelsList) {
            // A timeout clears the token and error counters but not its own counter.
            mCurrentRefreshAccessTokenCount = 0;
            mCurrentConnectionErrorCount = 0;

            boolean isNetworkAvailable = isNetworkConnected();
            Logger.i("===onConnectionTimeout---> connection time out" + ", isNetworkAvailable: " + isNetworkAvailable
                    + ", mCurrentRestartByConnectionTimeout: " + mCurrentRestartByConnectionTimeout);

            // While online, timeouts one to four each raise the counter to 1 through 4 and wait
            // 300 s. From the fifth on, the counter is above 3, so retries come after 10 s online
            // or 300 s offline. An offline timeout with the counter at 3 or less leaves the alarm
            // untouched.
            if (mCurrentRestartByConnectionTimeout <= 3) {
                if (isNetworkAvailable) {
                    mCurrentRestartByConnectionTimeout++;
                    updatePushWatchAlarm(DEFAULT_PUNISHMENT_CHECK_INTERVAL);
                }
            } else {
                if (isNetworkAvailable) {
                    updatePushWatchAlarm(EXCEPTION_DEFAULT_CHECK_INTERVAL);
                } else {
                    updatePushWatchAlarm(DEFAULT_PUNISHMENT_CHECK_INTERVAL);
                }
            }
        }

        @Override
        public void onConnectionEstablished(Map<String, List<SubscribeFolder>> accountsFolderModelsList) {
            updatePushWatchAlarm(DEFAULT_CHECK_INTERVAL);

            mCurrentRefreshAccessTokenCount = 0;
            mCurrentRestartByConnectionTimeout = 0;
            mCurrentConnectionErrorCount = 0;

            Logger.i("===onConnectionEstablished--->");

            // Subclass hook, given the token the connection was opened with.
            ALMPushService.this.onConnectionEstablished(mAccessToken);
        }

        @Override
        public void onConnectionKnockedOut(Map<String, List<SubscribeFolder>> accountsFolderModelsList) {
            // A knock-out cancels the watchdog and schedules nothing. The next subscription then
            // waits for a connectivity change, a start command or a context change.
            cancelPushWatchAlarm();
            String message = getAccountName() + " connection knocked out!!!";
            Logger.i("===onConnectionKnockedOut---> " + message);

            mCurrentRefreshAccessTokenCount = 0;
            mCurrentRestartByConnectionTimeout = 0;
            mCurrentConnectionErrorCount = 0;

            ALMPushService.this.onConnectionKnockedOut(mAccessToken);
        }

        @Override
        public void onTokenInvalid(Map<String, List<SubscribeFolder>> accountsFolderModelsList) {
            ++mCurrentRefreshAccessTokenCount;
            mCurrentConnectionErrorCount = 0;
            mCurrentRestartByConnectionTimeout = 0;
            Logger.d("===onTokenInvalid---> mCurrentRefreshAccessTokenCount: " + mCurrentRefreshAccessTokenCount);

            String message = getAccountName() + " token invalid!!!";
            writeUTLog("AlimeiPush", message);

            // The subscription is torn down and the alarm cancelled, so no restart is scheduled
            // from here.
            executeUnsubscribe();

            cancelPushWatchAlarm();

            // With the default limit of 3, the first three consecutive failures refresh the token
            // and the fourth returns without refreshing.
            if (mCurrentRefreshAccessTokenCount > getMaxRefreshAccessTokenCount()) {
                return;
            }

            refreshAccessTokenWhenInvalid(mAccessToken);
            // Cleared so the next startPushService reads a new token from getAccessToken.
            mAccessToken = null;
        }

        @Override
        public void onUnsubscribe(Map<String, List<SubscribeFolder>> accountsFolderModelsList) {
            Logger.v("===onUnsubscribe--->");
        }

        @Override
        public void onException(Map<String, List<SubscribeFolder>> accountsFolderModelsList, AlimeiPushException exception) {

            if (exception == null) {
                return;
            }

            // Service errors keep the subscription. The first one retries after 10 s and later
            // ones after 300 s, until a reset clears the counter.
            if (exception.getExceptionType() == ExceptionType.Service) {
                String message = exception.getErrorCode() + ": " + exception.getErrorMsg();
                writeUTLog("AlimeiPush", message);
                ++mCurrentConnectionErrorCount;
                String alarm = "---Service exception--->, mCurrentConnectionErrorCount: " + mCurrentConnectionErrorCount;
                Logger.e(alarm, exception);

                if (mCurrentConnectionErrorCount > 1) {
                    updatePushWatchAlarm(DEFAULT_PUNISHMENT_CHECK_INTERVAL);
                } else {
                    updatePushWatchAlarm(EXCEPTION_DEFAULT_CHECK_INTERVAL);
                }

                ARFRobotUtils.alarm("AlimeiPushSDK", "subscrible_service_exception", alarm,
                        ThrowableUtils.getMessageOrEmpty(exception));
            } else {
                Logger.e("---onException--->", exception);
                // Any other exception type tears the subscription down before the retry alarm is
                // set.
                executeUnsubscribe();

                ++mCurrentConnectionErrorCount;
                if (isNetworkConnected()) {
                    updatePushWatchAlarm(EXCEPTION_DEFAULT_CHECK_INTERVAL);
                } else {
                    updatePushWatchAlarm(DEFAULT_PUNISHMENT_CHECK_INTERVAL);
                }
            }
        }

        @Override
        public void onServerCloseStream(Map<String, List<SubscribeFolder>> accountsFolderModelsList) {
            Logger.v("服务器端与客户端的链接已经断开，即将发起一个新的网络链接");
            // While online, the watchdog fires after 5 s. Offline it waits 300 s.
            if (isNetworkConnected()) {
                Logger.e("onServerCloseStream exception, service will be restart in: " + EXCEPTION_DEFAULT_CHECK_INTERVAL);
                updatePushWatchAlarm(DEFAULT_RESTART_SERVICE_INTERVAL);
            } else {
                updatePushWatchAlarm(DEFAULT_PUNISHMENT_CHECK_INTERVAL);
            }

            String message = "服务端返回的数据异常---主动关闭了连接通道";
            ARFRobotUtils.alarm("AlimeiPushSDK", "server_stream_exception", message, "");

        }

        @Override
        public void onHoldStreamException(Map<String, List<SubscribeFolder>> accountsFolderModelsList,
                AlimeiPushException exception) {
            // A read failure after the connection was established restarts after 5 s online or 300
            // s offline. Other types are only logged, and the alarm is left as it was.
            if (exception.getExceptionType() == ExceptionType.HoldStreamIOException) {
                boolean isNetworkAvailable = isNetworkConnected();
                if (isNetworkAvailable) {

                    Logger.i("OnHoldStreamException will restart--->>", exception);
                    updatePushWatchAlarm(DEFAULT_RESTART_SERVICE_INTERVAL);
                } else {
                    updatePushWatchAlarm(DEFAULT_PUNISHMENT_CHECK_INTERVAL);
                }
                Logger.i("Read content error when connection has established, isNetworkAvailable: "
                        + isNetworkAvailable, exception);
            } else {
                Logger.i("未处理到的异常，仅仅在sdk的调试过程中会出现，sdk稳定后，此分支不应该进入", exception);
            }
        }
    };

    /**
     * Listens for connectivity broadcasts. It is registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            try {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // Uses the NetworkInfo extra when the broadcast has extras. Without extras, it
                    // falls back to probing the network.
                    boolean isOpen = false;
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        NetworkInfo netInfo = (NetworkInfo) bundle.get(ConnectivityManager.EXTRA_NETWORK_INFO);
                        isOpen = netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED;
                    } else {
                        isOpen = isNetworkConnected();
                    }

                    if (isOpen) {
                        // A connection is left alone only when the current runnable is both
                        // available and subscribing.
                        if (mCurrentRunnable != null && mCurrentRunnable.isAvailable()
                                && (mCurrentRunnable == null || mCurrentRunnable.isSubscribing())) {
                            Logger.v("Ignore restart push service!!!");
                            return;
                        }

                        Logger.v("restart push service for network available");
                        // Folders are read on the broadcast thread. The restart takes the same
                        // lock as startPushService.
                        restartPushService(getSubscribeFolders());
                    } else {
                        Logger.v("Shutdown push when network wat not available");
                        // Losing the network stops the subscription but keeps the alarm, which
                        // then runs another reconnect attempt.
                        executeUnsubscribe();
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    private void onPushMessageArrived(String quickData) {
        // Empty or null payloads are ignored.
        if (TextUtils.isEmpty(quickData)) {
            return;
        }

        // Handle data
        PushDataHandler dataHandler = getPushDataHandler();
        if (dataHandler != null) {
            dataHandler.handlePushMessage(this, quickData);
        }
    }

    /**
     * Total folder count across all accounts. For example, lists of 2 and 3 give 5.
     */
    private int getFolderSize(Map<String, List<SubscribeFolder>> accountsFolderModelsList) {
        int size = 0;
        Set<Entry<String, List<SubscribeFolder>>> entrySet = accountsFolderModelsList.entrySet();
        for (Entry<String, List<SubscribeFolder>> entry : entrySet) {
            size += entry.getValue().size();
        }

        return size;
    }

    /**
     * Key of the form folderId_folderType.
     */
    private final String getFolderKey(SubscribeFolder folder) {
        return folder.getFolderId() + "_" + folder.getFolderType();
    }

    /**
     * Synchronized on the service instance, like startPushService, which it re-enters.
     */
    private synchronized void restartPushService(Map<String, List<SubscribeFolder>> accountsFolderModelsList) {
        startPushService(false, accountsFolderModelsList);
    }

    private void startMailPushServiceAsync(final boolean forceResubscribe) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Folders are fetched on the worker thread when the task runs, not when it is
                // queued.
                startPushService(forceResubscribe, getSubscribeFolders());
            }
        };

        TaskRunnerFactory.createNamed("ALMPushService").execute(task);
    }

    /**
     * start push command
     */
    private synchronized void startPushService(boolean forceResubscribe,
            final Map<String, List<SubscribeFolder>> accountsFolderModelsList) {
        Logger.i("startPushService forceResubscribe: " + forceResubscribe);
        // The watchdog is cancelled first. executeSubscribe rearms it, so an early return below
        // leaves no alarm set.
        cancelPushWatchAlarm();

        String oldAccessToken = mAccessToken;
        mAccessToken = getAccessToken();
        // Without a token nothing is subscribed and no alarm remains. Another trigger has to start
        // it again.
        if (TextUtils.isEmpty(mAccessToken)) {
            Logger.e("Do not detect an available accessToken");
            return;
        }

        boolean isSameToken = mAccessToken.equals(oldAccessToken);

        if (mSubscribeHolder != null) {
            // The previous subscription is stopped before the new request is built.
            mSubscribeHolder.unsubscribe();
        }

        HttpPost httpPost = null;
        try {
            httpPost = buildPushPost(mAccessToken, getSubscribeType(), accountsFolderModelsList);
        } catch (UnsupportedEncodingException e) {
            Logger.e("UnsupportedEncodingException when build push request");
        }

        // A failed request build stops the service, and onDestroy may then schedule a restart.
        if (httpPost == null) {
            stopPushService();
            return;
        }

        mSubscribeHolder = executeSubscribe(getPushHttpClient(), httpPost, accountsFolderModelsList);
    }

    /**
     * Reconnect when there is no holder, or when the holder is neither available nor subscribing.
     */
    protected boolean isNeedReconnectPushService() {
        if (mSubscribeHolder == null) {
            return true;
        } else if (!mSubscribeHolder.isAvailable() && !mSubscribeHolder.isSubscribing()) {
            return true;
        } else {
            return false;
        }

    }
    
    /**
     * Delay in seconds used by onDestroy. A negative value disables the restart, 0 or 1 restarts
     * at once, and 5 means 5 000 ms.
     */
    protected int getAutoRestartIntervalAfterClose() {
        return 5;
    }

    /**
     * Release connection, stop ping thread
     */
    private void executeUnsubscribe() {
        try {
            // Only mCurrentHolder is cleared. mSubscribeHolder still points to the same holder,
            // which now reports itself unavailable.
            if (mCurrentHolder != null) {
                mCurrentHolder.unsubscribe();
                mCurrentHolder = null;
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Number of token refresh attempts allowed in a row before onTokenInvalid stops refreshing.
     */
    protected int getMaxRefreshAccessTokenCount() {
        return 3;
    }
    
    private final void startServiceAutomaticAfterClosed() {
        try {
            // Plain intent with no action. If the instance was destroyed, the new one subscribes
            // from onCreate.
            final Intent intent = new Intent(this, this.getClass());
            Logger.i("Start push service automatic after close!");
            this.startService(intent);
        } catch (Throwable t) {
            Logger.e(TAG, t);
        }
    }

    protected void onConnectionEstablished(String accessToken) {

    }

    protected void onConnectionKnockedOut(String accessToken) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent comes from a sticky restart. It only reaches super here, because onCreate
        // has already started a subscription.
        if (intent != null) {
            boolean isNeedReconnectPushService = false;
            isNeedReconnectPushService = isNeedReconnectPushService();

            Logger.i("Restart push service intent: " + intent + ", isNeedReconnectPushService: " + isNeedReconnectPushService);

            // A watchdog tick always forces a resubscribe, even when the holder looks healthy.
            if (ACTION_PUSH_WATCH_ACTION.equals(intent.getAction())) {
                Logger.i("Restart push service by watchdog");
                isNeedReconnectPushService = true;
            } else if (isNeedReconnectPushService) {
                Logger.w("AlimeiPushRestart push service intent: " + intent);
            }

            if (isNeedReconnectPushService) {
                Logger.i("start push service from start command");
                startMailPushServiceAsync(true);
            }
        } else {
            super.onStartCommand(intent, flags, startId);
        }
        
        // Called on every start command, whichever branch ran.
        startForeground();

        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return START_STICKY;
    }


    private void stopPushService() {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        // Created here but not read by the code shown.
        mCurrentFolders = new HashMap<String, SubscribeFolder>();

        super.onCreate();

        Logger.i("start push service from oncreate---->>");
        // The first subscription is started before the connectivity receiver is registered.
        startMailPushServiceAsync(true);

        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Newer targets require the export flag when registering the receiver at runtime.
        if (CommonUtils.needCompatTarget33(this)) {
            registerReceiver(mConnectionReceiver, localIntentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mConnectionReceiver, localIntentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // The alarm is cancelled and the receiver removed first, so neither restarts the dying
        // instance.
        cancelPushWatchAlarm();

        try {
            unregisterReceiver(mConnectionReceiver);
        } catch (Throwable t) {

        }

        Logger.i(this.getClass().getSimpleName() + " onDestroy ");

        executeUnsubscribe();
        super.onDestroy();
        
        int autoRestartIntervalAfterClosed = getAutoRestartIntervalAfterClose();
        // A restart is scheduled only if the delay is non-negative and a token is still available.
        if (autoRestartIntervalAfterClosed >= 0 
                && !TextUtils.isEmpty(getAccessToken())) {
            if (autoRestartIntervalAfterClosed <= 1) {
                startServiceAutomaticAfterClosed();
            } else {
                // The Handler is bound to the thread calling onDestroy, and the delay is converted
                // from seconds to milliseconds.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        startServiceAutomaticAfterClosed();
                    }
                }, autoRestartIntervalAfterClosed * 1000);
            }
        }
        
        stopForeground();
    }

}

/*
 * Keeps one long-lived push subscription open for the logged-in mail account and restarts it when
 * it fails. The start path runs startMailPushServiceAsync on a task runner, then startPushService
 * builds a form POST with buildPushPost, and executeSubscribe runs a SubscribeRunnable on its own
 * thread, wrapped in a SubscribeHolder. The runnable reports through one shared SubscribeObserver,
 * whose callbacks reset or raise three retry counters and move a single exact wake-up alarm. That
 * alarm works as a watchdog: when it fires and its action reaches handleDispatchMsg, the
 * subscription is rebuilt. A connectivity receiver also restarts the subscription when the network
 * returns and unsubscribes when it drops. Every method first checks AndroidInstantRuntime.support
 * and, when it returns true, forwards the call through ipc$dispatch and skips its own body.
 */
package com.alibaba.alimei.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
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
import com.alibaba.alimei.restfulapi.domain.Domain;
import com.alibaba.alimei.restfulapi.domain.DomainDataSourceImpl;
import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils;
import com.alibaba.doraemon.utils.CommonUtils;
import com.alibaba.doraemon.utils.PendingIntentUtils;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util4.AlarmUtils;
import app.util4.StringUtils2;
import app.util4.ThrowableUtils;
import app.util4.NetworkUtils2;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import app.account4.AlimeiSdkProxy;
import app.task.TaskRunnerFactory;
import app.context2.ArtifactRegistry;

/**
 * Subclasses supply the token, folders, HTTP client, data handler and logging hooks, and must call
 * init after their own construction; destroy or stopPushService tears everything down again.
 */
public abstract class ALMPushDispatcher {
    private static transient IpChange $ipChange;
    /**
     * Not final: init replaces it with the application package name plus ".push.watch.ACTION", and
     * both the alarm intent and handleDispatchMsg compare against the current value.
     */
    public static String ACTION_PUSH_WATCH_ACTION = "com.alibaba.alimei.push.watch.ACTION";
    /**
     * Watchdog delay in milliseconds (4 min 40 s), used after each new subscription, each message
     * and each established connection.
     */
    private static final long DEFAULT_CHECK_INTERVAL = 280000;
    private static final int DEFAULT_MAX_CONNECTIONS = 10;
    private static final int DEFAULT_PUNISHMENT_CHECK_INTERVAL = 300000;
    private static final long DEFAULT_RESTART_SERVICE_INTERVAL = 5000;
    private static final long EXCEPTION_DEFAULT_CHECK_INTERVAL = 10000;
    public static final String KEY_ACTION = "action";
    private static final String PARAM_PING_DATA_TYPE = "dataType";
    private static final String PARAM_PING_SYNCFOLDERS = "syncFolders";
    private static final String PARAM_PING_TYPE = "type";
    private static final String PARAM_PING_TYPE_ACCESS_TOKEN = "accessToken";
    /**
     * Both ping timeouts are 1,200,000 ms, i.e. 20 minutes, matching the values passed to
     * newPushHttpClient in getPushHttpClient.
     */
    private static final int PING_COMMAND_TIMEOUT = 1200000;
    private static final int PING_CONNECTION_TIMEOUT = 1200000;
    private static final String PushMethodName = "/subscribe/v1";
    private static final int SECONDS = 1000;
    private static final String TAG = "ALMPushDispatcher";
    public static final String UrlOfPush = "https://push.mail.example";
    private HashMap<String, SubscribeFolder> mCurrentFolders;
    /**
     * The three counters below are retry state shared by the observer callbacks; each success or
     * knock-out resets them, so they only count consecutive failures of one kind.
     */
    private int mCurrentConnectionErrorCount;
    private SubscribeObserver mCurrentObserver;
    private int mCurrentRefreshAccessTokenCount;
    private int mCurrentRestartByConnectionTimeout;
    private SubscribeRunnable mCurrentRunnable;
    private HttpClient mHttpClient;
    /**
     * The handler and looper belong to the HandlerThread created in init; destroy quits the
     * looper, after which posted messages are no longer handled.
     */
    private volatile ServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;
    /**
     * Set to the holder returned by executeSubscribe, so it normally refers to the same object as
     * mCurrentHolder; executeUnsubscribe clears only mCurrentHolder, leaving this one pointing at
     * a stopped holder whose isAvailable is false.
     */
    private volatile SubscribeHolder mSubscribeHolder;
    private String mAccessToken = null;
    private Thread mThread = null;
    private SubscribeHolder mCurrentHolder = null;
    /**
     * Created lazily in setPushWatchAlarm and kept for the life of the dispatcher, so cancel and
     * set always act on the same alarm.
     */
    private PendingIntent mWatchPendingIntent = null;
    /**
     * Registered in init for connectivity changes and unregistered in destroy; it runs on the
     * thread that delivers broadcasts, separate from the subscription thread and the task runner.
     */
    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        private static transient IpChange $ipChange;

        @Override
        public void onReceive(Context context, Intent intent) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "865728713")) {
                ipChange.ipc$dispatch("865728713", new Object[]{this, context, intent});
            } else if (intent != null) {
                String action = intent.getAction();
                try {
                    // Only connectivity broadcasts are handled; any other action falls through
                    // with no effect.
                    if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                        boolean isConnected;
                        // The connectivity state comes from the "networkInfo" extra when extras
                        // exist; without extras it falls back to isNetworkConnected, which also
                        // requires internet reachability.
                        BaseBundle extra = intent.getExtras();
                        if (extra != null) {
                            NetworkInfo networkInfo = (NetworkInfo) extra.get("networkInfo");
                            isConnected = networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
                        } else {
                            isConnected = isNetworkConnected();
                        }
                        // A restart is requested when there is no runnable, when it is not
                        // available, or when it is not subscribing; it is ignored only when the
                        // current runnable is both available and subscribing.
                        if (isConnected) {
                            // Only restart when the current subscription is not alive and subscribing
                            if (ALMPushDispatcher.this.mCurrentRunnable == null || !ALMPushDispatcher.this.mCurrentRunnable.isAvailable() || (ALMPushDispatcher.this.mCurrentRunnable != null && !ALMPushDispatcher.this.mCurrentRunnable.isSubscribing())) {
                                Logger.v("restart push service for network available");
                                ALMPushDispatcher.this.startMailPushServiceAsync(false);
                            } else {
                                Logger.v("Ignore restart push service!!!");
                            }
                        } else {
                            // On loss of connectivity only the subscription is stopped; the
                            // watchdog alarm is left as it was, so it can still fire and trigger a
                            // restart later.
                            Logger.v("Shutdown push when network wat not available");
                            ALMPushDispatcher.this.executeUnsubscribe();
                        }
                    }
                } catch (Throwable e) {
                    // Any failure inside the receiver is printed and swallowed so a broadcast
                    // never crashes the process.
                    e.printStackTrace();
                }
            }
        }
    };

    protected abstract String getAccessToken();

    protected abstract String getAccountName();

    protected abstract int getNotificationId();

    protected abstract PushDataHandler getPushDataHandler();

    protected abstract void refreshAccessTokenWhenInvalid(String accessToken);

    protected abstract void startForeground();

    protected abstract void stopForeground();

    protected abstract void writeFileLog(String tag, String message, Throwable throwable);

    protected abstract void writeUTLog(String module, String message);

    protected ALMPushDispatcher() {
        // One observer instance is created per dispatcher and handed to every SubscribeRunnable,
        // so all callbacks act on the dispatcher's shared counters and its single alarm.
        this.mCurrentObserver = new SubscribeObserver() {
            private static transient IpChange $ipChange;

            @Override
            public void onReceiveMessage(Map<String, List<SubscribeFolder>> subscribeFolders, String message) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1173793753")) {
                    ipChange.ipc$dispatch("-1173793753", new Object[]{this, subscribeFolders, message});
                    return;
                }
                Logger.v("===onReceiveMessage--->, mCurrentObserver: " + this);
                // Empty messages are dropped inside onPushMessageArrived; each received message,
                // empty or not, still pushes the watchdog back to the default interval.
                ALMPushDispatcher.this.onPushMessageArrived(message);
                ALMPushDispatcher.this.updatePushWatchAlarm(ALMPushDispatcher.DEFAULT_CHECK_INTERVAL);
            }

            @Override
            public void onHeartBeat(Map<String, List<SubscribeFolder>> subscribeFolders, long detectionInterval) {
                IpChange ipChange = $ipChange;
                if (!AndroidInstantRuntime.support(ipChange, "-633415487")) {
                    Logger.v("===onHeartBeat--->timeInterval: " + detectionInterval + ", mCurrentObserver: " + this);
                    // The interval is treated as seconds with a 10-second margin: a
                    // detectionInterval of 60 gives (10 + 60) * 1000 = 70,000 ms, so the watchdog
                    // only fires once an expected heartbeat is overdue.
                    ALMPushDispatcher.this.updatePushWatchAlarm((10 + detectionInterval) * 1000);
                } else {
                    ipChange.ipc$dispatch("-633415487", new Object[]{this, subscribeFolders, Long.valueOf(detectionInterval)});
                }
            }

            @Override
            public void onTokenInvalid(Map<String, List<SubscribeFolder>> subscribeFolders) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "348117367")) {
                    ipChange.ipc$dispatch("348117367", new Object[]{this, subscribeFolders});
                    return;
                }
                // The refresh counter is raised before the limit check, so with the default limit
                // of 3 the first three invalid-token callbacks ask for a refresh and the fourth
                // and later do not.
                ALMPushDispatcher.this.mCurrentRefreshAccessTokenCount = ALMPushDispatcher.this.mCurrentRefreshAccessTokenCount + 1;
                ALMPushDispatcher.this.mCurrentConnectionErrorCount = 0;
                ALMPushDispatcher.this.mCurrentRestartByConnectionTimeout = 0;
                Logger.d("===onTokenInvalid---> mCurrentRefreshAccessTokenCount: " + ALMPushDispatcher.this.mCurrentRefreshAccessTokenCount);
                ALMPushDispatcher.this.writeUTLog("AlimeiPush", ALMPushDispatcher.this.getAccountName() + " token invalid!!!");
                // The subscription is stopped and the alarm cancelled before any refresh, so
                // nothing restarts here; a new start must come from a context change, connectivity
                // change or another caller.
                ALMPushDispatcher.this.executeUnsubscribe();
                ALMPushDispatcher.this.cancelPushWatchAlarm();
                if (ALMPushDispatcher.this.mCurrentRefreshAccessTokenCount <= ALMPushDispatcher.this.getMaxRefreshAccessTokenCount()) {
                    ALMPushDispatcher.this.refreshAccessTokenWhenInvalid(ALMPushDispatcher.this.mAccessToken);
                    // The old token is handed to the refresh hook first, then cleared, so the next
                    // startPushService reads a fresh token through getAccessToken.
                    ALMPushDispatcher.this.mAccessToken = null;
                }
            }

            @Override
            public void onUnsubscribe(Map<String, List<SubscribeFolder>> subscribeFolders) {
                IpChange ipChange = $ipChange;
                if (!AndroidInstantRuntime.support(ipChange, "-1482149096")) {
                    Logger.v("===onUnsubscribe--->");
                } else {
                    ipChange.ipc$dispatch("-1482149096", new Object[]{this, subscribeFolders});
                }
            }

            @Override
            public void onConnectionEstablished(Map<String, List<SubscribeFolder>> subscribeFolders) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1616311007")) {
                    ipChange.ipc$dispatch("-1616311007", new Object[]{this, subscribeFolders});
                    return;
                }
                // A live connection moves the watchdog to the default 280 s and clears all three
                // counters before the subclass hook runs with the token in use.
                ALMPushDispatcher.this.updatePushWatchAlarm(ALMPushDispatcher.DEFAULT_CHECK_INTERVAL);
                ALMPushDispatcher.this.mCurrentRefreshAccessTokenCount = 0;
                ALMPushDispatcher.this.mCurrentRestartByConnectionTimeout = 0;
                ALMPushDispatcher.this.mCurrentConnectionErrorCount = 0;
                Logger.i("===onConnectionEstablished--->");
                ALMPushDispatcher.this.onConnectionEstablished(ALMPushDispatcher.this.mAccessToken);
            }

            @Override
            public void onConnectionKnockedOut(Map<String, List<SubscribeFolder>> subscribeFolders) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "409029970")) {
                    ipChange.ipc$dispatch("409029970", new Object[]{this, subscribeFolders});
                    return;
                }
                // Being knocked out cancels the watchdog without scheduling a new one, so no
                // automatic restart follows from this callback alone.
                ALMPushDispatcher.this.cancelPushWatchAlarm();
                String knockedOutMessage = ALMPushDispatcher.this.getAccountName() + " connection knocked out!!!";
                Logger.i("===onConnectionKnockedOut---> " + knockedOutMessage);
                ALMPushDispatcher.this.mCurrentRefreshAccessTokenCount = 0;
                ALMPushDispatcher.this.mCurrentRestartByConnectionTimeout = 0;
                ALMPushDispatcher.this.mCurrentConnectionErrorCount = 0;
                ALMPushDispatcher.this.onConnectionKnockedOut(ALMPushDispatcher.this.mAccessToken);
            }

            @Override
            public void onConnectionTimeout(Map<String, List<SubscribeFolder>> subscribeFolders) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1669634858")) {
                    ipChange.ipc$dispatch("1669634858", new Object[]{this, subscribeFolders});
                    return;
                }
                // Up to four timeouts with the network up each wait 5 minutes: counts 0, 1, 2 and
                // 3 pass the check and are raised to 4. From then on the count stays at 4 and each
                // timeout retries after 10 s, or 5 minutes offline. With the count at 3 or below
                // and no network, no new alarm is set here.
                ALMPushDispatcher.this.mCurrentRefreshAccessTokenCount = 0;
                ALMPushDispatcher.this.mCurrentConnectionErrorCount = 0;
                boolean networkConnected = isNetworkConnected();
                Logger.i("===onConnectionTimeout---> connection time out, isNetworkAvailable: " + networkConnected + ", mCurrentRestartByConnectionTimeout: " + ALMPushDispatcher.this.mCurrentRestartByConnectionTimeout);
                if (ALMPushDispatcher.this.mCurrentRestartByConnectionTimeout <= 3) {
                    if (networkConnected) {
                        ALMPushDispatcher.this.mCurrentRestartByConnectionTimeout = ALMPushDispatcher.this.mCurrentRestartByConnectionTimeout + 1;
                        ALMPushDispatcher.this.updatePushWatchAlarm(300000);
                    }
                } else if (networkConnected) {
                    ALMPushDispatcher.this.updatePushWatchAlarm(10000);
                } else {
                    ALMPushDispatcher.this.updatePushWatchAlarm(300000);
                }
            }

            @Override
            public void onException(Map<String, List<SubscribeFolder>> subscribeFolders, AlimeiPushException exception) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-868644157")) {
                    ipChange.ipc$dispatch("-868644157", new Object[]{this, subscribeFolders, exception});
                } else if (exception != null) {
                    // Service-side errors keep the current subscription running and only move the
                    // watchdog: the first consecutive error retries after 10 s, the second and
                    // later after 5 minutes, and each is reported through ARFRobotUtils.alarm.
                    if (exception.getExceptionType() == ExceptionType.Service) {
                        String exceptionError = exception.getErrorCode() + ": " + exception.getErrorMsg();
                        ALMPushDispatcher.this.writeUTLog("AlimeiPush", exceptionError);
                        ALMPushDispatcher.this.mCurrentConnectionErrorCount = ALMPushDispatcher.this.mCurrentConnectionErrorCount + 1;
                        String alarmMessage = "---Service exception--->, mCurrentConnectionErrorCount: " + ALMPushDispatcher.this.mCurrentConnectionErrorCount;
                        Logger.e(alarmMessage, exception);
                        if (ALMPushDispatcher.this.mCurrentConnectionErrorCount > 1) {
                            ALMPushDispatcher.this.updatePushWatchAlarm(300000);
                        } else {
                            ALMPushDispatcher.this.updatePushWatchAlarm(10000);
                        }
                        ARFRobotUtils.alarm("AlimeiPushSDK", "subscrible_service_exception", alarmMessage, ThrowableUtils.getMessageOrEmpty(exception));
                        return;
                    }
                    // Every other exception type stops the subscription and retries after 10 s
                    // when the network is reachable, else after 5 minutes; a null exception is
                    // ignored.
                    Logger.e("---onException--->", exception);
                    ALMPushDispatcher.this.executeUnsubscribe();
                    ALMPushDispatcher.this.mCurrentConnectionErrorCount = ALMPushDispatcher.this.mCurrentConnectionErrorCount + 1;
                    if (isNetworkConnected()) {
                        ALMPushDispatcher.this.updatePushWatchAlarm(10000);
                    } else {
                        ALMPushDispatcher.this.updatePushWatchAlarm(300000);
                    }
                }
            }

            @Override
            public void onServerCloseStream(Map<String, List<SubscribeFolder>> subscribeFolders) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1764385372")) {
                    ipChange.ipc$dispatch("1764385372", new Object[]{this, subscribeFolders});
                    return;
                }
                Logger.v("服务器端与客户端的链接已经断开，即将发起一个新的网络链接");
                // A server-closed stream retries after 5 s when the network is reachable and after
                // 5 minutes otherwise, and is always reported through ARFRobotUtils.alarm.
                if (isNetworkConnected()) {
                    Logger.e("onServerCloseStream exception, service will be restart in: 10000");
                    ALMPushDispatcher.this.updatePushWatchAlarm(5000);
                } else {
                    ALMPushDispatcher.this.updatePushWatchAlarm(300000);
                }
                ARFRobotUtils.alarm("AlimeiPushSDK", "server_stream_exception", "服务端返回的数据异常---主动关闭了连接通道", "");
            }

            @Override
            public void onHoldStreamException(Map<String, List<SubscribeFolder>> streamMap, AlimeiPushException exception) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-877034750")) {
                    ipChange.ipc$dispatch("-877034750", new Object[]{this, streamMap, exception});
                } else if (exception.getExceptionType() == ExceptionType.HoldStreamIOException) {
                    boolean isNetworkAvailable = isNetworkConnected();
                    if (isNetworkAvailable) {
                        Logger.i("OnHoldStreamException will restart--->>", exception);
                        ALMPushDispatcher.this.updatePushWatchAlarm(5000);
                    } else {
                        ALMPushDispatcher.this.updatePushWatchAlarm(300000);
                    }
                    Logger.i("Read content error when connection has established, isNetworkAvailable: " + isNetworkAvailable, exception);
                } else {
                    Logger.i("未处理到的异常，仅仅在sdk的调试过程中会出现，sdk稳定后，此分支不应该进入", exception);
                }
            }
        };
        // The subclass's constructor calls init once its own fields are set.
    }

    /**
     * Sets up in a fixed order: the handler thread and the package-specific watch action come
     * before the first start, so any alarm set during that start carries the right action; the
     * receiver is registered last.
     */
    public void init() {
        if (!AndroidInstantRuntime.support($ipChange, "39085353")) {
            this.mCurrentFolders = new HashMap<>();
            Logger.i("start push service from oncreate---->>");
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            this.mServiceLooper = thread.getLooper();
            this.mServiceHandler = new ServiceHandler(this.mServiceLooper);
            ACTION_PUSH_WATCH_ACTION = AlimeiPushSDK.getAppContext().getPackageName() + ".push.watch.ACTION";
            // Runs asynchronously, so the receiver below may be registered before the first
            // subscription exists.
            startMailPushServiceAsync(true);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // Apps targeting Android 13 and later must pass an export flag when registering a
            // receiver, so the three-argument overload is chosen when CommonUtils says compat is
            // needed.
            if (CommonUtils.needCompatTarget33(ArtifactRegistry.getContext())) {
                AlimeiPushSDK.getAppContext().registerReceiver(this.mConnectionReceiver, intentFilter, 2);
            } else {
                AlimeiPushSDK.getAppContext().registerReceiver(this.mConnectionReceiver, intentFilter);
            }
        } else {
            $ipChange.ipc$dispatch("39085353", new Object[]{this});
        }
    }

    /**
     * Returns true when no subscription was ever created, or when the last one is neither
     * available nor subscribing, which includes a holder already stopped by executeUnsubscribe.
     */
    protected boolean isNeedReconnectPushService() {
        if (AndroidInstantRuntime.support($ipChange, "-866195623")) {
            return ((Boolean) $ipChange.ipc$dispatch("-866195623", new Object[]{this})).booleanValue();
        }
        return this.mSubscribeHolder == null || (!this.mSubscribeHolder.isAvailable() && !this.mSubscribeHolder.isSubscribing());
    }

    /**
     * Tears down in order: alarm, receiver, subscription, foreground state, then the looper;
     * unregistering an already removed receiver throws on Android, which the empty catch absorbs.
     */
    public void destroy() {
        if (AndroidInstantRuntime.support($ipChange, "-1337044489")) {
            $ipChange.ipc$dispatch("-1337044489", new Object[]{this});
            return;
        }
        cancelPushWatchAlarm();
        try {
            AlimeiPushSDK.getAppContext().unregisterReceiver(this.mConnectionReceiver);
        } catch (Throwable th) {
        }
        Logger.i(getClass().getSimpleName() + " onDestroy ");
        executeUnsubscribe();
        stopForeground();
        if (this.mServiceLooper != null) {
            this.mServiceLooper.quit();
        }
    }

    /**
     * Lets subclasses force a new subscription, for example after a token or account change,
     * through the same async checks as init.
     */
    protected final void notifyPushContextChanged() {
        if (AndroidInstantRuntime.support($ipChange, "-1107982767")) {
            $ipChange.ipc$dispatch("-1107982767", new Object[]{this});
            return;
        }
        Logger.i("start push service by context changed!");
        startMailPushServiceAsync(false);
    }

    protected final void notifyUnsubscribe() {
        if (AndroidInstantRuntime.support($ipChange, "-974784407")) {
            $ipChange.ipc$dispatch("-974784407", new Object[]{this});
        } else {
            executeUnsubscribe();
        }
    }

    /**
     * Empty hook called from the observer after a connection is established; subclasses override
     * it to react with the token in use.
     */
    protected void onConnectionEstablished(String accessToken) {
        if (AndroidInstantRuntime.support($ipChange, "-1271710368")) {
            $ipChange.ipc$dispatch("-1271710368", new Object[]{this, accessToken});
        }
    }

    /**
     * Empty hook called from the observer after the server knocks the connection out; the watchdog
     * is already cancelled when it runs.
     */
    protected void onConnectionKnockedOut(String accessToken) {
        if (AndroidInstantRuntime.support($ipChange, "-1290391573")) {
            $ipChange.ipc$dispatch("-1290391573", new Object[]{this, accessToken});
        }
    }

    /**
     * Creates the client once with 20-minute socket, connection and read timeouts and at most 10
     * connections, then reuses it for every subscription.
     */
    protected HttpClient getPushHttpClient() {
        if (AndroidInstantRuntime.support($ipChange, "-1731942759")) {
            return (HttpClient) $ipChange.ipc$dispatch("-1731942759", new Object[]{this});
        }
        if (this.mHttpClient == null) {
            this.mHttpClient = newPushHttpClient(1200000, 1200000, 1200000, 10);
        }
        return this.mHttpClient;
    }

    /**
     * Upper bound checked in onTokenInvalid; subclasses can override it to allow more or fewer
     * refresh attempts.
     */
    protected int getMaxRefreshAccessTokenCount() {
        if (AndroidInstantRuntime.support($ipChange, "1298225085")) {
            return ((Integer) $ipChange.ipc$dispatch("1298225085", new Object[]{this})).intValue();
        }
        return 3;
    }

    protected SubscribeType getSubscribeType() {
        if (AndroidInstantRuntime.support($ipChange, "627460306")) {
            return (SubscribeType) $ipChange.ipc$dispatch("627460306", new Object[]{this});
        }
        return SubscribeType.Increment;
    }

    protected int getAutoRestartIntervalAfterClose() {
        if (AndroidInstantRuntime.support($ipChange, "-908208031")) {
            return ((Integer) $ipChange.ipc$dispatch("-908208031", new Object[]{this})).intValue();
        }
        return 5;
    }

    /**
     * Hook for a different push host; a null or empty result makes buildPushPost fall back to
     * UrlOfPush.
     */
    protected String getPushHostUrl(String defaultHostUrl) {
        if (AndroidInstantRuntime.support($ipChange, "948570612")) {
            return (String) $ipChange.ipc$dispatch("948570612", new Object[]{this, defaultHostUrl});
        }
        return defaultHostUrl;
    }

    /**
     * Builds a UTF-8 form POST to host + "/subscribe/v1" with four fields: the access token, the
     * subscribe type, a fixed data type, and the folders serialised to JSON through
     * ALMPushRequestData.
     */
    private HttpPost buildPushPost(String accessToken, SubscribeType type, Map<String, List<SubscribeFolder>> subscribeFolders) throws UnsupportedEncodingException {
        if (AndroidInstantRuntime.support($ipChange, "-1877069382")) {
            return (HttpPost) $ipChange.ipc$dispatch("-1877069382", new Object[]{this, accessToken, type, subscribeFolders});
        }
        // A null type falls back to Increment so the type field is never missing.
        if (type == null) {
            type = SubscribeType.Increment;
        }
        StringBuilder urlBuilder = new StringBuilder();
        String url = getPushHostUrl(UrlOfPush);
        if (TextUtils.isEmpty(url)) {
            urlBuilder.append(UrlOfPush);
        } else {
            urlBuilder.append(url);
        }
        urlBuilder.append(PushMethodName);
        HttpPost pushPost = new HttpPost(urlBuilder.toString());
        Gson gson = new Gson();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(PARAM_PING_TYPE_ACCESS_TOKEN, accessToken));
        params.add(new BasicNameValuePair(PARAM_PING_TYPE, type.subscribeType));
        params.add(new BasicNameValuePair(PARAM_PING_DATA_TYPE, "multi_user_increment"));
        params.add(new BasicNameValuePair(PARAM_PING_SYNCFOLDERS, gson.toJson(ALMPushRequestData.newInstance(subscribeFolders))));
        // UrlEncodedFormEntity throws UnsupportedEncodingException for an unknown charset;
        // startPushService catches it and then stops the service.
        pushPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        Logger.v("push url: " + urlBuilder.toString());
        Logger.v("push subcribe folders: " + gson.toJson(ALMPushRequestData.newInstance(subscribeFolders)));
        return pushPost;
    }

    protected abstract Map<String, List<SubscribeFolder>> getSubscribeFolders();

    protected abstract HttpClient newPushHttpClient(int socketTimeout, int connectionTimeout, int readTimeout, int maxConnections);

    /**
     * Hands non-empty messages to the subclass's PushDataHandler with the application context; an
     * empty message or a null handler drops the message silently.
     */
    private void onPushMessageArrived(String message) {
        if (AndroidInstantRuntime.support($ipChange, "-499786044")) {
            $ipChange.ipc$dispatch("-499786044", new Object[]{this, message});
        } else if (!TextUtils.isEmpty(message)) {
            PushDataHandler pushDataHandler = getPushDataHandler();
            if (pushDataHandler != null) {
                pushDataHandler.handlePushMessage(AlimeiPushSDK.getAppContext(), message);
            }
        }
    }

    /**
     * Totals folders over all accounts: a map of {"a": [f1, f2], "b": [f3]} gives 3. Every list in
     * the map must be non-null.
     */
    private int getFolderSize(Map<String, List<SubscribeFolder>> subscribeFolders) {
        if (AndroidInstantRuntime.support($ipChange, "-723186068")) {
            return ((Integer) $ipChange.ipc$dispatch("-723186068", new Object[]{this, subscribeFolders})).intValue();
        }
        int folderSize = 0;
        for (Map.Entry<String, List<SubscribeFolder>> entry : subscribeFolders.entrySet()) {
            folderSize += entry.getValue().size();
        }
        return folderSize;
    }

    /**
     * Combines id and type with an underscore, so a folder with id 12 and type 3 gives the key
     * "12_3".
     */
    private final String getFolderKey(SubscribeFolder folder) {
        if (AndroidInstantRuntime.support($ipChange, "1863875094")) {
            return (String) $ipChange.ipc$dispatch("1863875094", new Object[]{this, folder});
        }
        return folder.getFolderId() + "_" + folder.getFolderType();
    }

    /**
     * Runs on the handler thread: a watch-alarm action always restarts, while any other message
     * restarts only when isNeedReconnectPushService reports no live subscription.
     */
    private void handleDispatchMsg(Message msg) {
        if (!AndroidInstantRuntime.support($ipChange, "1863308229")) {
            if (msg != null) {
                boolean shouldRestartService;
                // Message.getData creates an empty Bundle when none was set, so a message without
                // data yields a null action and takes the reconnect check path.
                String action = msg.getData().getString("action");
                boolean isNeedReconnectPushService = isNeedReconnectPushService();
                Logger.i("Restart push service isNeedReconnectPushService: " + isNeedReconnectPushService);
                if (ACTION_PUSH_WATCH_ACTION.equals(action)) {
                    shouldRestartService = true;
                    Logger.i("Restart push service by watchdog");
                } else if (isNeedReconnectPushService) {
                    shouldRestartService = isNeedReconnectPushService;
                    Logger.w("AlimeiPushRestart push service: ");
                } else {
                    shouldRestartService = isNeedReconnectPushService;
                }
                if (shouldRestartService) {
                    Logger.i("start push service from start command");
                    startMailPushServiceAsync(true);
                }
            }
        } else {
            $ipChange.ipc$dispatch("1863308229", new Object[]{this, msg});
        }
    }

    /**
     * The work runs on a named task runner thread so that the account and domain lookups stay off
     * the caller's thread.
     */
    public void startMailPushServiceAsync(final boolean isResubscribe) {
        if (AndroidInstantRuntime.support($ipChange, "-864717027")) {
            $ipChange.ipc$dispatch("-864717027", new Object[]{this, Boolean.valueOf(isResubscribe)});
            return;
        }
        TaskRunnerFactory.createNamed("ALMPushDispatcher").execute(new Runnable() {
            @Override
            public void run() {
                // Push is started only for a logged-in, non-empty default account whose domain
                // record exists and is not public; each failed check logs and returns without
                // touching the current subscription.
                if (AlimeiSdkProxy.getAccountApi().hasAccountLogin()) {
                    String defaultAccountName = AlimeiSdkProxy.getAccountApi().getDefaultAccountName();
                    if (TextUtils.isEmpty(defaultAccountName)) {
                        Logger.e("startMailPushServiceAsync fail for defaultAccountName empty");
                        return;
                    }
                    Domain dm = DomainDataSourceImpl.getInstance().queryDomainInfoV2(defaultAccountName);
                    if (dm == null || dm.isPublicAccount()) {
                        Logger.e(StringUtils2.concatStrings("startMailPushServiceAsync fail for default accountName: ", defaultAccountName, " is public account"));
                        return;
                    } else {
                        // The folders come from the subclass at this moment, so each restart
                        // subscribes with the current folder list.
                        ALMPushDispatcher.this.startPushService(isResubscribe, ALMPushDispatcher.this.getSubscribeFolders());
                        return;
                    }
                }
                Logger.e("startMailPushServiceAsync fail for has no account login");
            }
        });
    }

    /**
     * Reports true only when the active network is connected and NetworkUtils2.isInternetReachable
     * also returns true; no active network or any thrown error gives false.
     */
    private final boolean isNetworkConnected() {
        if (AndroidInstantRuntime.support($ipChange, "-636886696")) {
            return ((Boolean) $ipChange.ipc$dispatch("-636886696", new Object[]{this})).booleanValue();
        }
        boolean networkConnected = false;
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) AlimeiPushSDK.getAppContext().getSystemService("connectivity")).getActiveNetworkInfo();
            boolean isNetworkConnected = networkInfo != null ? networkInfo.isConnected() : false;
            if (isNetworkConnected && NetworkUtils2.isInternetReachable()) {
                networkConnected = true;
            }
        } catch (Throwable e) {
            Logger.e(TAG, e);
        }
        return networkConnected;
    }

    /**
     * Cancelling first keeps at most one pending watchdog, so each call replaces the previous
     * deadline instead of adding another.
     */
    private void updatePushWatchAlarm(long delay) {
        if (AndroidInstantRuntime.support($ipChange, "454842832")) {
            $ipChange.ipc$dispatch("454842832", new Object[]{this, Long.valueOf(delay)});
            return;
        }
        cancelPushWatchAlarm();
        setPushWatchAlarm(delay);
    }

    private void setPushWatchAlarm(long delay) {
        if (AndroidInstantRuntime.support($ipChange, "1697436465")) {
            $ipChange.ipc$dispatch("1697436465", new Object[]{this, Long.valueOf(delay)});
            return;
        }
        // The exception is never thrown; it only records the caller's stack in the log line.
        Throwable e = new Exception("call stack");
        Logger.i("setPushWatchAlarm timeInterval: " + delay, e);
        // The deadline is wall-clock time: a delay of 280,000 ms sets the alarm 4 min 40 s after
        // now.
        long triggerAtMillis = System.currentTimeMillis() + delay;
        if (this.mWatchPendingIntent == null) {
            Intent watchIntent = new Intent(AlimeiPushSDK.getAppContext(), AlimeiPushBroadcastReceiver.class);
            watchIntent.setAction(ACTION_PUSH_WATCH_ACTION);
            Logger.i("ACTION_PUSH_WATCH_ACTION: " + ACTION_PUSH_WATCH_ACTION);
            // The PendingIntent is created once and reused, so every later cancel and set refers
            // to the same alarm. The request code is the current time truncated to int.
            this.mWatchPendingIntent = PendingIntent.getBroadcast(AlimeiPushSDK.getAppContext(), (int) System.currentTimeMillis(), watchIntent, PendingIntentUtils.addMutableFlags(PendingIntent.FLAG_UPDATE_CURRENT, false));
        }
        // With RTC_WAKEUP, triggerAtMillis is wall-clock time and the device
        // is woken to deliver it.
        AlarmUtils.setExactAlarm((AlarmManager) AlimeiPushSDK.getAppContext().getSystemService("alarm"), AlarmManager.RTC_WAKEUP, triggerAtMillis, this.mWatchPendingIntent);
        // The human-readable date and time are only for the log.
        String alarmMessage = "Next watch alarm time " + DateUtils.formatDateTime(AlimeiPushSDK.getAppContext(), triggerAtMillis, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_24HOUR);
        if (Logger.sLoggerLevel >= 3) {
            Logger.i(alarmMessage);
        }
        Logger.i(alarmMessage);
    }

    /**
     * A no-op before the first alarm is set; errors from AlarmManager are ignored, since a failed
     * cancel is followed by a new set on the same PendingIntent.
     */
    private void cancelPushWatchAlarm() {
        if (AndroidInstantRuntime.support($ipChange, "1585548771")) {
            $ipChange.ipc$dispatch("1585548771", new Object[]{this});
        } else if (this.mWatchPendingIntent != null) {
            try {
                ((AlarmManager) AlimeiPushSDK.getAppContext().getSystemService("alarm")).cancel(this.mWatchPendingIntent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Synchronized so starts from the task runner, and the token, holder and client they touch, do
     * not overlap. The watchdog is cancelled first, so an empty token leaves no alarm and no
     * restart until an outside trigger.
     */
    private synchronized void startPushService(boolean isResubscribe, Map<String, List<SubscribeFolder>> subscribeFolders) {
        if (!AndroidInstantRuntime.support($ipChange, "497415505")) {
            Logger.i("startPushService forceResubscribe: " + isResubscribe);
            cancelPushWatchAlarm();
            String oldAccessToken = this.mAccessToken;
            this.mAccessToken = getAccessToken();
            if (TextUtils.isEmpty(this.mAccessToken)) {
                Logger.e("Do not detect an available accessToken");
            } else {
                boolean isSameToken = this.mAccessToken.equals(oldAccessToken);
                // The previous subscription is stopped before a new request is built, so two
                // runnables never stream at once through this path.
                if (this.mSubscribeHolder != null) {
                    this.mSubscribeHolder.unsubscribe();
                }
                HttpPost pushPost = null;
                try {
                    pushPost = buildPushPost(this.mAccessToken, getSubscribeType(), subscribeFolders);
                } catch (UnsupportedEncodingException e) {
                    Logger.e("UnsupportedEncodingException when build push request");
                }
                // A request that cannot be built calls stopPushService, which runs the full
                // destroy, including unregistering the receiver and quitting the looper.
                if (pushPost == null) {
                    stopPushService();
                } else {
                    this.mSubscribeHolder = executeSubscribe(getPushHttpClient(), pushPost, subscribeFolders);
                }
            }
        } else {
            $ipChange.ipc$dispatch("497415505", new Object[]{this, Boolean.valueOf(isResubscribe), subscribeFolders});
        }
    }

    /**
     * Equivalent to a start without the resubscribe flag, under the same lock.
     */
    private synchronized void restartPushService(Map<String, List<SubscribeFolder>> subscribeFolders) {
        if (AndroidInstantRuntime.support($ipChange, "1389275864")) {
            $ipChange.ipc$dispatch("1389275864", new Object[]{this, subscribeFolders});
        } else {
            startPushService(false, subscribeFolders);
        }
    }

    /**
     * Stops any previous runnable, starts a new one on a thread named "AlimeiPush", and returns a
     * holder bound to that runnable; the watchdog is armed for 280 s before the thread starts.
     */
    private SubscribeHolder executeSubscribe(HttpClient httpClient, HttpPost pushPost, Map<String, List<SubscribeFolder>> accountsFolderModelsList) {
        if (AndroidInstantRuntime.support($ipChange, "-514446931")) {
            return (SubscribeHolder) $ipChange.ipc$dispatch("-514446931", new Object[]{this, httpClient, pushPost, accountsFolderModelsList});
        }
        Logger.i("executeSubscribe---->>");
        if (this.mCurrentRunnable != null) {
            this.mCurrentRunnable.stopSubscribe();
        }
        // All runnables share mCurrentObserver, so callbacks from any subscription update the same
        // counters and alarm.
        this.mCurrentRunnable = new SubscribeRunnable(httpClient, pushPost, accountsFolderModelsList, this.mCurrentObserver);
        this.mThread = new Thread(this.mCurrentRunnable, "AlimeiPush");
        // Holder bound to the runnable created for this subscription
        this.mCurrentHolder = new SubscribeHolder() {
            private static transient IpChange $ipChange;
            // Captured when the holder is created, so a later unsubscribe on this holder stops its
            // own runnable even after a newer one has replaced mCurrentRunnable.
            private volatile SubscribeRunnable runnable = ALMPushDispatcher.this.mCurrentRunnable;

            @Override
            public void unsubscribe() {
                if (AndroidInstantRuntime.support($ipChange, "-1303819891")) {
                    $ipChange.ipc$dispatch("-1303819891", new Object[]{this});
                    return;
                }
                // After unsubscribe the runnable reference is null, so isSubscribing and
                // isAvailable both return false from then on; errors while stopping are swallowed.
                try {
                    if (this.runnable != null) {
                        this.runnable.stopSubscribe();
                    }
                    this.runnable = null;
                } catch (Throwable th) {
                }
            }

            @Override
            public boolean isSubscribing() {
                if (AndroidInstantRuntime.support($ipChange, "1117776549")) {
                    return ((Boolean) $ipChange.ipc$dispatch("1117776549", new Object[]{this})).booleanValue();
                }
                if (this.runnable == null) {
                    return false;
                }
                return this.runnable.isSubscribing();
            }

            @Override
            public boolean isAvailable() {
                if (AndroidInstantRuntime.support($ipChange, "837499107")) {
                    return ((Boolean) $ipChange.ipc$dispatch("837499107", new Object[]{this})).booleanValue();
                }
                if (this.runnable == null) {
                    return false;
                }
                return this.runnable.isAvailable();
            }

            @Override
            public Map<String, List<SubscribeFolder>> getSubscribeFolders() {
                if (AndroidInstantRuntime.support($ipChange, "1819688514")) {
                    return (Map) $ipChange.ipc$dispatch("1819688514", new Object[]{this});
                }
                // Returns the folder map that was passed in for this subscription, not a fresh one
                // from the subclass.
                return accountsFolderModelsList;
            }
        };
        // Arming the watchdog before the thread starts means a connection that never reports back
        // is retried after 280 s.
        updatePushWatchAlarm(DEFAULT_CHECK_INTERVAL);
        this.mThread.start();
        return this.mCurrentHolder;
    }

    private void executeUnsubscribe() {
        if (AndroidInstantRuntime.support($ipChange, "354527133")) {
            $ipChange.ipc$dispatch("354527133", new Object[]{this});
        } else {
            try {
                // Only mCurrentHolder is cleared; mSubscribeHolder still refers to the stopped
                // holder, which isNeedReconnectPushService then treats as needing a reconnect.
                if (this.mCurrentHolder != null) {
                    this.mCurrentHolder.unsubscribe();
                    this.mCurrentHolder = null;
                }
            } catch (Throwable th) {
            }
        }
    }

    public void stopPushService() {
        if (AndroidInstantRuntime.support($ipChange, "1277332664")) {
            $ipChange.ipc$dispatch("1277332664", new Object[]{this});
        } else {
            // Stopping is the same as destroy: the alarm, receiver, subscription, foreground state
            // and handler thread are all released, and init must run again to restart.
            destroy();
        }
    }

    // Forwards messages posted to the dispatcher's handler thread
    public final class ServiceHandler extends Handler {
        private static transient IpChange $ipChange;

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1929785528")) {
                ipChange.ipc$dispatch("-1929785528", new Object[]{this, message});
                return;
            }
            // Every message on the dispatcher's looper goes to handleDispatchMsg, which reads its
            // "action" entry.
            ALMPushDispatcher.this.handleDispatchMsg(message);
        }
    }
}

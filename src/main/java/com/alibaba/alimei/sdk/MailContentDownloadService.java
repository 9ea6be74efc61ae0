/*
 * Queues mails whose HTML bodies are not yet on the device and fetches them from the server one at
 * a time, as an Android service with its own worker thread. Intents feed the queue in two ways:
 * with a single mail, or with a check that loads the default account's settings and then every
 * unloaded mail. Both paths end by waking the worker. The worker loops in run, calling
 * processQueue whenever no download or settings query is in flight, then waits on lock for up to
 * ten minutes or until a callback wakes it. Each download callback removes its mail and wakes the
 * worker, so the next newest mail follows; an empty queue, a disallowed network or a failure calls
 * shutdown, which clears the queue and stops the service.
 */
package com.alibaba.alimei.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.AccountSettingModel;
import com.alibaba.alimei.sdk.displayer.AbsMailDisplayer;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import app.account.api.Callback2;
import app.account4.MailFacade;
import app.log3.AlimeilLogger;
import app.log3.NetworkUtils2;
import app.util6.ThresholdTrigger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MailContentDownloadService extends Service implements Runnable {
    /**
     * Monitor that the worker waits on in run and that notifyWorker signals; the synchronized
     * methods use the service's own monitor instead.
     */
    private final Object lock = new Object();
    /**
     * Volatile because shutdown and notifyWorker write it from callback and main threads while the
     * worker loop reads it at the top of each iteration.
     */
    private volatile boolean stopped = false;
    /**
     * True while a body request is outstanding; run skips processQueue until a download callback
     * clears it.
     */
    private boolean downloading = false;
    /**
     * True while a settings query is outstanding, so the worker does not start a second query or
     * process the queue meanwhile.
     */
    private boolean loadingSettings = false;
    /**
     * Null until a settings query succeeds; processQueue loads settings first while it is null.
     */
    AccountSettingModel accountSetting;
    ArrayList<MailSnippetModel> pendingMails = new ArrayList<>();
    /**
     * Index by serverId that keeps ids unique in pendingMails; the add and remove methods update
     * both collections together.
     */
    HashMap<String, MailSnippetModel> pendingMailsById = new HashMap<>();
    // Newest mails first
    protected Comparator<MailSnippetModel> timeComparator = new Comparator<MailSnippetModel>() {
        @Override
        public int compare(MailSnippetModel m1, MailSnippetModel m2) {
            // Example: timestamps 200 and 100 give -1, so the mail at 200 sorts ahead and is
            // downloaded first.
            if (m1.timeStamp > m2.timeStamp) {
                return -1;
            } else if (m1.timeStamp < m2.timeStamp) {
                return 1;
            }
            return 0;
        }
    };
    /**
     * Keyed by serverId; processQueue records every download attempt here together with an action
     * that drops the mail.
     */
    ThresholdTrigger<String> retryTracker = new ThresholdTrigger<String>(100, 3, false);
    /**
     * Skips a serverId that is already queued; otherwise re-sorts the whole list so the new mail
     * lands by its timestamp, not at the end.
     */
    private synchronized void addPendingMail(MailSnippetModel m){
        if(pendingMails == null){
            pendingMails = new ArrayList<>();
        }
        if(pendingMailsById == null){
            pendingMailsById = new HashMap<>();
        }
        if(!pendingMailsById.containsKey(m.serverId)){
            pendingMails.add(m);
            pendingMailsById.put(m.serverId,m);
            sortPendingMails();
        }
    }

    private synchronized void addUnloadedMails(List<MailDetailModel> mails){
        if(pendingMails == null){
            pendingMails = new ArrayList<>();
        }
        if(pendingMailsById == null){
            pendingMailsById = new HashMap<>();
        }
        for(MailDetailModel m: mails){
            // Skips null entries, bodies already loaded and ids already queued; the list is sorted
            // once after the loop rather than per insert.
            if(m == null || m.hasMailHtmlBodyLoaded || pendingMailsById.containsKey(m.serverId)){
                continue;
            }
            pendingMails.add(m);
            pendingMailsById.put(m.serverId,m);
        }
        sortPendingMails();
    }
    /**
     * Only these two actions are handled; an intent with any other action is ignored.
     */
    private void handleIntent(Intent intent){
        final String action = intent.getAction();
        if("com.alibaba.alimei.ACTION_DOENLOAD_MAIL_CONTENT_CHECK".equals(action)){
            loadAccountAndQueueMails();
        }else if("com.alibaba.alimei.ACTION_DOENLOAD_SING_MAIL_CONTENT".equals(action)){
            //添加到队列，执行download
            if(intent.getParcelableExtra("mail") != null && intent.getParcelableExtra("mail") instanceof MailSnippetModel){
                // The extra must be a MailSnippetModel; otherwise nothing is queued and the worker
                // is not woken.
                addPendingMail((MailSnippetModel)intent.getParcelableExtra("mail"));
                notifyWorker();
            }
        }
    }

    public static void startDownload(final Context context,final MailSnippetModel m) {
        try {
            AlimeilLogger.logDebug("MailContentDownloadService download : " + describeMail(m));
            Intent intent = new Intent(context, MailContentDownloadService.class);
            intent.setAction("com.alibaba.alimei.ACTION_DOENLOAD_SING_MAIL_CONTENT");
            intent.putExtra("mail", m);
            // Exceptions from startService are caught and only logged, so callers never see a
            // failed start.
            context.startService(intent);
        }catch (Exception e){
            AlimeilLogger.logDebug("MailContentDownloadService can not find service ");
        }

    }

    private void loadAccountAndQueueMails(){
        String accountName= MailFacade.getAccountApi().getDefaultAccountName();
        // Set before the query so the worker loop leaves processQueue alone until one of the
        // callbacks clears it.
        loadingSettings = true;
        MailFacade.getAccountApi().queryAccountSetting(accountName,new Callback2<AccountSettingModel>() {
            @Override
            public void onSuccess(AccountSettingModel setting) {
                try {
                    loadingSettings = false;
                    accountSetting = setting;
                    // Checked before asking for unloaded mails, so no list is fetched when the
                    // setting or network forbids downloading.
                    if(!isDownloadAllowed()){
                        shutdown();
                        return;
                    }
                    AbsMailDisplayer displayer = MailFacade.getMailDisplayer(MailFacade.getAccountApi().getDefaultAccountName());
                    displayer.queryAllUnloadedMails(new Callback2<List<MailDetailModel>>() {
                        @Override
                        public void onSuccess(List<MailDetailModel> data) {
                            addUnloadedMails(data);
                            notifyWorker();
                        }

                        @Override
                        public void onException(AlimeiSdkException ex) {
                            shutdown();
                        }
                    });

                }catch (Exception e){
                    AlimeilLogger.logDebugThrowable("MailContentDownloadService" + "exit with exception:", e);
                    shutdown();
                }
            }
            @Override
            public void onException(AlimeiSdkException ex) {
                loadingSettings = false;
                AlimeilLogger.logDebug("MailContentDownloadService load accout settings failed ,clear download list,stop self");
                shutdown();
            }
        });
    }
    /**
     * Empties both collections so a later start begins with an empty queue.
     */
    private void shutdown(){
        stopped = true;
        if(pendingMails != null){
            pendingMails.clear();
        }
        if(pendingMailsById != null){
            pendingMailsById.clear();
        }
        stopSelf();
    }
    private ThresholdTrigger<String> getRetryTracker() {
        if(retryTracker == null){
            retryTracker = new ThresholdTrigger<String>(100, 3, false);
        }
        return retryTracker;
    }

    /**
     * Head of the sorted list, the newest mail; null when the queue is empty.
     */
    private synchronized MailSnippetModel getFirstPendingMail(){
        AlimeilLogger.logDebug("MailContentDownloadService size : "+pendingMails.size());
        if(pendingMails != null && pendingMails.size() > 0){
            return pendingMails.get(0);
        }
        return null;
    }
    /**
     * Returns false while no settings are loaded. Example: type 0 with mobile data but no Wi-Fi
     * matches the first clause, so enable is false; a type other than 0, 1 or 2 matches no clause
     * and gives true.
     */
    private boolean isDownloadAllowed(){
        if(accountSetting != null){
            AlimeilLogger.logDebug("MailContentDownloadService isAllow Run : type = " + accountSetting.downloadContentType+" wifi: "+NetworkUtils2.isWifiConnected(MailFacade.getContext())
                    + " network : "+NetworkUtils2.isNetworkConnected(MailFacade.getContext()));
            // type 0: wifi only, type 1: any network, type 2: no automatic download
            boolean enable = !((accountSetting.downloadContentType == 0 && !NetworkUtils2.isWifiConnected(MailFacade.getContext()))
                    || (accountSetting.downloadContentType == 1 && !NetworkUtils2.isNetworkConnected(MailFacade.getContext()))
                    || (accountSetting.downloadContentType == 2));
            if(enable){
                AlimeilLogger.logDebug("MailContentDownloadService download enable = true");
            }else{
                AlimeilLogger.logDebug("MailContentDownloadService download enable = false");
            }
            return enable;
        }
        return false;
    }
    private synchronized void notifyWorker() {
        // Cleared before notifying so that new work arriving after a shutdown request lets the
        // worker loop continue.
        stopped = false;
        synchronized (lock) {
            lock.notify();
        }
    }
    /**
     * Unlike loadAccountAndQueueMails, success here only stores the settings and wakes the worker,
     * which then re-enters processQueue with settings present.
     */
    private void loadAccountSettings(){
        String accountName= MailFacade.getAccountApi().getDefaultAccountName();
        loadingSettings = true;
        MailFacade.getAccountApi().queryAccountSetting(accountName,new Callback2<AccountSettingModel>() {
            @Override
            public void onSuccess(AccountSettingModel setting) {
                accountSetting = setting;
                loadingSettings = false;
                notifyWorker();
            }

            @Override
            public void onException(AlimeiSdkException ex) {
                AlimeilLogger.logDebug("MailContentDownloadService load accout settings failed ,clear download list,stop self");
                loadingSettings = false;
                shutdown();
            }
        });
    }
    /**
     * One pass of the worker, in a fixed order: settings must be loaded, downloading must be
     * allowed, then the head mail is requested. The mail stays queued until its callback removes
     * it.
     */
    private synchronized void processQueue(){
        //下载的条件加载
        if(accountSetting == null){
            loadAccountSettings();
            return;
        }
        if(!isDownloadAllowed()){
            AlimeilLogger.logDebug("MailContentDownloadService kick download enable = false ,clear download list,stop self");
            shutdown();
            return;
        }
        final MailSnippetModel m = getFirstPendingMail();
        if(m == null){
            //全部下载完了
            AlimeilLogger.logDebug("MailContentDownloadService all download compelete,stop service ");
            shutdown();
        }else{
            try{
                AbsMailDisplayer displayer = MailFacade.getMailDisplayer(MailFacade.getAccountApi().getDefaultAccountName());
                Callback2<String> cb = new Callback2<String>() {
                    @Override
                    public void onSuccess(String html) {
                        AlimeilLogger.logDebug("MailContentDownloadService download success : " + describeMail(m));
                        // Removed on failure as well, so a failed mail is not tried again on the
                        // next pass.
                        removePendingMail(m);
                        downloading = false;
                        notifyWorker();
                    }

                    @Override
                    public void onException(AlimeiSdkException ex) {
                        AlimeilLogger.logDebug("MailContentDownloadService download failed : " + describeMail(m));
                        removePendingMail(m);
                        downloading = false;
                        notifyWorker();
                    }
                };
                // Set before the request so that the worker does not call processQueue again until
                // a callback clears it.
                downloading = true;
                AlimeilLogger.logDebug("MailContentDownloadService start download : " +describeMail(m));
                displayer.queryMailHtmlBodyFromServer(m.serverId,cb);
                // Drops the mail once it has been tried too often
                getRetryTracker().recordAndRun(m.serverId, new Runnable() {
                    @Override
                    public void run() {
                        AlimeilLogger.logDebug("MailContentDownloadService try too many times, remove : " + describeMail(m));
                        removePendingMail(m);
                    }
                });

            }catch (Exception e){
                AlimeilLogger.logDebugThrowable("MailContentDownloadService" + "exit with exception:", e);
                shutdown();
            }
        }
    }

    /**
     * Removes by the model's equals from the list and by serverId from the map; a mail not in the
     * list leaves both unchanged.
     */
    private synchronized void removePendingMail(MailSnippetModel m){
        if(pendingMails != null && pendingMails.contains(m)){
            pendingMails.remove(m);
            pendingMailsById.remove(m.serverId);
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Starts the service's worker thread, whose body is run.
        new Thread(this, "MailContentDownloadService").start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may deliver a null intent; it is ignored.
        if(intent!=null){
            handleIntent(intent);
        }

        // Returns the base class's result.
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void run() {
        while (!stopped) {
            // While a download or settings query is pending, the loop only logs and waits again.
            if(!downloading && !loadingSettings){
                AlimeilLogger.logDebug("MailContentDownloadService processQueue ");
                processQueue();
            }else{
                AlimeilLogger.logDebug("MailContentDownloadService is in downloading waite for call back ");
            }
            synchronized (lock) {
                try {
                    // 10 * 60 * 1000 = 600000 ms, ten minutes, so processQueue is rerun at least
                    // this often even without a callback; an interrupt is logged and the loop
                    // continues.
                    lock.wait(10*60*1000);
                } catch (InterruptedException e) {
                    AlimeilLogger.logDebugThrowable("MailContentDownloadService",e);
                } catch (Exception e) {
                    AlimeilLogger.logDebugThrowable("MailContentDownloadService",e);
                }
            }
        }
    }

    /**
     * Null gives an empty string; used only to build log messages.
     */
    private static String describeMail(MailSnippetModel m) {
        if (m == null) {
            return "";
        }
        return " " + m.serverId + " " + m.getId() + "  "+ m.timeStamp + " " + m.subject  ;
    }
    private void sortPendingMails() {
        // Collections.sort is stable, so mails with equal timestamps keep their insertion order.
        Collections.sort(pendingMails, timeComparator);

    }
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by intents.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

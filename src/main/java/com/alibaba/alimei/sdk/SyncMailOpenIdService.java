/*
 * Repeatedly fetches email ids that have no open id, through the contact API of the default
 * account, and asks the server to sync open ids for them. startCheck sends an intent,
 * onStartCommand passes it to startSyncThread, and a worker thread runs fetchEmailsWithoutOpenId,
 * which the sync callback calls again after each non-empty batch. The volatile syncEnabled flag
 * blocks new threads while a loop runs. finishSync sets it back and stops the service when a step
 * fails or returns nothing.
 */
package com.alibaba.alimei.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.log.ErrorLogger;
import com.alibaba.alimei.sdk.model.EmailOpenIdsGroupModel;

import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;

import java.util.ArrayList;

public class SyncMailOpenIdService extends Service implements Runnable {

  /**
   * True only while no loop runs; only finishSync sets it back.
   */
  private volatile boolean syncEnabled = true;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      handleStartIntent(intent);
    }
    // A null intent is skipped rather than passed to handleStartIntent.
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Exceptions from sending the intent are logged, not thrown.
   */
  public static void startCheck (Context context) {
    try {
      ErrorLogger.log("SyncMailOpenIdServicestart check");
      Intent intent = new Intent(context, SyncMailOpenIdService.class);
      intent.setAction("com.alibaba.alimei.ACTION_SYNC_EMAIL_OPENID_CHECK");
      context.startService(intent);
    } catch (Exception e) {
      ErrorLogger.logException("SyncMailOpenIdService", e);
    }
  }

  private void handleStartIntent(Intent intent) {
      String action = intent.getAction();
      if ("com.alibaba.alimei.ACTION_SYNC_EMAIL_OPENID_CHECK".equals(action)) {
          startSyncThread();
      }
  }

  @Override
  public void run() {
    fetchEmailsWithoutOpenId();
  }

  /**
   * A check that arrives while a loop is active is dropped.
   */
  private void startSyncThread () {
    if (syncEnabled) {
      syncEnabled = false;
      new Thread(this, "SyncMailOpenIdService").start();
    }
  }

  private void finishSync () {
    syncEnabled = true;
    stopSelf();
  }

  /**
   * The default account is read again on every pass; without a contact API the loop ends at once.
   */
  private synchronized void fetchEmailsWithoutOpenId () {
    syncEnabled = false;
    String accountName = AlimeiSdkProxy.getAccountApi().getDefaultAccountName();
    ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
    if (contactApi == null) {
      finishSync();
      return;
    }
    contactApi.get20EmailsWithNoOpenId(new Callback2<ArrayList<String>>() {
      @Override
      public void onSuccess(ArrayList<String> data) {
        handleEmailIds(data);
      }

      private void handleEmailIds (ArrayList<String> emailIds) {
        // An empty list means nothing is left to sync, which ends the loop.
        if (emailIds.size() != 0) {
          syncOpenIds(accountName, emailIds);
        } else {
          finishSync();
        }
      }

      @Override
      public void onException(AlimeiSdkException exception) {
        finishSync();
      }
    });
  }

  private void syncOpenIds (String accountName, ArrayList<String> emailIds) {
    AlimeiSdkProxy.getContactApi(accountName).syncWukongOpenId(emailIds, new Callback2<EmailOpenIdsGroupModel>() {
      @Override
      public void onSuccess(EmailOpenIdsGroupModel data) {
        handleOpenIds(data);
      }

      private void handleOpenIds (EmailOpenIdsGroupModel result) {
        // keep syncing the next batch while the server still returns open ids
        if (result == null || result.getDatas() == null || result.getDatas().size() <= 0) {
          finishSync();
        } else {
          fetchEmailsWithoutOpenId();
        }
      }
      @Override
      public void onException(AlimeiSdkException exception) {
        finishSync();
      }
    });
  }
}

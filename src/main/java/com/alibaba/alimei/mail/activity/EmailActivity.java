/*
 * Hosts the mail list fragment, filling the window content, and keeps it in step with three
 * inputs. Storage events for sending and syncing show toasts and stop the pull-to-refresh spinner.
 * A local tab broadcast switches the list to a new model. MessageController events either open a
 * message session or switch the list to a folder. onCreate registers all of these listeners and
 * onDestroy drops them. The static builders make the intents that start this activity.
 */
package com.alibaba.alimei.mail.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.widget.Toast;

import com.alibaba.alimei.lanucher.AliMailApplication;
import com.alibaba.alimei.MessageListContext;
import com.alibaba.alimei.activity.ActivityListenerManager;
import com.alibaba.alimei.ui.library.activity.base.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.lanucher.activity.Welcome;
import app.event.EventMessage;
import app.event.EventListener;
import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.ui.library.activity.MessageSessionActivity;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;
import com.alibaba.alimei.ui.library.fragment.MessageListFragment;
import com.alibaba.alimei.messagelist.MessageController;
import com.alibaba.alimei.pullrefresh.PullToRefreshAttacher;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.model.FolderModel;
import account.MessageCenter;
import app.account4.MailFacade;
import app.account.api.Callback2;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.cloudmail.R;

/**
 * 邮件的核心Activity，用来同时显示listView view.
 *
 *
 */
public class EmailActivity extends BaseUserTrackFragmentActivity implements MessageController.EventHandler {

    /**
     * Shared by every instance in the process; -1 means no instance has been created yet, so the
     * first creation never counts as a font change.
     */
    private static float lastFontScale = -1;

    /**
     * -1 means no send is pending; the send listener resets it to -1 once a send reports success
     * or failure.
     */
    public static long pendingSendId = -1;

    private MessageListFragment messageListFragment;
    private PullToRefreshAttacher pullToRefreshAttacher;

    /**
     * Registered in onCreate for the three actions tested below and removed in onDestroy, which
     * also nulls the field so it is only removed once.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(EventMessage eventData) {
            if ("basic_SendMail".equals(eventData.action)) {
                // The send event carries no sender, so every send shows its toasts.
                {
                    // Status 0 shows the sending toast, 1 the success toast and 2 the failure
                    // toast; any other status is ignored.
                    if (eventData.status == 0) {
                        showToast(R.string.sending_email);
                    } else if (eventData.status == 1) {
                        showToast(R.string.send_success);
                        pendingSendId = -1;
                    } else if (eventData.status == 2) {
                        showToast(R.string.send_failed);
                        pendingSendId = -1;
                    }
                }
            } else if ("basic_SyncNewMail".equals(eventData.action)
                || "basic_SyncMail".equals(eventData.action)) {
                // Only a finished sync (status 1 or 2) stops the spinner; the attacher is checked
                // because onDestroy nulls it.
                if (eventData.status == 1 || eventData.status == 2) {
                    if (pullToRefreshAttacher != null) {
                        pullToRefreshAttacher.setRefreshComplete();
                    }
                }
            }
        }
    };

    /**
     * Registered only when onCreate builds the list fragment; only the set-current-tab action is
     * handled.
     */
    private BroadcastReceiver tabReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.com.alibaba.tab.setcurrent".equals(intent.getAction())) {
                // A missing index defaults to 0, so such an intent is treated as the mail tab.
                int index = intent.getIntExtra("extra.current.tab.index", 0);
                AbsBaseModel tabModel = intent.getParcelableExtra("extra.current.tab.model.data");

                // 只处理邮件页签
                if (index != 0) {
                    return;
                }
                // notify activity model change
                if (tabModel != null && messageListFragment != null) {
                    // A missing model or an already released fragment makes the switch a no-op.
                    messageListFragment.switchModel(tabModel, true);
                }
            }
        }
    };

    /**
     * Show email {@link EmailActivity} to show a mailbox.
     *
     * @param fromActivity referent activity
     * @param accountId    referent account id
     * @return intent to show email {@link EmailActivity}
     */
    public static Intent createIntent(Activity fromActivity, long accountId) {
        // An accountId of -1 leaves out the ACCOUNT_ID extra altogether instead of storing -1.
        final Intent intent = MessageCenter.createIntent(fromActivity, EmailActivity.class);
        if (accountId != -1) {
            intent.putExtra("ACCOUNT_ID", accountId);
        }
        return intent;
    }

    /**
     * Make intent for a specific mailbox in an account.
     *
     * @param fromActivity referent activity
     * @param accountId    referent account id
     * @param mailboxId    referent mailbox id
     * @return intent to activity list
     */
    public static Intent createMailboxIntent(Activity fromActivity, long accountId, long mailboxId) {
        // Unlike createIntent, -1 is rejected here for either id with an IllegalArgumentException.
        if (accountId == -1 || mailboxId == -1) {
            throw new IllegalArgumentException();
        }
        
        Intent intent = MessageCenter.createIntent(fromActivity, EmailActivity.class);
        intent.putExtra("ACCOUNT_ID", accountId);
        intent.putExtra("MAILBOX_ID", mailboxId);
        return intent;
    }

    /**
     * Make intent for showing a specific message in a mailbox.
     *
     * @param fromActivity referent activity
     * @param accountId    referent account id
     * @param mailboxId    referent mailbox id
     * @param messageId    referent message id
     * @return intent to activity list
     */
    public static Intent createMessageIntent(Activity fromActivity, long accountId,
                                             long mailboxId, long messageId) {
        // Any of the three ids equal to -1 makes this throw before an intent is built.
        if (accountId == -1 || mailboxId == -1 || messageId == -1) {
            throw new IllegalArgumentException();
        }
        Intent intent = MessageCenter.createIntent(fromActivity, EmailActivity.class);
        intent.putExtra("ACCOUNT_ID", accountId);
        intent.putExtra("MAILBOX_ID", mailboxId);
        intent.putExtra("MESSAGE_ID", messageId);
        return intent;
    }

    private void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The listener is registered before super.onCreate, so it is in place before the base
        // activity finishes creating.
        MailFacade.getStorage().registerEventListener(eventListener, "basic_SendMail",
            "basic_SyncNewMail",
            "basic_SyncMail");

        float currentFontScale = getResources().getConfiguration().fontScale;

        // Example: the first creation finds -1 and skips. If a later creation finds the stored 1.0
        // against a current 1.15, the scales differ and the list items are cleared.
        if (lastFontScale != -1 && lastFontScale != currentFontScale) {
            clearMessageListItems();
        }

        lastFontScale = currentFontScale;

        // 跳到邮件主Activity时关闭手势密码 (this base has no gesture lock to switch off)

        super.onCreate(savedInstanceState);
        ActivityListenerManager.getInstance().register(this);
        // Handler id 10003 receives the events whose bits are given by getEventMask; onDestroy
        // unregisters the same id.
        MessageController.getInstance(this).registerHandler(10003, this);

        // Dropping the window background leaves drawing to the fragment's views.
        getWindow().setBackgroundDrawable(null);

        // 设置下拉刷新
        pullToRefreshAttacher = PullToRefreshAttacher.get(this);

        // With no list context this opens Welcome and finishes, leaving messageListFragment null;
        // later methods check for that.
        MessageListContext listContext = MessageListContext.fromIntent(this, getIntent());
        if (listContext == null) {
            startActivity(new Intent(this, Welcome.class));
            finish();
        } else {
            messageListFragment = new MailListFragmentEx();
            replaceFragment(messageListFragment);
            IntentFilter filter = new IntentFilter();
            filter.addAction("action.com.alibaba.tab.setcurrent");
            LocalBroadcastManager.getInstance(this).registerReceiver(tabReceiver, filter);
        }
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment fills android.R.id.content, so no layout is set. commitAllowingStateLoss
        // does not throw if state was already saved, but the change may then be lost on restore.
        ft.replace(android.R.id.content, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    public PullToRefreshAttacher getPullToRefreshAttacher() {
        return pullToRefreshAttacher;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a requested exit closes this activity as soon as it comes
        // back to the front.
        if (AliMailApplication.exitRequested) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Each listener is removed here and its field is nulled, so a repeated call cannot
        // unregister it twice.
        if (eventListener != null) {
            MailFacade.getStorage().unregisterEventListener(eventListener);
            eventListener = null;
        }

        MessageController.getInstance(this).unregisterHandler(10003);

        // The list fragment drops its own sync listeners in its onDestroy.
        super.onDestroy();

        ActivityListenerManager.getInstance().unregister(this);

        if (tabReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(tabReceiver);
            tabReceiver = null;
        }

        if (messageListFragment != null) {
            messageListFragment = null;
        }

        if (pullToRefreshAttacher != null) {
            // The attacher's refreshable views are cleared before its reference is dropped.
            pullToRefreshAttacher.clearRefreshableViews();
            pullToRefreshAttacher = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment sees the result first, then the base activity does.
        if (messageListFragment != null) {
            messageListFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        try {
            if (messageListFragment != null) {
                // The fragment returns false when it consumed the back press itself; only true
                // lets the activity go back.
                boolean canGoBack = messageListFragment.handleBackPress();
                if (canGoBack) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Throwable e) {
            // Any error during back handling closes the activity instead of crashing.
            finish();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public long getEventMask() {
        // Bits 6 and 5 give 64 | 32 = 96. handle tests the same two bits.
        return 1 << 6 | 1 << 5;
    }

    @Override
    public void handle(MessageController.MessageEvent messageEvent) {
        // Bit 6 is tested first, so an event with both bits set (mask 96) opens only the message
        // session. A messageId of -1 does nothing.
        if ((messageEvent.eventMask & (1 << 6)) != 0) {
            if (messageEvent.messageId != -1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageSessionActivity.start(EmailActivity.this, String.valueOf(messageEvent.messageId));
                    }
                });
            }

        } else if ((messageEvent.eventMask & (1 << 5)) != 0) {
            // A folderId of -1 is ignored; otherwise the folder is looked up for the current
            // account and the list switches to it.
            if (messageEvent.folderId != -1) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final UserAccountModel userAccountModel = MailFacade.getAccountApi().getCurrentUserAccount();
                        if (userAccountModel != null) {
                            FolderApi folderApi = MailFacade.getFolderApi(userAccountModel.accountName);
                            // The callback can arrive after onDestroy, hence the fragment null
                            // check; lookup errors are ignored and the list stays as it is.
                            if (folderApi != null) folderApi.queryFolderById(messageEvent.folderId, new Callback2<FolderModel>() {
                                @Override
                                public void onSuccess(FolderModel folderModel) {

                                    if (folderModel != null && messageListFragment != null) {
                                        messageListFragment.switchModel(folderModel, true);
                                    }

                                }

                                @Override
                                public void onException(AlimeiSdkException sdkException) {

                                }
                            });
                        }
                    }
                });
            }
        }
    }

    private void clearMessageListItems() {
        // The list rows of the built MessageListFragment keep no font-sized cache: each row is
        // measured anew when the recreated list binds it, so there is nothing to clear here.
    }
}

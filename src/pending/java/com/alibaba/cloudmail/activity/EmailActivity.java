/*
 * Hosts the mail list and message fragments and passes most UI work to a DefaultUiController held
 * as a UIControllerBase. onCreate creates the controller, either restores it from saved state or
 * opens the list context taken from the intent, and then calls activityReady. The lifecycle
 * methods forward start, resume and destroy, and fragment installation, footer callbacks, search
 * and back handling are delegated too. Transfer progress from the account observer hub drives the
 * pull-to-refresh indicator and toasts, while a MessageController handler opens a message view
 * when a matching event names a message. The registrations made in onCreate are undone in
 * onDestroy.
 */
package com.alibaba.cloudmail.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.alimei.SController;
import com.alibaba.cloudmail.AccountObserverHub;
import com.alibaba.cloudmail.Email;
import com.alibaba.cloudmail.MessageListContext;
import com.alibaba.cloudmail.MessageTextFormatter;
import com.alibaba.cloudmail.ObserverAdapter;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.messagelist.MessageController;
import com.alibaba.cloudmail.messagelist.MessageListAdapter;
import com.alibaba.cloudmail.pullrefresh.PullToRefreshAttacher;
import com.alibaba.cloudmail.util.ToastUtils;
import com.android.emailcommon.LogUtil;
import com.android.emailcommon.mail.MailError;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.AsyncRunner;
import com.android.emailcommon.utility.EmailUris;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;

/**
 * Activity that hosts the fragments, delegating the UI work to a {@link UIControllerBase}.
 */
public class EmailActivity extends BaseUserTrackFragmentActivity implements View.OnClickListener, FragmentInstallable, IActionFooter
        , MessageController.EventHandler{

	/**
	 * error message bar is for displaying error messages
	 */
    private ErrorMessageBar errorMessageBar;

    /**
     * the attacher for pulling refresh the list
     */
    private PullToRefreshAttacher attacher;

    /**
     * The controller that does the work of the UI.
     */
    private UIControllerBase controller;

    /**
     * the font scale seen at the last creation
     */
    private static float lastFontScale = -1;

    private AccountObserverHub accountObserverHub;

    /**
     * The same wrapped instance that is registered in onCreate must be passed to
     * unregisterObserver in onDestroy.
     */
    private SController.Callback transferCallback;

    /**
     * Receives send, message update, batch, account, attachment and load progress, all routed
     * through notifyProgress; only send progress also shows send-state toasts.
     */
    private final class TransferProgressCallback extends SController.Callback {
        /**
         * An accountId of -1 is ignored. With no error, progress 100 ends the pull-to-refresh
         * animation. With an error and an existing account, it ends the animation and shows the
         * formatted error, but only while the activity is resumed.
         */
        private void notifyProgress(MailError result, long accountId, int progress) {
            Account account = null;
            if (accountId != -1) {
                Log.d("EmailActivity", "progress = " + progress + " result =" + result);
                if (result == null) {
                    if (progress == 100) {
                        if(attacher != null) {
                            attacher.setRefreshComplete();
                        }
                    }
                } else {
                    account = Account.getAccountById(EmailActivity.this, accountId);
                    if (account != null){
                        String fmtMsg = MessageTextFormatter.format(EmailActivity.this, result);
                        if(attacher != null) {
                            attacher.setRefreshComplete();
                        }
                        if(resumed) {
                            ToastUtils.showTextToast(fmtMsg);
                        }
                    }
                }
            }
        }

        @Override
        public final void onSendProgress(MailError result, long accountId, long sentId, int progress) {
            notifyProgress(result, accountId, progress);
            // At the start of a send, the toast appears only for a valid sentId that differs from
            // lastSentId, so repeated 0 reports for the same message show it once.
            if (progress == 0 && result == null && sentId != -1 && sentId != lastSentId) {
                lastSentId = sentId;
                ToastUtils.showToast(R.string.sending_email);

            } else if (progress == 100 && result == null && Utility.isNetworkAvailable(getApplicationContext())) {
                lastSentId = sentId;
                ToastUtils.showToast(R.string.send_success);

            } else if (progress == 0 && result != null && sentId != -1) {
                ToastUtils.showToast(R.string.send_failed);
            }
        }

        @Override
        public final void onMessageUpdateProgress(MailError result, long accountId, long messageId, int progress,
                long sentId) {
            notifyProgress(result, accountId, progress);
        }

        @Override
        public final void onBatchProgress(MailError result, long accountId, long messageId, int progress,
                int total, ArrayList<Long> attachIds) {
            notifyProgress(result, accountId, progress);
        }

        @Override
        public final void onAccountProgress(MailError result, long accountId, int progress) {
            notifyProgress(result, accountId, progress);
        }

        @Override
        public final void onAttachmentProgress(MailError result, long accountId, long messageId, long attachementId, int progress) {
            Log.d("EmailActivity", "attachment id =" + attachementId );
            notifyProgress(result, accountId, progress);
        }

        @Override
        public final void onMessageLoadProgress(MailError result, long accountId, long messageId, int progress) {
            notifyProgress(result, accountId, progress);
        }
    }

    /**
     * id of the last message reported as sending or sent, avoiding duplicated
     * toasts
     */
    private long lastSentId = -1;

    /**
     * All requests tracked here are released in onDestroy.
     */
    private final AsyncRunner.ResourceHelper pendingRequests = new AsyncRunner.ResourceHelper();

	/**
	 * create a starting intent for this activity
	 * 
	 * @param from the context this activity start
	 * @param accountId the account id
	 * @return the starting intent
	 */
    public static Intent createIntent(Activity from, long accountId) {
        Intent intent = EmailUris.newIntent(from, EmailActivity.class);

        // An accountId of -1 means no account, so the ACCOUNT_ID extra is left out.
        if (accountId != -1) {
            intent.putExtra("ACCOUNT_ID", accountId);
        }

        return intent;
    }

	/**
	 * create a starting activity intent for opening a mailbox
	 * 
	 * @param from context
	 * @param accountId the account id
	 * @param mailboxId the mailbox id
	 * @return the starting intent
	 */
    public static Intent createMailboxIntent(Activity from, long accountId, long mailboxId) {
        // Unlike createIntent, -1 is rejected here; both ids are required, and either one missing
        // throws IllegalArgumentException.
        if(accountId == -1 || mailboxId == -1) {
            throw new IllegalArgumentException();
        }

        Intent intent = EmailUris.newIntent(from, EmailActivity.class);
        intent.putExtra("ACCOUNT_ID", accountId);
        intent.putExtra("MAILBOX_ID", mailboxId);
        return intent;
    }

	/**
	 * create a starting activity intent for opening a message
	 * 
	 * @param from context
	 * @param accountId the account id
	 * @param mailboxId the mailbox id
	 * @param messageId the message id
	 * @return the starting intent
	 */
    public static Intent createMessageIntent(Activity from, long accountId, long mailboxId,
            long messageId) {
        // All three ids are required; any -1 throws IllegalArgumentException.
        if(accountId == -1 || mailboxId == -1 || messageId == -1) {
            throw new IllegalArgumentException();
        }

        Intent intent = EmailUris.newIntent(from, EmailActivity.class);
        intent.putExtra("ACCOUNT_ID", accountId);
        intent.putExtra("MAILBOX_ID", mailboxId);
        intent.putExtra("MESSAGE_ID", messageId);
        return intent;
    }

    /**
     * this method is used by the fragments to get the controller
     * @return the controller
     */
    public final UIControllerBase getController() {
        return controller;
    }

    @Override
    protected void onCreate(Bundle bundle) {
    	createPage(EmailActivity.class.getSimpleName());
        if(LogUtil.LOG_ENABLED && Email.isDebug) {
        	Log.d("Email", this + " onCreate");
        }

        Resources r = getResources();
        float fontScale = r.getConfiguration().fontScale;
        // lastFontScale is static, so it carries across instances. -1 marks the first creation,
        // and a later creation with a different font scale releases MessageListItem resources
        // before any list is built.
        if(lastFontScale != -1 && lastFontScale != fontScale) {
            MessageListItem.releaseResources();
        }
        lastFontScale = fontScale;

        // The controller is created before super.onCreate, which may restore saved fragments that
        // reach it through installFragment or getController.
        controller = new DefaultUiController(this);

        super.onCreate(bundle);

        // Registered under key 10001 to receive events matching getEventMask; onDestroy
        // unregisters the same key.
        MessageController.getInstance(this).registerHandler(10001, this);

        final UIControllerBase controller = this.controller;
        setContentView(R.layout.email_activity_one_pane);
        attacher = PullToRefreshAttacher.create(this);
        if(LogUtil.LOG_ENABLED && Email.isDebug) {
            Log.d("Email", controller + " onActivityViewReady");
        }

        accountObserverHub = AccountObserverHub.getInstance(this);
        transferCallback = new ObserverAdapter<>(new Handler(),
                new TransferProgressCallback());
        // The observer is registered before the intent is checked, so it is in place even when
        // onCreate finishes early, and the unregister in onDestroy still matches it.
        accountObserverHub.registerObserver(transferCallback);

        final TextView errorMessageView = (TextView) findViewById(R.id.error_message);
        errorMessageView.setOnClickListener(this);
        final int barHeight = getResources().getDimensionPixelSize(R.dimen.error_message_height);
        // Tapping the error view dismisses this bar through onClick.
        errorMessageBar = new ErrorMessageBar(
                this, errorMessageView, barHeight);

        if(bundle != null) {
            // A saved bundle restores the controller's earlier state instead of reading the
            // intent.
            controller.restoreState(bundle);

        } else {
            /**
             * get the context from the intent
             */
            Intent intent = getIntent();
            MessageListContext listContext = MessageListContext.fromIntent(this, intent);

            /**
             * if the message list context is null, just jump to the welcome activity.
             *
             * if the message list context is not null, open the list
             * or, if the message is specified, open the message
             */
            if(listContext == null) {
                // Without a list context, the activity hands off to the welcome screen and returns
                // before activityReady is called.
                Welcome.startWelcomeActivity(EmailActivity.this);
                finish();
                return;

            } else {
                // MESSAGE_ID defaults to -1 when the intent names no message, and open receives
                // the value either way.
                long messageId = intent.getLongExtra("MESSAGE_ID", -1);
                controller.open(listContext, messageId);
            }
        }
        // Runs only after the controller has either restored its state or opened its content.
        controller.activityReady();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
    	if(LogUtil.LOG_ENABLED && Email.isDebug) {
    		Log.d("Email", this + " onSaveInstanceState");
    	}
        super.onSaveInstanceState(bundle);
        // The controller adds its own state after the activity's, and restoreState reads it back
        // in onCreate.
        this.controller.saveState(bundle);
    }

    public final PullToRefreshAttacher getAttacher() {
        return attacher;
    }

    @Override
    public final void installFragment(Fragment fragment) {
    	if(LogUtil.LOG_ENABLED && Email.isDebug) {
    		Log.d("Email", this + " onInstallFragment fragment=" + fragment);
    	}
        controller.installFragment(fragment);
    }

    @Override
    public final void uninstallFragment(Fragment fragment) {
    	if(LogUtil.LOG_ENABLED && Email.isDebug) {
    		Log.d("Email", this + " onUninstallFragment fragment=" + fragment);
    	}
        controller.uninstallFragment(fragment);
    }

    @Override
    protected void onStart() {
        if(LogUtil.LOG_ENABLED && Email.isDebug) {
            Log.d("Email", this + " onStart");
        }
        super.onStart();
        controller.startController();
    }

    private boolean resumed = false;

    @Override
    protected void onResume() {
        if(LogUtil.LOG_ENABLED && Email.isDebug) {
            Log.d("Email", this + " onResume");
        }
        super.onResume();

        // While Email.syncOn is set, the activity finishes on resume; resumed is still set and the
        // controller is still resumed in the same call.
        if(Email.syncOn) {
            finish();
        }
        // resumed gates the error toasts in TransferProgressCallback.
        resumed = true;
        controller.resumeController();
    }

    @Override
    protected void onPause() {
    	if(LogUtil.LOG_ENABLED && Email.isDebug) {
    		Log.d("Email", this + " onPause");
    	}
        super.onPause();
        // Cleared on pause so error toasts are not shown while the activity is in the background.
        resumed = false;
        final UIControllerBase controller = this.controller;
        if(LogUtil.LOG_ENABLED && Email.isDebug) {
            Log.d("Email", controller + " onActivityPause");
        }
    }

    @Override
    protected void onStop() {
    	if(LogUtil.LOG_ENABLED && Email.isDebug) {
    		Log.d("Email", this + " onStop");
    	}
        super.onStop();
    }

    @Override
    protected void onDestroy() {
    	if(LogUtil.LOG_ENABLED && Email.isDebug) {
    		Log.d("Email", this + " onDestroy");
    	}
        // Teardown mirrors onCreate: the progress observer, pending requests, the controller and
        // the 10001 handler are released before super.onDestroy.
        accountObserverHub.unregisterObserver(transferCallback);
        pendingRequests.releaseAll();
        controller.destroyController();
        MessageController.getInstance(this).unregisterHandler(10001);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 needs no handling. Code 2 refreshes the message list when the result is
        // RESULT_OK. Code 0 redraws the list adapter when data is returned.
        if(1 == requestCode) {
            // nothing to do for this request

        } else if(2 == requestCode) {
            if(resultCode == Activity.RESULT_OK) {
                if (controller.getMessageList() != null) {
                    controller.getMessageList().refresh();
                }
            }

        } else if(requestCode == 0) {
            MessageListAdapter adapter = controller.getMessageList() != null
                    ? controller.getMessageList().getAdapter() : null;
            if (adapter != null && data != null) {
                long messageId = data.getLongExtra("messageId", 0);
                adapter.notifyDataSetChanged();
            }
        }

        // Calling super still lets FragmentActivity pass the result on to fragments that started
        // the request.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The controller state needs no update here.
     */
    public final void ensureController() {
        final UIControllerBase controller = this.controller;
        if(controller != null) {
        }
    }

    @Override
    public void onBackPressed() {
    	if(LogUtil.LOG_ENABLED && Email.isDebug) {
    		Log.d("Email", this + " onBackPressed");
    	}
        // The controller gets the first chance to consume back; the default behavior runs when it
        // declines or no controller exists.
        if (controller == null || !controller.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.error_message:
        	errorMessageBar.dismiss();
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	menu.add("menu");
    	
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        
        // Returning false keeps the options panel from opening.
        return false;
    }

    @Override
    public boolean onSearchRequested() {
    	if(Email.isDebug) {
    		Log.d("Email", this + " onSearchRequested");
    	}
        final UIControllerBase controller = this.controller;
        // Returning true tells the platform that the search request was handled, here by the
        // controller.
        controller.startSearch();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

	@Override
	public final long getEventMask() {
        // Bit 64 selects which MessageController events reach handle, and handle tests the same
        // bit again.
        return 64L;
	}

	@Override
	public final void handle(final MessageController.MessageInfo info) {
        if((info.flags & 64L) != 0) {
        	// An extraId of -1 carries no message, so nothing is opened.
        	if(info.extraId != -1) {
                // Starting the activity is posted to the UI thread, so it does not depend on the
                // thread that delivered the event.
                runOnUiThread(new Runnable(){
					@Override
					public void run() {
						MessageViewActivity.start(EmailActivity.this, info.accountKey, info.mailboxKey, info.extraId);
					}
                	
                });
        	}
        }
	}

	@Override
	public final void addActionFooterCallback(UIControllerBase.ActionFooterCallback callback) {
		// Footer callbacks are held by the controller; this activity only forwards the add and
		// remove calls.
		controller.addActionFooterCallback(callback);
	}

	@Override
	public final void removeActionFooterCallback(UIControllerBase.ActionFooterCallback callback) {
		controller.removeActionFooterCallback(callback);
	}
	
}

/*
 * Shows one mail message, given account, mailbox and message ids as intent extras. onCreate
 * resolves the message id, falling back to a parcelled short message, and passes it to a UI
 * controller. For search results it instead builds the message fragment itself and shows it
 * through showFragment. Fragment install and uninstall calls go to the controller. exitMode is set
 * when a SlideView is dismissed, and it picks the back transition.
 */
package com.alibaba.cloudmail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alibaba.alimei.model.ShortMessage;
import com.alibaba.almpush.syncapi.util.ExceptionReporter;
import com.alibaba.cloudmail.MessageListContext;
import com.alibaba.cloudmail.R;

public class MessageViewActivity extends BaseUserTrackFragmentActivity implements
		FragmentInstallable {

	/**
	 * Cleared in onDestroy, so installFragment or uninstallFragment called after destruction
	 * throws NullPointerException.
	 */
	public UIControllerBase uiController;

	// 1 = normal exit, 2 = view was dismissed by sliding
	private int exitMode = 1;

	public static void start(Activity activity, long accountId, long mailboxId, long messageId) {
		Intent intent = new Intent();
		intent.setClass(activity, MessageViewActivity.class);
		intent.putExtra("ACCOUNT_ID", accountId);
		intent.putExtra("MAILBOX_ID", mailboxId);
		intent.putExtra("MESSAGE_ID", messageId);
		// When hosted inside a parent activity, the parent both starts the intent and gets the
		// transition, so the animation belongs to the activity that actually launched.
		if (activity.getParent() != null) {
			activity.getParent().startActivity(intent);
			activity.getParent().overridePendingTransition(R.anim.slide_left_enter, R.anim.no_slide);
		}
		else {
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_left_enter, R.anim.no_slide);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createPage(MessageViewActivity.class.getSimpleName());
		try {
			uiController = new DefaultUiController(this);
			this.setContentView(R.layout.message_view_layout);
			// 获取intent
			Intent intent = this.getIntent();
			ShortMessage msg = intent.getParcelableExtra("QUERY_SHORT_MESSAGE");
			boolean isShowSearchMessage = intent.getBooleanExtra(
					"IS_SHOW_SEARCH_MESSAGE", false);
			// -1 means no explicit id was passed.
			long messageId = intent.getLongExtra("MESSAGE_ID", -1L);
			// 初始正确的邮件列表上下文
			MessageListContext msgListContext = MessageListContext.fromIntent(this, intent);

			// 如果不是搜索显示邮件，才需要获取MessageId参数
			if (!isShowSearchMessage) {
				// The short message's id is used only when no explicit MESSAGE_ID was given.
				if (-1L == messageId && msg != null) {
					messageId = msg.mId;
				}
				if (-1L == messageId) {// -1 = unassigned
					finish();
				} else {
					// The controller gets its activity reference before openMessage, which may
					// need it.
					uiController.activity = this;
					uiController.openMessage(msgListContext, messageId);
				}
			} else {
				// This path needs a non-null msg; a null one throws NullPointerException here,
				// which the catch below reports before finishing the activity.
				MessageViewFragment messageFragment = MessageViewFragment.newInstance(msg.mServerId,
						msg);
				messageFragment.setActionEnabled(false);
				messageFragment.setShowSearchMessage(isShowSearchMessage);
				messageFragment.setMessageListContext(msgListContext);
				showFragment(messageFragment);
			}
		} catch (Exception e) {
			ExceptionReporter.report(e);
			finish();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		SlideView fl_message_view = (SlideView) this.findViewById(R.id.fl_message_view);
		if (fl_message_view == null) {
			try {
				// The exception is thrown and caught at once only to print a stack trace;
				// execution continues normally.
				throw new IllegalAccessException("SlideView is null, do not access!");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		int exitEnterAnim = R.anim.no_slide;
		int exitExitAnim = R.anim.slide_left_exit;

		// dismissed by sliding the view away
		if (exitMode == 2) {
			// A zero resource id means the revealed activity gets no enter animation.
			exitEnterAnim = 0;
			exitExitAnim = R.anim.slide_left_exit_long;
		}

		super.onBackPressed();
		// Called after super.onBackPressed has finished the activity, which is when the pending
		// transition takes effect.
		overridePendingTransition(exitEnterAnim, exitExitAnim);
	}

	@Override
	public final void installFragment(Fragment f) {
		uiController.installFragment(f);
	}

	@Override
	public final void uninstallFragment(Fragment f) {
		uiController.uninstallFragment(f);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

		if (!(fragment instanceof MessageViewFragment)) {
			try {
				throw new IllegalAccessException(
						"fragment is not MessageViewFragment, throw exception!!!");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Display a message in the message view fragment.
	 */
	public final void showFragment(Fragment f) {

		((MessageViewFragment) f).loadMessage(this);

		Intent originIntent = this.getIntent();
		if (originIntent != null) {
			Bundle bundle = originIntent.getExtras();
			if (bundle != null) {
				// Existing arguments are kept, and intent extras with the same keys overwrite
				// them; otherwise a copy of the extras becomes the arguments.
				if (f.getArguments() != null) {
					f.getArguments().putAll(bundle);
				} else {
					f.setArguments(new Bundle(bundle));
				}
			}
		}

		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// Replaces any fragment already in the container rather than stacking a new one.
		ft.replace(R.id.message_view_container, f);
		ft.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops the controller's back-reference to this activity so the destroyed activity is not
		// held.
		uiController.activity = null;
		uiController = null;

		overridePendingTransition(R.anim.no_slide, R.anim.slide_right_exit);
	}

	public void onViewDissmissed(View view) {
		if (view instanceof SlideView) {
			// Must be set before onBackPressed so the long slide exit without an enter animation
			// is chosen.
			exitMode = 2;
			onBackPressed();
		}
	}

}

/*
 * Screen for picking contacts and starting a conversation with them. On start it switches the
 * embedded ContactFragment's service into choose mode. It listens for selection changes to update
 * the OK button label. Pressing OK with no chosen members shows a tip. Otherwise it disables the
 * button, shows a progress dialog and asks the service to create a conversation titled with the
 * user's nickname. A failure undoes the disabled state and the dialog.
 */
package com.alibaba.openim.demo.imkit.contact.controller;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.R;
import com.alibaba.openim.demo.util.AndTools;
import com.alibaba.openim.demo.util.DemoUtil;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;

public class NewChatActivity extends FragmentActivity {
	private static final String TAG = "NewChatActivity";
	private ContactFragment mContactFragment;

	private final int MENU_BTN_OK = Menu.FIRST;
	private View mActionView;
	private Button mOkButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The keyboard mode is set before super.onCreate so it is in place before the window
		// content is built.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newchat_layout);
		initActionBar();
		initChooseView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Looked up in onStart, so the fragment from the layout exists; later code dereferences it
		// without a null check.
		mContactFragment = (ContactFragment) this.getSupportFragmentManager().findFragmentById(R.id.newchat_fragment);
		mContactFragment.mService.setChooseMode(true);
		mContactFragment.mService.setOnSelectMemChangedListener(new OnSelectMemChangedListener() {
			@Override
			public void onChanged(int changed) {
				setActionButtonText(changed);
			}
		});
	}
	
	protected void initActionBar() {
	}

	private void initChooseView() {
		mActionView = LayoutInflater.from(this).inflate(R.layout.actbar_button, null);
		mOkButton = (Button) mActionView.findViewById(R.id.btn_ok);
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // mChooseMap holds the selected members; an empty map blocks creation and only
                // shows a tip.
                if (mContactFragment.mService.mChooseMap.size() == 0){
                    AndTools.showToast(NewChatActivity.this, R.string.new_chat_choose_tip);
                } else {
                    // Disabling the button stops a second tap from starting a second create
                    // request while this one runs.
                    mOkButton.setEnabled(false);
                    String title = IM.getNickerName();
					DemoUtil.showProgressDialog(NewChatActivity.this, "正在创建会话...");
                    mContactFragment.mService.createConversation(NewChatActivity.this, title, new Callback<Conversation>() {
                        @Override
                        public void onSuccess(Conversation conversation) {
                        }

                        @Override
                        public void onProgress(Conversation conversation, int i) {

                        }

                        @Override
                        public void onException(String s, String reason) {
							// The error path re-enables the button and closes the progress dialog,
							// so the user can try again.
							DemoUtil.dismissProgressDialog();
                            mOkButton.setEnabled(true);
                            Log.e(TAG, getResources().getString(R.string.new_chat_conversation_fail) + ".code=" + s + " reason=" + reason);
                            AndTools.showToast(NewChatActivity.this, R.string.new_chat_conversation_fail);
                        }
                    });
                }
            }
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// mActionView is built in onCreate before the menu is created, so the OK button is placed
		// in the action bar with a count of zero.
		if (mActionView != null) {
			MenuItem item = menu.add(Menu.NONE, Menu.FIRST, 0, R.string.sure);
			item.setActionView(mActionView);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			setActionButtonText(0);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 设置按钮文本
	 */
	private void setActionButtonText(int count){
		// The label is the sure string followed by the count in parentheses; for example, 3
		// selected gives the sure text plus "(3)". A count of 0 uses the disabled-looking
		// background.
		mOkButton.setText(String.format("%s(%d)", getString(R.string.sure), count));
		if (count == 0){
			mOkButton.setBackgroundResource(R.drawable.actbar_btn_selector_disable);
		} else {
			mOkButton.setBackgroundResource(R.drawable.actbar_btn_selector);
		}
	}
}

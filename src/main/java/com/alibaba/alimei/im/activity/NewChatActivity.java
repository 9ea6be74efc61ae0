/*
 * Lets the user pick contacts and create a conversation with them. onStart switches the layout's
 * ContactFragment into choose mode, and its selection-count callback keeps the OK button's label
 * and background in step. Pressing OK with a non-empty selection disables the button, shows a
 * progress dialog and asks the fragment's service to create the conversation, using the user's
 * nickname as the default name. On failure the dialog is dismissed, the button is re-enabled and a
 * toast is shown. The button view is built in onCreate and attached to the menu in
 * onCreateOptionsMenu.
 */
package com.alibaba.alimei.im.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.alibaba.cloudmail.activity.BaseUserTrackFragmentActivity;
import com.alibaba.cloudmail.R;
import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.imkit.contact.controller.ContactFragment;
import com.alibaba.openim.demo.imkit.contact.controller.OnSelectMemChangedListener;
import com.alibaba.openim.demo.util.AndTools;
import com.alibaba.openim.demo.util.DemoUtil;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;

public class NewChatActivity extends BaseUserTrackFragmentActivity {

    private View actionBarView;
    private Button okButton;
    /**
     * 通讯录fragment
     */
    private ContactFragment contactFragment;

    private final int chooseMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //键盘不自动弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newchat_layout);

        initViews();
        setupOkButton();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The fragment is looked up on every start, so choose mode and the count listener are
        // reinstalled each time the activity starts again.
        contactFragment = (ContactFragment) getSupportFragmentManager().findFragmentById(R.id.newchat_fragment);
        contactFragment.mService.setChooseMode(true);
        contactFragment.mService.setOnSelectMemChangedListener(new OnSelectMemChangedListener() {
            @Override
            public void onChanged(int count) {
                updateOkButton(count);
            }
        });
    }

    protected void initViews(){

    }

    private void setupOkButton(){
        //actionbar => ok button
        actionBarView = LayoutInflater.from(this).inflate(R.layout.actbar_button, null);
        okButton = (Button)actionBarView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size of mChooseMap is the number of chosen contacts. When it is empty, only
                // a tip is shown and the button stays enabled.
                if(contactFragment.mService.mChooseMap.size() == 0){
                    // 没有选择联系人时提示
                    AndTools.showToast(NewChatActivity.this, R.string.new_chat_choose_tip);
                    return;
                }
                // Disabling the button stops a second create request while one is in flight.
                // onException turns it back on.
                okButton.setEnabled(false);
                String defaultName = IM.getNickerName();
                DemoUtil.showProgressDialog(NewChatActivity.this, getString(R.string.alm_chat_creating));
                contactFragment.mService.createConversation(NewChatActivity.this, defaultName, new Callback<Conversation>() {
                    @Override
                    public void onProgress(Conversation conversation, int progress) {
                        // onProgress forwards to onConversationProgress, and onSuccess to
                        // onConversationCreated. Both are hooks declared inside this callback.
                        onConversationProgress(conversation, progress);
                    }

                    public void onConversationCreated(Conversation conversation) {

                    }

                    @Override
                    public void onSuccess(Conversation result) {
                        onConversationCreated(result);
                    }

                    @Override
                    public void onException(String s, String s1) {
                        DemoUtil.dismissProgressDialog();
                        okButton.setEnabled(true);
                        // Logs the service's error code and reason next to the localized failure
                        // text.
                        Log.e("NewChatActivity", NewChatActivity.this.getResources().getString(R.string.new_chat_conversation_fail) + ".code=" + s + " reason=" + s1);
                        AndTools.showToast(NewChatActivity.this, R.string.new_chat_conversation_fail);
                    }

                    public void onConversationProgress(Conversation conversation, int progress) {

                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (actionBarView != null) {
            // Menu item ID 1 carries the inflated button layout as its action view.
            // updateOkButton(0) starts the label at "(0)" with the disabled background.
            MenuItem addItem= menu.add(Menu.NONE, 1, 0, R.string.sure);
            addItem.setActionView(actionBarView);
            addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            updateOkButton(0);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("DefaultLocale")
    private void updateOkButton(int count){
        // With three contacts chosen, the label becomes the confirm text followed by "(3)". Only
        // the background changes here, never the enabled state; the click handler itself rejects
        // an empty selection.
        okButton.setText(String.format("%s(%d)", getString(R.string.sure), count));
        if(count == 0){
            //set invalid ok button background
            okButton.setBackgroundResource(R.drawable.actbar_btn_selector_disable);
        } else {
            okButton.setBackgroundResource(R.drawable.actbar_btn_selector);
        }
    }

}

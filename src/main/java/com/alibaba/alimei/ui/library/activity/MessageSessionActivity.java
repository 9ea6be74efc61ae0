/*
 * Opens a mail conversation through one of two intent paths that both end in showSession. An
 * intent carrying a MailSnippetModel, with an optional FolderModel, is shown at once. An intent
 * carrying only a server id first queries the mail's detail through MailFacade, using the account
 * given in the intent or else the current account. The activity finishes when the server id is
 * missing, when the query returns a null detail, and when the query fails.
 */
package com.alibaba.alimei.ui.library.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.mail.base.activity.base.BaseActivity;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.fragment.BaseMessageSessionFragment;
import com.alibaba.alimei.ui.library.fragment.MessageSessionFragment;
import com.alibaba.cloudmail.R;

import app.account4.MailFacade;

/**
 * Shows one mail conversation: hosts a MessageSessionFragment bound to the conversation's snippet
 * and opens a mail of it in MailDetailActivity. Started with a snippet, or with a mail's server id
 * whose snippet is loaded first.
 */
public class MessageSessionActivity extends BaseActivity {

    static final String EXTRA_MAIL_MODEL = "key_mail_model";
    static final String EXTRA_FOLDER_MODEL = "key_folder_model";
    static final String EXTRA_ACCOUNT_NAME = "key_account_name";
    static final String EXTRA_SERVER_ID = "key_server_id";

    private MessageSessionFragment sessionFragment;

    /**
     * Passes a null account name, so onCreate falls back to the current account.
     */
    public static void start(Context context, String serverId) {
        launch(context, null, serverId);
    }

    public static void launch(Context context, String accountName, String mailId) {
        Intent intent = new Intent(context, MessageSessionActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_NAME, accountName);
        intent.putExtra(EXTRA_SERVER_ID, mailId);
        startActivity(context, intent);
    }

    /**
     * Both models travel as Parcelable extras, and onCreate checks for the snippet before anything
     * else.
     */
    public static void launchWithModel(Context context, MailSnippetModel model, FolderModel folder) {
        Intent intent = new Intent(context, MessageSessionActivity.class);
        intent.putExtra(EXTRA_MAIL_MODEL, model);
        intent.putExtra(EXTRA_FOLDER_MODEL, folder);
        startActivity(context, intent);
    }

    public static void open(Context context, MailSnippetModel model, FolderModel folder) {
        launchWithModel(context, model, folder);
    }

    /**
     * A context that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK is
     * added; without it Android refuses to start the activity from such a context.
     */
    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_message_session_activity);
        Intent intent = getIntent();
        // When a snippet extra is present it takes precedence, and any server id or account extras
        // are ignored.
        MailSnippetModel model = intent.getParcelableExtra(EXTRA_MAIL_MODEL);
        if (model != null) {
            showSession(model, intent.<FolderModel>getParcelableExtra(EXTRA_FOLDER_MODEL));
            return;
        }
        String serverId = intent.getStringExtra(EXTRA_SERVER_ID);
        // With no server id there is nothing to load, so the screen closes instead of staying
        // empty.
        if (TextUtils.isEmpty(serverId)) {
            finish();
            return;
        }
        String accountName = intent.getStringExtra(EXTRA_ACCOUNT_NAME);
        if (TextUtils.isEmpty(accountName)) {
            accountName = MailFacade.getAccountApi().getCurrentAccountName();
        }
        // Runs asynchronously, so the callback may arrive after the user has left; onSuccess
        // checks for that case first.
        MailFacade.getMailApi(accountName).queryMailDetail(serverId, false, new ResultCallback<MailDetailModel>() {
            @Override
            public void onSuccess(MailDetailModel detail) {
                // Skips work when the activity is already closing, so no fragment is committed
                // onto a screen that is going away.
                if (isFinishing()) {
                    return;
                }
                if (detail == null) {
                    finish();
                    return;
                }
                // The loaded detail model is passed as the session's snippet, and no folder is
                // known on this path.
                showSession(detail, null);
            }

            @Override
            public void onException(AlimeiSdkException e) {
                finish();
            }
        });
    }

    /**
     * Builds a new fragment on each call and binds the conversation, folder and callback to it
     * before it is attached.
     */
    private void showSession(MailSnippetModel model, FolderModel folder) {
        sessionFragment = new MessageSessionFragment();
        sessionFragment.bindSession(this, model);
        sessionFragment.setFolder(folder);
        sessionFragment.setCallback(new BaseMessageSessionFragment.SessionCallback() {
            @Override
            public void onSnippetSelected(MailSnippetModel mailSnippet) {
                MailDetailActivity.start(MessageSessionActivity.this, mailSnippet);
            }

            // Edit-mode changes need no handling here.
            @Override
            public void onModeChanged(boolean editMode) {
            }

            @Override
            public void onBack() {
                finish();
            }
        });
        // commitAllowingStateLoss lets this commit run even after the activity's state was saved,
        // which can happen because showSession is also reached from the async callback; the cost
        // is that the commit may be lost when that state is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.message_session_container, sessionFragment)
                .commitAllowingStateLoss();
    }

    /** The mail the hosted session screen pages to, and how it closes (1: slid away). */
    private MailSnippetModel currentMail;
    private int closeMode;

    public void setCurrentMail(MailSnippetModel mail) {
        this.currentMail = mail;
    }

    public void setCloseMode(int closeMode) {
        this.closeMode = closeMode;
    }
}

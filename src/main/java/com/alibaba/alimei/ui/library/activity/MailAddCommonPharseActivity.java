/*
 * Lets the user type a quick-reply phrase and saves it for one account through that account's
 * QuickReplyApi. onCreate requires a non-empty account_name extra and finishes at once without
 * one. Otherwise it sets the layout, configures the action bar with confirm disabled, binds the
 * input and attaches a TextWatcher. The watcher enables confirm only while the input holds text,
 * and confirm runs savePhrase, whose callback finishes the activity with the phrase and a success
 * or failure result code. onDestroy detaches the watcher.
 */
package com.alibaba.alimei.ui.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.api.QuickReplyApi;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.Callback2;

import app.log4.Logger2;

public class MailAddCommonPharseActivity extends BaseActivity {
    private static transient IpChange $ipChange;
    /**
     * Account the phrase is saved for; parseArgs sets it from the account_name extra.
     */
    private String accountName;
    private EditText phraseInput;
    /**
     * A single shared instance, so onDestroy removes exactly the watcher that addInputWatcher
     * added.
     */
    private TextWatcher phraseTextWatcher = new TextWatcher() {
        private static transient IpChange $ipChange;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "563487811")) {
                change.ipc$dispatch("563487811", new Object[]{this, s, start, count, after});
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-2098564509")) {
                change.ipc$dispatch("-2098564509", new Object[]{this, s, start, before, count});
                return;
            }
            // Typing "ok" enables confirm, and deleting back to empty disables it again, matching
            // the disabled state set in initActionBar.
            MailAddCommonPharseActivity.this.getActionBarAction().enableRightButton(!TextUtils.isEmpty(s));
        }

        @Override
        public void afterTextChanged(Editable s) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1902209024")) {
                change.ipc$dispatch("-1902209024", new Object[]{this, s});
            }
        }
    };

    /**
     * Result code -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED. The phrase is put under
     * mail_key_data in both cases, so the caller gets the text even when saving failed.
     */
    private void finishWithResult(boolean result, String pharse) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1050509274")) {
            change.ipc$dispatch("-1050509274", new Object[]{this, result, pharse});
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("mail_key_data", pharse);
        setResult(result ? -1 : 0, intent);
        finish();
    }

    private void initActionBar() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1384568074")) {
            change.ipc$dispatch("1384568074", new Object[]{this});
            return;
        }
        setLeftButton(UiResourceIds.actionBarBack);
        setLeftClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                MailAddCommonPharseActivity.this.onLeftClick(view);
            }
        });
        setTitle(UiResourceIds.addPharseTitle);
        setRightButton(UiResourceIds.addPharseConfirm);
        // Confirm starts disabled because the input is empty when the screen opens; the watcher
        // toggles it afterwards.
        getActionBarAction().enableRightButton(false);
        getActionBarAction().showRightButton(true);
        setRightClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                MailAddCommonPharseActivity.this.onRightClick(view);
            }
        });
    }

    /**
     * Returns false for a null or empty account_name, which makes onCreate finish before any view
     * is set up.
     */
    private boolean parseArgs() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1054543478")) {
            return (Boolean) change.ipc$dispatch("-1054543478", new Object[]{this});
        }
        this.accountName = getIntent().getStringExtra("account_name");
        return !TextUtils.isEmpty(this.accountName);
    }

    /**
     * Does nothing for empty text, or when AliMailSDK returns no API for the account; the screen
     * then stays open. Otherwise the activity finishes only from the callback. onSuccess reports
     * RESULT_OK whatever Boolean it receives, and onException logs the error and reports
     * RESULT_CANCELED.
     */
    private void savePhrase() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1279735033")) {
            change.ipc$dispatch("1279735033", new Object[]{this});
            return;
        }
        // Final so that the anonymous callback can return the same text it saved.
        final String phrase = this.phraseInput.getText().toString();
        if (!TextUtils.isEmpty(phrase)) {
            QuickReplyApi api = AliMailSDK.getQuickReplyApi(this.accountName);
            if (api != null) {
                api.addPharse(phrase, new Callback2<Boolean>() {
                    private static transient IpChange $ipChange;

                    @Override
                    public void onException(AlimeiSdkException error) {
                        IpChange change1 = $ipChange;
                        if (AndroidInstantRuntime.support(change1, "922667288")) {
                            change1.ipc$dispatch("922667288", new Object[]{this, error});
                            return;
                        }
                        Logger2.error("MailAddCommonPharseActivity", "saveResult exception", error);
                        MailAddCommonPharseActivity.this.finishWithResult(false, phrase);
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        IpChange change1 = $ipChange;
                        if (AndroidInstantRuntime.support(change1, "1807687052")) {
                            change1.ipc$dispatch("1807687052", new Object[]{this, result});
                            return;
                        }
                        MailAddCommonPharseActivity.this.finishWithResult(true, phrase);
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "153110716")) {
            change.ipc$dispatch("153110716", new Object[]{this, savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        if (!parseArgs()) {
            Logger2.verbose("MailAddCommonPharseActivity", "initArgs fail for accountName is empty");
            finish();
            return;
        }
        setContentView(LayoutIds2.addCommonPharse);
        initActionBar();
        this.phraseInput = (EditText) retrieveView(ResourceIds.commonPharseEdit);
        addInputWatcher();
        // Focus goes to the input so the user can start typing at once.
        this.phraseInput.requestFocus();
    }

    @Override
    protected void onDestroy() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1501313276")) {
            change.ipc$dispatch("1501313276", new Object[]{this});
            return;
        }
        super.onDestroy();
        // The input is never bound when the activity finishes early for a missing account name
        if (this.phraseInput != null) {
            this.phraseInput.removeTextChangedListener(this.phraseTextWatcher);
        }
    }

    @Override
    protected boolean isEnableActionBar() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-530480437")) {
            return (Boolean) change.ipc$dispatch("-530480437", new Object[]{this});
        }
        return true;
    }

    private void addInputWatcher() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "379331407")) {
            change.ipc$dispatch("379331407", new Object[]{this});
            return;
        }
        this.phraseInput.addTextChangedListener(this.phraseTextWatcher);
    }

    /**
     * Finishes without calling setResult, so the caller gets the default canceled result with no
     * data.
     */
    private void onLeftClick(View view) {
        finish();
    }

    private void onRightClick(View view) {
        savePhrase();
    }
}

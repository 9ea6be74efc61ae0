/*
 * A compose fragment that changes how the sender account is switched. onAccountSelected looks up
 * the chosen account through the SDK; on success it stores the account in the compose UI data,
 * shows its name and saves the UI. onActivityResult applies a pending selectedAccount when request
 * 100 returns RESULT_OK, and clears both pending fields after every result.
 */
package com.alibaba.alimei.mail.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.alibaba.alimei.activity.mailCompose.MessageComposeFragment;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.model.contact.SendMailAccount;
import com.alibaba.alimei.widget.mail.CustomListDialog;

@SuppressLint("ValidFragment")
public class MessageComposeFragmentEx extends MessageComposeFragment {

    public MessageComposeFragmentEx(Intent data, MessageComposeListener messageComposeListener) {
        super(data, messageComposeListener);
    }

    public static MessageComposeFragmentEx newInstance2(Intent data, MessageComposeListener messageComposeListener) {
        return new MessageComposeFragmentEx(data, messageComposeListener);
    }
    /**
     * Kept for the platform, which recreates fragments through a public no-argument constructor.
     */
    public MessageComposeFragmentEx() {
    }


    @Override
    protected void onAccountSelected(final SendMailAccount account, final CustomListDialog dialog) {
        AlimeiSdk.getAccountApi().queryAccountByName(account.accountName, new SDKListener<UserAccountModel>() {
            @Override
            public void onException(SdkException exception) {
                // If the lookup fails, the dialog is closed and the sender stays unchanged.
                dialog.dismiss();
            }

            @Override
            public void onSuccess(UserAccountModel result) {
                // Success only decides that the switch happens. The value stored is the
                // SendMailAccount picked in the dialog, not the returned model.
                updateSenderAccount(result);
            }

            void updateSenderAccount(final UserAccountModel accountModel) {
                getComposeUiData().mSendMailAccount = account;
                mSenderView.setText(account.accountName);

                onSaveUi();
                dialog.dismiss();
            }
        });
    }

    private CustomListDialog accountDialog;
    private SendMailAccount selectedAccount;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode==100){
            if (resultCode == Activity.RESULT_OK && selectedAccount != null) {
                getComposeUiData().mSendMailAccount = selectedAccount;
                mSenderView.setText(selectedAccount.accountName);
                onSaveUi();
            }

            if (accountDialog != null && !accountDialog.isDismiss()) {
                accountDialog.dismiss();
            }
        }

        // Reset after every result, whatever the request code, so a stale selection is never
        // applied later.
        accountDialog = null;
        selectedAccount = null;
    }
}

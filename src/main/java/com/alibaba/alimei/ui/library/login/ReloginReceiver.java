/*
 * Forwards relogin broadcasts to the provider picked by the SDK's configured mail type, which then
 * handles logout for the account and relogin type carried in the intent's extras; null intents and
 * other actions are ignored.
 */
package com.alibaba.alimei.ui.library.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import account.AccountBroadcastActions;

import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.ProviderRegistry;

public class ReloginReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if(TextUtils.equals(intent.getAction(), AccountBroadcastActions.ACTION_RELOGIN)) {
            // Falls back to the context held by the SDK when the broadcast delivers none.
            Context appContext = context == null ? AliMailSDK.getContext() : context;
            // Either extra is null if the sender left it out, and it is passed on to handleLogout
            // unchanged.
            String accountId = intent.getStringExtra("extra_account_id");
            String reloginType = intent.getStringExtra("extra_type");
            ProviderRegistry
                    .getProvider(AliMailSDK.getMailConfig().getMailType())
                    .handleLogout(appContext, accountId, reloginType);
        }
    }
}

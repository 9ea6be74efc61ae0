package c2;

import android.content.Context;
import android.content.Intent;

import account.AccountBroadcastActions;
import app.account.api.FrameworkFacade;

/**
 * Tells the app that an account must log in again: a relogin broadcast inside the app's package,
 * carrying the account name as extra_account_id.
 */
public final class AccountReloginHandler {

    private AccountReloginHandler() {
    }

    public static void notifyRelogin(String accountName) {
        Context context = FrameworkFacade.getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(AccountBroadcastActions.ACTION_RELOGIN);
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra_account_id", accountName);
        context.sendBroadcast(intent);
    }
}

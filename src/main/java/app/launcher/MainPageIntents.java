/*
 * Builds the implicit VIEW intent that opens the main page through the app's own scheme, carrying
 * the account name plus any caller extras.
 */
package app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.route.AppInfo;
import app.util4.StringUtils2;

public class MainPageIntents {
    private static transient IpChange $ipChange;

    public static Intent createMainPageIntent(Context context, String accountName, Bundle bundle) {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "203118393")) {
            return (Intent) iPatchRedirect.ipc$dispatch("203118393", new Object[]{context, accountName, bundle});
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(StringUtils2.concatStrings(AppInfo.schemeBase, "/page/main")));
        // With a null context the package stays unset, and NEW_TASK is still added because null is
        // not an Activity.
        if (context != null) {
            intent.setPackage(context.getPackageName());
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        intent.putExtra("account_name", accountName);
        // Put after account_name, so a bundle key "account_name" replaces the argument.
        intent.putExtras(bundle);
        return intent;
    }
}

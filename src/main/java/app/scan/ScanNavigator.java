/*
 * Opens the scan-login screens through ActivityRouter by building routes on AppInfo.schemeBase.
 * The three scan-page methods all go to the same route and differ only in whether they pass extras
 * or ask for a result. startVerifyPage packs the account and QR code into a bundle before opening
 * the verify page.
 */
package app.scan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.route.ActivityRouter;
import app.route.AppInfo;

public class ScanNavigator {

    public static void startVerifyPage(Context context, String account, String qrcode){
        Bundle bundle = new Bundle();
        bundle.putString("account_name", account);
        bundle.putString("alimail.action.qr.code", qrcode);
        ActivityRouter.openUrlWithExtras(context, AppInfo.schemeBase + "/scan_login_verify_page", bundle);
    }

    public static void openScanPage(Context context) {
        ActivityRouter.openUrl(context, AppInfo.schemeBase + "/launcher_scan_page");
    }

    public static void openScanPageWithExtras(Context context,Bundle bundle) {
        ActivityRouter.openUrlWithExtras(context, AppInfo.schemeBase + "/launcher_scan_page",bundle);
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public static void openScanPageForResult(Context context,Bundle bundle,int requestCode) {
        ActivityRouter.openUrlForResult((Activity) context, AppInfo.schemeBase + "/launcher_scan_page",bundle,requestCode);
    }
}

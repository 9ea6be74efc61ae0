/*
 * Stand-in for the kakalib scan SDK's helpers that its dialogs call (the SDK is not served): clipboard,
 * installed-app checks and starts, opening a URL, links in a text view.
 */
package com.cyrarex.kakalib.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Helpers for the scan dialogs: clipboard copy, checking for and launching an app by package name,
 * opening a URL in a browser, and linking web URLs in a text view. openHuoyanDownloadPage does
 * nothing while huoyanDownloadUrl is null.
 */
public class KaKaLibUtils {

    /** The scan app's download page; the host sets it where it has one. */
    public static String huoyanDownloadUrl = null;

    public static boolean copyTextToClipboard(Context context, String text) {
        if (context == null || text == null) {
            return false;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return false;
        }
        cm.setPrimaryClip(ClipData.newPlainText("kakalib", text));
        return true;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openHuoyanDownloadPage(Context context) {
        openAnUrlByBrowser(context, huoyanDownloadUrl);
    }

    public static void openAnUrlByBrowser(Context context, String url) {
        if (context == null || url == null || url.length() == 0) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            KakaLibLog.Loge("KaKaLibUtils", "no browser for " + url);
        }
    }

    public static void setTextViewFilterUrl(Context context, TextView textView, String text) {
        textView.setText(text);
        Linkify.addLinks(textView, Linkify.WEB_URLS);
    }
}

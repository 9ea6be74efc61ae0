/*
 * Static helpers for the IM and login screens. They show short and long toasts, convert dp to
 * pixels, hide the keyboard, check for a connected network and test a mobile number. Most of them
 * return quietly on a null context, text or view.
 */
package com.alibaba.openim.demo.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Small Android helpers of the IM screens: toasts, dp conversion, keyboard, network state and the
 * mobile-number check of the phone login.
 */
public final class AndTools {
    /**
     * Static helpers only; the class is never instantiated.
     */
    private AndTools() {
    }

    public static void showToast(Context context, String text) {
        if (context != null && text != null) {
            // The application context keeps the toast from holding on to a screen that may close
            // while it shows.
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    /** A longer message than a toast's; the screen's own context. */
    public static void showTips(Context context, String text) {
        if (context != null && text != null) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public static int dp2px(Context context, float dp) {
        // Rounds half up. For example, 3dp at density 1.5 is 4.5, plus 0.5 gives 5.0, which
        // becomes 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing if there is no input service or no view to take the window token from.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, as does a network that exists but
        // is not connected.
        return info != null && info.isConnected();
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean checkMobile(String number) {
        // matches tests the whole string, so a number with spaces or a +86 prefix fails.
        return number != null && number.matches("1\\d{10}");
    }
}

/*
 * Stand-in for the kakalib scan SDK's hand-off to the shopping client (the SDK and that client are not
 * here): opens the client's search list by its VIEW link when an app on the device takes it.
 */
package com.cyrarex.kakalib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class KakaLibCallTaoBaoClientUtil {
    public static void goTaobaoClientSearchListActivity(Context context, String keyword) {
        if (context == null) {
            return;
        }
        String url = "taobao://s.taobao.com/search" + (keyword == null ? "" : "?q=" + Uri.encode(keyword));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            KakaLibLog.Logi("KakaLib", "no client for the search list");
        }
    }
}

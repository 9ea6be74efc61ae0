/*
 * Stand-in for the Agoo push SDK (a vendor SDK with no public artifact; the name is the one the
 * app calls): reads a launch intent for a notification click. j hands the intent to k when it
 * carries a push message body, else hands k null.
 */
package com.taobao.agoo;

import android.content.Context;
import android.content.Intent;

public abstract class a_2 {
    public final void j(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getStringExtra("body") != null) {
            k(intent);
        } else {
            k(null);
        }
    }

    public abstract void k(Intent intent);
}

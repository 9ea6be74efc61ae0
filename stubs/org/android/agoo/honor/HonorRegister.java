/*
 * Stand-in for Agoo's Honor push channel (the Agoo SDK has no public artifact). There is no Honor
 * push service on this device, so no token is obtained.
 */
package org.android.agoo.honor;

import android.content.Context;
import android.util.Log;

public class HonorRegister {

    public static void register(Context context) {
        Log.i("HonorRegister", "no Honor push service; no token");
    }
}

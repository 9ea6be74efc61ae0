/*
 * Stand-in for the Taobao Android SDK's MainHandler (android.taobao.util, a vendor SDK with no public
 * artifact): a Handler on the given looper that hands its messages to a callback.
 */
package android.taobao.util;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {

    public MainHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }
}

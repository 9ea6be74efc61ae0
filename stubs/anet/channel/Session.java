/*
 * Stand-in for the network SDK's Session (anet, a vendor SDK with no public artifact). The app only
 * configures the native TNET log at start; there is no native transport here, so nothing is logged.
 */
package anet.channel;

import android.content.Context;

public class Session {

    public static void configTnetALog(Context context, String logDir, int maxFileSize, int maxFileCount) {
    }
}

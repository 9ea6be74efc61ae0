/*
 * Stand-in for the network SDK's SessionCenter (anet, a vendor SDK with no public artifact): the
 * entry that the application starts with its context and app key. There are no long-lived sessions
 * here (no server of that SDK): init only starts the network status helper, and a heartbeat ping
 * finds no session to ping.
 */
package anet.channel;

import android.content.Context;

import anet.channel.util.NetworkStatusHelper;

public class SessionCenter {

    private static final SessionCenter INSTANCE = new SessionCenter();

    public static SessionCenter getInstance() {
        return INSTANCE;
    }

    public static synchronized void init(Context context, String key) {
        NetworkStatusHelper.startListener(context);
    }

    public void onPing() {
    }
}

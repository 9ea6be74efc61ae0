/*
 * Holds one process-wide INetTracker in a static field; the last value set wins, and get returns
 * null until something is set.
 */
package anet.channel;

import anet.channel.statist.INetTracker;

public class Awcn {

    public static final String MODULE = "Awcn";

    private static INetTracker sNetTracker;

    public static void setNetTracker(INetTracker tracker) {
        sNetTracker = tracker;
    }

    public static INetTracker getNetTracker() {
        return sNetTracker;
    }
}

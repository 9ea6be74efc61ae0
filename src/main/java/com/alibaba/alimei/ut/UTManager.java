package com.alibaba.alimei.ut;

/**
 * Holds the app's page/event reporting hook; null until one is set, and callers skip reporting then.
 */
public class UTManager {

    private static IUTInterface sUTInterface;

    public static IUTInterface getUTInterface() {
        return sUTInterface;
    }

    public static void setUTInterface(IUTInterface utInterface) {
        sUTInterface = utInterface;
    }
}

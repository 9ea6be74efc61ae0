package com.alibaba.alimei.util;

/**
 * App-wide state flags of the older screens.
 */
public class AppState {

    /** Set when the Alilang SDK reports a passed gesture check (the app counts as having been away). */
    public static boolean background;
}

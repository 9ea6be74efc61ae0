package com.alibaba.alimei.ui.library.stat;

import app.analytics2.UtEventTracker;

/**
 * Analytics points of the mail search.
 */
public class SearchStat {

    /**
     * Back pressed while the search panel is open.
     */
    public static void trackSearchExit() {
        UtEventTracker.sendEvent("search_exit", null);
    }
}

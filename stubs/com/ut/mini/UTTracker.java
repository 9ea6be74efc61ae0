/*
 * Stand-in for the UT analytics SDK (a vendor SDK with no public artifact). It keeps the last
 * hits sent and the pages in view in this process; it uploads nothing.
 */
package com.ut.mini;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

public class UTTracker {
    private static final int MAX_HITS = 100;
    private final Deque<Map<String, String>> hits = new ArrayDeque<>();
    private final Map<Object, Boolean> pagesInView = new IdentityHashMap<>();

    public synchronized void send(Map<String, String> hit) {
        if (hit == null) {
            return;
        }
        if (hits.size() == MAX_HITS) {
            hits.removeFirst();
        }
        hits.addLast(hit);
    }

    public synchronized void pageAppear(Object page) {
        if (page != null) {
            pagesInView.put(page, Boolean.TRUE);
        }
    }

    public synchronized void pageDisAppear(Object page) {
        if (page != null) {
            pagesInView.remove(page);
        }
    }
}

/*
 * obtain looks the name up in a static map and, on a miss, creates and stores a ServiceThread.
 * Later calls with that name get the same thread.
 */
package e4;

import java.util.HashMap;
import java.util.Map;

/**
 * One ServiceThread per name, started on first use.
 */
public final class ThreadManager {

    /**
     * Entries are never removed, so each thread stays for the process.
     */
    private static final Map<String, ServiceThread> sThreads = new HashMap<String, ServiceThread>();

    private ThreadManager() {
    }

    public static synchronized ServiceThread obtain(String name) {
        ServiceThread thread = sThreads.get(name);
        if (thread == null) {
            thread = new ServiceThread(name);
            sThreads.put(name, thread);
        }
        return thread;
    }
}

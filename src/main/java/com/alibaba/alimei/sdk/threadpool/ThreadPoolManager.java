package com.alibaba.alimei.sdk.threadpool;

import java.util.EnumMap;

/**
 * One shared worker per priority: getInstance(priority).execute(runnable) runs the runnable in the
 * background at that priority.
 */
public class ThreadPoolManager {

    private static final EnumMap<ThreadPriority, AlimeiThread> THREADS = new EnumMap<>(ThreadPriority.class);

    private ThreadPoolManager() {
    }

    public static synchronized AlimeiThread getInstance(ThreadPriority priority) {
        ThreadPriority key = priority == null ? ThreadPriority.NORMAL : priority;
        AlimeiThread thread = THREADS.get(key);
        if (thread == null) {
            thread = AlimeiThreadFactory.newThread(key);
            THREADS.put(key, thread);
        }
        return thread;
    }
}

/*
 * Static factory for thread objects: each call builds a new instance of a private subclass of
 * ThreadImpl or ScheduledThreadImpl and returns it as an AlimeiThread or ScheduledThread.
 */
package com.alibaba.alimei.sdk.threadpool;

import com.alibaba.alimei.sdk.threadpool.impl.ScheduledThreadImpl;
import com.alibaba.alimei.sdk.threadpool.impl.ThreadImpl;

/**
 * 线程工厂<br/>
 */
public class AlimeiThreadFactory {

    /**
     * 创建线程<br/>
     *
     * @return
     */
    public static AlimeiThread newThread() {
        return new InnerThreadImpl();
    }

    /**
     * 创建线程<br/>
     *
     * @param priority
     * @return
     */
    public static AlimeiThread newThread(ThreadPriority priority) {
        return new InnerThreadImpl(priority);
    }

    /**
     * 创建定时线程<br/>
     *
     * @return
     */
    public static ScheduledThread newScheduledThread() {
        return new InnerScheduledThread();
    }

    private static class InnerThreadImpl extends ThreadImpl {

        public InnerThreadImpl() {
        }

        /**
         * The priority is applied at construction through setPriority, while the no-argument
         * constructor sets none itself.
         */
        public InnerThreadImpl(ThreadPriority priority) {
            setPriority(priority);
        }
    }

    private static class InnerScheduledThread extends ScheduledThreadImpl {

        public InnerScheduledThread() {
        }
    }

}

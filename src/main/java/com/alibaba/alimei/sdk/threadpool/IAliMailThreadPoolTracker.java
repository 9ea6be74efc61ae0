package com.alibaba.alimei.sdk.threadpool;

/**
 * 线程池跟踪接口。
 *
 */
public interface IAliMailThreadPoolTracker {

    /**
     * 对线程池进行跟踪，可以记录。
     *
     * @param threadPoolName 线程池名字
     * @param threadName     线程名字
     * @param trackType      跟踪类型
     * @param trackRemark    跟踪关注点信息
     */
    void track(String threadPoolName, String threadName, String trackType, String trackRemark);
}

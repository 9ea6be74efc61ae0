/*
 * Lets a checker hand over the threads it judged stuck and then signal that its analysis has
 * ended.
 */
package app.anr.detect;

import com.alibaba.android.dingtalk.anrcanary.base.lost.LostThreadInfo;

import java.util.Map;

public interface LostThreadCallback {

    /**
     * 当检测到存在问题的线程时
     * @param lostThreads 检测到的卡顿线程信息
     */
    void onThreadsLost(Map<Thread, LostThreadInfo> lostThreads);

    /**
     * 当分析任务结束时
     */
    void onFinish();
}

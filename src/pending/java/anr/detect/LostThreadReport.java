/*
 * Holds one lost-thread detection result: the detection type, the dead-loop degree, and two maps
 * from thread to its info, one named current and one previous. All four fields are final and set
 * once in the constructor. The maps are stored as given rather than copied, so changes the caller
 * later makes to them show through.
 */
package anr.detect;

import com.alibaba.android.dingtalk.anrcanary.base.lost.LostThreadInfo;
import com.alibaba.android.dingtalk.anrcanary.lost.DeadLoopDegree;
import com.alibaba.android.dingtalk.anrcanary.lost.LostThreadDetectType;

import java.util.Map;

public class LostThreadReport {

    private final LostThreadDetectType detectType;
    private final DeadLoopDegree degree;
    private final Map<Thread, LostThreadInfo> currentThreads;
    private final Map<Thread, LostThreadInfo> previousThreads;

    public LostThreadReport(LostThreadDetectType detectType,
                            DeadLoopDegree degree,
                            Map<Thread, LostThreadInfo> currentThreads,
                            Map<Thread, LostThreadInfo> previousThreads) {
        this.detectType = detectType;
        this.degree = degree;
        this.currentThreads = currentThreads;
        this.previousThreads = previousThreads;
    }

}

/*
 * Lost-thread detector that reports itself disabled with a threshold of Float.MAX_VALUE, and
 * treats a thread as blocked when its trace repeats or it is flagged as always blocked.
 */
package anr.detect;

import com.alibaba.android.dingtalk.anrcanary.base.lost.LostThreadInfo;

public class FastLostThreadDetector extends LostThreadDetector {
    public FastLostThreadDetector(LoopDetectCallback callback) {
        super(callback);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public float getThreshold() {
        return Float.MAX_VALUE;
    }

    @Override
    public boolean isBlocked(LostThreadInfo lostThread) {
        return lostThread.isSameTrace() || lostThread.isAlwaysBlocked();
    }
}

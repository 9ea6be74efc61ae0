/*
 * Asks the lost-thread detector for a SAMPLE detection on each RepeatingTask tick, at the interval
 * AnrConfig.getSampleInterval() gives.
 */
package app.anr.timer;

import com.alibaba.android.dingtalk.anrcanary.core.LostThreadDetector;
import com.alibaba.android.dingtalk.anrcanary.lost.LostThreadDetectType;

import landanor.AnrConfig;

public class SampleTask extends RepeatingTask {
    private final LostThreadDetector detector;

    public SampleTask(LostThreadDetector detector) {
        super(AnrConfig.getSampleInterval());
        this.detector = detector;
    }

    @Override
    public void execute() {
        // With a null detector each tick does nothing.
        if (null != detector) {
            detector.startDetect(LostThreadDetectType.SAMPLE);
        }
    }
}

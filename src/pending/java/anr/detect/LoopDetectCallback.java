/*
 * Callback for lost-thread detectors that also learns when a detector has finished.
 */
package anr.detect;

import app.anr.detect.LostThreadCallback;

public interface LoopDetectCallback extends LostThreadCallback {

    /**
     * 检测完成回调
     */
    void onDetectFinished(LostThreadDetector detector);

}

/*
 * Hands out lost-thread detectors from a lazily created singleton: fast-detect types share one
 * cached FastLostThreadDetector, while every other type gets a fresh HighCpuLoopDetector on each
 * call.
 */
package anr.detect;

import com.alibaba.android.dingtalk.anrcanary.lost.LostThreadDetectType;

public class DetectorFactory {
  private volatile FastLostThreadDetector detector;

  /**
   * Double-checked locking on the volatile field builds the shared detector once; the callback
   * from the first call is kept, and callbacks passed later are ignored.
   */
  private FastLostThreadDetector getFastDetector(LoopDetectCallback callback) {
    if (detector == null) {
      synchronized (this) {
        if (detector == null) {
          detector = new FastLostThreadDetector(callback);
        }
      }
    }
    return detector;
  }

  public LostThreadDetector createDetector(LostThreadDetectType type, LoopDetectCallback callback) {
    if (type.isFastDetect()) {
      return getFastDetector(callback);
    }
    return new HighCpuLoopDetector(callback);
  }

  private DetectorFactory() {}

  public static DetectorFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Holder class defers creating the singleton until getInstance first runs, relying on class
   * initialization for thread safety.
   */
  private static class InstanceHolder {
    private static final DetectorFactory INSTANCE = new DetectorFactory();
  }
}

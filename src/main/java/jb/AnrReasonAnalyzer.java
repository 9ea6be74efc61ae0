package jb;

/**
 * Told by the list views when a touch starts on an idle list (true) and when it ends (false).
 */
public interface AnrReasonAnalyzer {

    void onTouchStateChanged(boolean touching);
}

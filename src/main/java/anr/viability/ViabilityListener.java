package anr.viability;

import com.alibaba.android.dingtalk.anrcanary.base.viability.ViabilityResult;
import com.alibaba.android.dingtalk.anrcanary.base.viability.ViabilityType;

/**
 * viability listener.
 */
public interface ViabilityListener {
    /**
     * notify viability changed.
     *
     * @param type perspective.
     * @param result new viability.
     * @param limit limit value.
     */
    void onViabilityChanged(ViabilityType type, ViabilityResult result, int limit);
}

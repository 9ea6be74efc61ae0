/*
 * Combines a fractional alpha with the RGB bits of a color into one ARGB int.
 */
package app.util4;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class ColorUtils2 {
    private static transient IpChange $ipChange;

    public static int withAlpha(float alpha, int color) {
        if (AndroidInstantRuntime.support($ipChange, "625147293")) {
            return ((Integer) $ipChange.ipc$dispatch("625147293", new Object[]{Float.valueOf(alpha), Integer.valueOf(color)})).intValue();
        }

        // alpha is scaled and clamped to 0–255, so 0.5 gives 127 and 1.5 gives 255; color's own
        // alpha byte is dropped.
        int colorInt = (int) (alpha * 255);
        return (Math.min(255, Math.max(0, colorInt)) << 24) + (color & 0xffffff);
    }
}

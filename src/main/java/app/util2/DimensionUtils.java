/*
 * Converts a size in a unit such as dp or sp into pixels using a context's display metrics, or the
 * system's metrics when no context is given; dpToPx rounds the result to a whole pixel.
 */
package app.util2;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * 像素计量单位转换类
 */
public class DimensionUtils {
    /**
     * When the runtime reports support for a method id, that method forwards its arguments through
     * this hook and returns its result instead of running its own body.
     */
    private static transient IpChange $ipChange;

    public static float convertDimension(Context context, int unit, float size) {
        if (AndroidInstantRuntime.support($ipChange, "-1837922378")) {
            return ((Float) $ipChange.ipc$dispatch("-1837922378", new Object[]{context, Integer.valueOf(unit), Float.valueOf(size)})).floatValue();
        }
        // A null context falls back to Resources.getSystem(), which gives the default display's
        // metrics.
        return TypedValue.applyDimension(unit, size, (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics());
    }

    public static int dpToPx(Context context, float densityPixel) {
        if (AndroidInstantRuntime.support($ipChange, "1490745365")) {
            return ((Integer) $ipChange.ipc$dispatch("1490745365", new Object[]{context, Float.valueOf(densityPixel)})).intValue();
        }
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: density 1.5
        // and 3dp give 4.5 + 0.5 = 5.0, so 5px. Unlike convertDimension, a null context throws
        // here.
        return (int) ((context.getResources().getDisplayMetrics().density * densityPixel) + 0.5f);
    }
}

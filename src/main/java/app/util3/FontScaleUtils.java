/*
 * Scales a font size by a factor that a fixed lookup table picks from the user's font-scale
 * preference.
 */
package app.util3;

import java.util.HashMap;

import app.calendar.CalendarHolder;
import app.common.PreferenceUtils;

public class FontScaleUtils {
    /**
     * Built on first use and kept after that; keys are matched by exact Float equality.
     */
    private static HashMap<Float, Float> scaleTable;

    public static float scaleFont(float f) {
        return f * scaleFor(getUserFontScale());
    }

    /**
     * Non-positive scales count as 1.0. A stored 1.2 gives 1.1, so a size of 16 becomes 17.6. Any
     * value missing from the table, such as 1.3 or 2.0, gives 1.4.
     */
    private static float scaleFor(float f) {
        if (f <= 0.0f) {
            f = 1.0f;
        }
        if (scaleTable == null) {
            scaleTable = new HashMap();
            scaleTable.put(Float.valueOf(0.8f), Float.valueOf(0.95f));
            scaleTable.put(Float.valueOf(1.0f), Float.valueOf(1.0f));
            scaleTable.put(Float.valueOf(1.2f), Float.valueOf(1.1f));
            scaleTable.put(Float.valueOf(1.4f), Float.valueOf(1.3f));
            scaleTable.put(Float.valueOf(1.6f), Float.valueOf(1.4f));
            scaleTable.put(Float.valueOf(1.8f), Float.valueOf(1.4f));
        }
        Float f2 = scaleTable.get(Float.valueOf(f));
        return f2 != null ? f2.floatValue() : 1.4f;
    }

    private static float getUserFontScale() {
        return PreferenceUtils.getFloat2(CalendarHolder.getApplication(), "pref_font_scale", 1.0f);
    }
}

/*
 * Converts between color strings and ARGB ints, turning empty or unparsable input into 0.
 */
package app.util6;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils2 {
    public static int parseColor(String sColor) {
        if(TextUtils.isEmpty(sColor)) {
            return 0;
        }

        try {
            if(sColor.startsWith("#")) {
                return Color.parseColor(sColor);
            }

            // A "0x" prefix is swapped for "#", so "0x112233" is parsed as "#112233".
            if(sColor.startsWith("0x")) {
                return Color.parseColor("#" + sColor.substring(2));
            }

            return Color.parseColor(sColor);
        } catch(Exception e) {
            return 0;
        }
    }

    public static String formatColor(int color) {
        // Alpha is masked off: 0xFF112233 formats as "#112233".
        return String.format("#%06X", (0xFFFFFF & color));
    }
}

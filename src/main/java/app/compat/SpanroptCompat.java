/*
 * Picks a QueuedWork-related workaround by API level. Below O it swaps the queue through
 * QueuedWorkCompat, and O through R go to SpanroptLegacyCompat. S through 37 log and return the
 * library's isEnabled flag, and any later level returns false.
 */
package app.compat;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class SpanroptCompat {
    public static boolean applySpanroptFix(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return QueuedWorkCompat.replacePendingWorkQueue();
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            return SpanroptLegacyCompat.applyFix();
        }

        // API31~37
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Build.VERSION.SDK_INT <= 37) {
            boolean enabled = com.alibaba.alimei.lanucher.spanropt.QueuedWorkCompat.isEnabled();
            Log.e("SPANROptCompat", "SPANROpt31 fix result=" + enabled);
            return enabled;
        }

        return false;
    }
}

package app.compat;

import android.util.Log;

import com.alibaba.alimei.lanucher.spanropt.LinkedListProxyForFinishers;

import java.lang.reflect.Field;
import java.util.LinkedList;

/**
 * The SharedPreferences-apply fix for Android 8 to 11: QueuedWork's static sFinishers list is
 * replaced by LinkedListProxyForFinishers through reflection. Any reflective failure leaves the
 * list as it was and answers false.
 */
public class SpanroptLegacyCompat {
    public static boolean applyFix() {
        try {
            Class<?> cls = Class.forName("android.app.QueuedWork");
            Field finishersField = cls.getDeclaredField("sFinishers");
            finishersField.setAccessible(true);
            Object finishers = finishersField.get(null);
            if (finishers instanceof LinkedListProxyForFinishers) {
                return true;
            }
            finishersField.set(null, new LinkedListProxyForFinishers((LinkedList) finishers));
            return true;
        } catch (Throwable t) {
            Log.e("SPANROptCompat", "SPANROpt legacy fix exception = " + t.getLocalizedMessage(), t);
            return false;
        }
    }
}

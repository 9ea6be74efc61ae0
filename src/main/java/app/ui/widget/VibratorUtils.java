/*
 * Vibrates the device for a given number of milliseconds through the system vibrator service.
 */
package app.ui.widget;

import android.content.Context;
import android.os.Vibrator;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class VibratorUtils {
    private static transient IpChange $ipChange;
    private static Vibrator vibrator;

    public static void vibrate(Context context, int duration) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1717042377")) {
            ipChange.ipc$dispatch("1717042377", new Object[]{context, new Integer(duration)});
            return;
        }
        // The service is looked up again on every call and overwrites the static field. If there
        // is no such service the lookup yields null and nothing happens.
        vibrator = (Vibrator) context.getApplicationContext().getSystemService("vibrator");
        Vibrator vibrator2 = vibrator;
        if (vibrator2 != null) {
            // The int duration widens to the long millisecond count that Vibrator.vibrate takes.
            vibrator2.vibrate(duration);
        }
    }
}

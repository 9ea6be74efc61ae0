/*
 * Reports the device screen size as a two-element array of width then height.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class DisplayUtils {
    private static transient IpChange $ipChange;

    public static int[] getScreenSize(Context context) {
        IpChange ipChange = $ipChange;
        // When a patch dispatcher is installed for this method, the call is handed to it and its
        // result returned in place of the body below.
        if (AndroidInstantRuntime.support(ipChange, "-1379446699")) {
            return (int[]) ipChange.ipc$dispatch("-1379446699", new Object[]{context});
        }
        // The window manager lookup can yield null, so it is checked before use.
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        if (windowManager != null) {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            return new int[]{point.x, point.y};
        }
        // Without a window manager the method returns a fixed pair instead of failing, so callers
        // always get two entries.
        return new int[]{720, 1280};
    }
}

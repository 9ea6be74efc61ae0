/*
 * Static helpers for array search and device state: contains builds on the linear equals search in
 * indexOf, while getSdkVersion and isSdCardMounted read Build and Environment.
 */
package app.util4;

import android.os.Build;
import android.os.Environment;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * @class: SystemUtils
 * @description: 系统辅助类
 **/

public class SystemUtils {
    private static transient IpChange $ipChange;


    /**
     * 获取元素在数组中的位置索引值
     *
     * @throws NullPointerException
     */
    public static int indexOf(Object[] array, Object element) {
        if (AndroidInstantRuntime.support($ipChange, "1717229368")) {
            return ((Integer) $ipChange.ipc$dispatch("1717229368", new Object[]{array, element})).intValue();
        }

        // array must be non-null, and equals is called on each element up to a match, so a null
        // element before it throws; element itself may be null.
        int len = array.length;

        // The first match wins, so with duplicates the lowest index is returned.
        for (int i = 0; i < len; ++i) {
            if (array[i].equals(element)) {
                return i;
            }
        }

        return -1;
    }


    public static boolean contains(Object[] array, Object element) {
        if (AndroidInstantRuntime.support($ipChange, "1000395200")) {
            return ((Boolean) $ipChange.ipc$dispatch("1000395200", new Object[]{array, element})).booleanValue();
        }

        return indexOf(array, element) < 0 ? false : true;
    }

    /**
     * 获取System Version
     */
    public static int getSdkVersion() {
        if (AndroidInstantRuntime.support($ipChange, "1915893341")) {
            return ((Integer) $ipChange.ipc$dispatch("1915893341", new Object[0])).intValue();
        }

        try {
            // Build.VERSION.SDK holds the API level as text; if it does not parse, 0 is returned.
            return Integer.valueOf(Build.VERSION.SDK).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 判断是否插卡
     */
    public static boolean isSdCardMounted() {
        if (AndroidInstantRuntime.support($ipChange, "228212467")) {
            return ((Boolean) $ipChange.ipc$dispatch("228212467", new Object[0])).booleanValue();
        }

        // Only the exact MEDIA_MOUNTED state counts, so a read-only mount gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}

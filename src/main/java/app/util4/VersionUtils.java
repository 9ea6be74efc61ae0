/*
 * Compares two dotted version strings numerically, one segment at a time, after padding the
 * shorter to the length of the longer.
 */
package app.util4;

import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.Arrays;

public class VersionUtils {
    private static transient IpChange $ipChange;


    /**
     * 版本号比较
     *
     * @param version          当前版本
     * @param compareToVersion 对比版本
     * @return 1 当前版本较新，-1 当前版本较旧，0 相同，-2 参数无效
     */
    public static int compareVersion(String version, String compareToVersion) {
        if (AndroidInstantRuntime.support($ipChange, "-932639364")) {
            return ((Integer) $ipChange.ipc$dispatch("-932639364", new Object[]{version, compareToVersion})).intValue();
        }
        if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(compareToVersion)) {
            // fromArr holds compareToVersion and toArr holds version, so a larger toArr segment
            // means version is newer and yields 1.
            String[] fromArr = compareToVersion.split("\\.");
            String[] toArr = version.split("\\.");
            // Missing segments count as "0", so "1.2" equals "1.2.0", while "1.2" against "1.2.1"
            // returns -1.
            if (fromArr.length < toArr.length) {
                String[] newarr = new String[toArr.length];
                System.arraycopy(fromArr, 0, newarr, 0, fromArr.length);
                Arrays.fill(newarr, fromArr.length, newarr.length, "0");
                fromArr = newarr;
            } else if (fromArr.length > toArr.length) {
                String[] newarr2 = new String[fromArr.length];
                System.arraycopy(toArr, 0, newarr2, 0, toArr.length);
                Arrays.fill(newarr2, toArr.length, newarr2.length, "0");
                toArr = newarr2;
            }

            // The first differing segment decides, so later segments, even invalid ones, are never
            // read.
            try {
                for (int i = 0; i < toArr.length; i++) {
                    // Empty segments, as in "1..2", also count as 0.
                    if (TextUtils.isEmpty(toArr[i])) {
                        toArr[i] = "0";
                    }
                    if (TextUtils.isEmpty(fromArr[i])) {
                        fromArr[i] = "0";
                    }
                    // Integer comparison makes "1.10" newer than "1.9"; reaching a non-numeric
                    // segment such as "0-beta" in "1.0-beta" gives -2.
                    int temp = Integer.valueOf(toArr[i]).intValue();
                    int temp2 = Integer.valueOf(fromArr[i]).intValue();
                    if (temp2 < temp) {
                        return 1;
                    }
                    if (temp2 > temp) {
                        return -1;
                    }
                }
                return 0;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return -2;
            }
        }
        return -2;
    }
}

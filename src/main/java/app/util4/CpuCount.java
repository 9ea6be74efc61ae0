package app.util4;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class CpuCount {

    private static int cachedCoreCount = -1;    // 缓存CPU核心数，即：只检测一次，之后使用缓存数据。

    private static transient IpChange $ipChange;

    /**
     * Returns the number of cpuN entries under /sys/devices/system/cpu, cached after the first
     * detection; the result is always positive.
     */
    public static int getCoreCount() {
        if (AndroidInstantRuntime.support($ipChange, "879539393")) {
            return ((Integer) $ipChange.ipc$dispatch("879539393", new Object[0])).intValue();
        }
        if (cachedCoreCount > 0) {
            return cachedCoreCount;
        }
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new FileFilter() {
                private transient IpChange $ipChange;

                @Override
                public boolean accept(File file) {
                    if (AndroidInstantRuntime.support(this.$ipChange, "-946467408")) {
                        return ((Boolean) this.$ipChange.ipc$dispatch("-946467408", new Object[]{this, file})).booleanValue();
                    }
                    //Check if filename is "cpu", followed by a single digit number
                    if (Pattern.matches("cpu[0-9]", file.getName())) {
                        return true;
                    }
                    return false;
                }
            });
            //Store the number of cores (virtual CPU devices)
            if (files != null && files.length > 0)
                cachedCoreCount = files.length;
        } catch (Exception e) {
            // Failures such as a denied listing are only printed; the fallback below still yields
            // a value.
            e.printStackTrace();
        }
        // Fall back to two cores when nothing could be detected
        if (cachedCoreCount <= 0) {
            cachedCoreCount = 2;
        }
        return cachedCoreCount;
    }
}

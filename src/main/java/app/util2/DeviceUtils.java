/*
 * Answers small device queries: it extracts the version text that follows the Chrome_sub token in
 * a user-agent string, checks whether the process is 64-bit, checks whether the system root
 * directory is writable, and combines the supported-ABI set with the fake-model check. Only the
 * user-agent parser has its own logic. The ABI queries delegate to Abi64Utils and share its cached
 * sets.
 */
package app.util2;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.File;
import java.util.Set;

import app.log4.Logger2;

public class DeviceUtils {
    private static transient IpChange $ipChange;

    public static String parseChromeVersion(String userAgent) {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "-828226511")) {
            return (String) $ipChange.ipc$dispatch("-828226511", new Object[]{userAgent});
        } else {
            if (TextUtils.isEmpty(userAgent)) {
                return String.valueOf(Integer.MAX_VALUE);
            }
            String[] strSegments = userAgent.split(" ");
            if (strSegments == null || strSegments.length < 0) {
                return String.valueOf(Integer.MAX_VALUE);
            }
            String Chrome_sub = "Chrome/";
            int Chrome_len = Chrome_sub.length();
            String defaultChromeVer = String.valueOf(Integer.MAX_VALUE);
            try {
                for (String segment : strSegments) {
                    if (!TextUtils.isEmpty(segment)) {
                        segment = segment.trim();
                        int index = segment.indexOf(Chrome_sub);
                        if (index != -1) {
                            return segment.substring(index + Chrome_len);
                        }
                    }
                }

                return defaultChromeVer;
            } catch (Throwable t) {
                Logger2.errorWithThrowable("DeviceUtils", t);
                return String.valueOf(Integer.MAX_VALUE);
            }
        }
    }

    /**
     * 检测是否为64位运行时，android6.0之前检测art lib目录
     */
    public static boolean is64BitDevice() {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "-500509927")) {
            return (Boolean) $ipChange.ipc$dispatch("-500509927", new Object[0]);
        } else {
            return Abi64Utils.is64BitRuntime();
        }
    }

    /**
     * Checks the directory from Environment.getRootDirectory() for existence and for write
     * permission as seen by this process.
     */
    public static boolean isRootDirWritable() {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "1863098866")) {
            return (Boolean) $ipChange.ipc$dispatch("1863098866", new Object[0]);
        } else {
            File root = new File(Environment.getRootDirectory().getAbsolutePath());

            return root.exists() && root.canWrite();
        }
    }

    /**
     * Returns true only when arm64-v8a is among the supported ABIs and the model is neither a
     * built-in nor a listed fake model. For example, an arm64 device whose model is in the stored
     * list returns false.
     */
    public static boolean shouldUseArm32Fallback(Context context) {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "1354670239")) {
            return (Boolean) $ipChange.ipc$dispatch("1354670239", new Object[]{context});
        } else {
            Set<String> supportedAbis = Abi64Utils.getSupportedAbis();
            if (supportedAbis.contains("arm64-v8a") && !Abi64Utils.isFakeDevice(context)) {
                return true;
            } else {
                return false;
            }
        }
    }
}

/*
 * Decides once whether the device can run Dexposed, then loads it. The device must be on Dalvik,
 * not report an x86 ABI and not be YunOS, and the answer is cached in static flags. loadDexposed
 * first tries the Lanvalio route. Only if that throws does it load a native library chosen by API
 * level, and it records a successful load so later calls return early. The VM probes are also
 * exposed separately for HostEnvImpl.
 */
package com.taobao.barrier.env;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.taobao.barrier.core.BarrierManager;
import com.taobao.barrier.core.hack.LanvalioHack;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DexposedUtil {

    /**
     * Only meaningful once isCheckedDeviceSupport is true. Before that it holds the default false.
     */
    private static boolean isDeviceSupportable = false;
    /**
     * Set in the finally block, so even a probe that throws marks the check as done. The answer
     * then stays at whatever isDeviceSupportable held, normally false.
     */
    private static boolean isCheckedDeviceSupport = false;
    /**
     * Set only after System.loadLibrary succeeds. A successful Lanvalio call leaves it false, so
     * every later call repeats the Lanvalio attempt.
     */
    private static boolean isLoadedSO = false;

    public static void loadDexposed(Context context) {
        if (isDeviceSupport()) {
            if (isLoadedSO) {
                return;
            }
            // Dexposed may already be initialized through lanvalio
            boolean isUseLanvalio = LanvalioHack.initDexposedThroughLanvalio(context);
            if (isUseLanvalio) {
                return;
            }

            try {
                // API levels 9 and 10 get a separate library build. All other supported levels use
                // the common one.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD) {
                    System.loadLibrary("dexposed2.3");
                } else {
                    System.loadLibrary("dexposed");
                }
                // Skipped when loadLibrary throws. The failure is only logged, and the next call
                // tries again.
                isLoadedSO = true;
            } catch (Throwable e) {
                Log.e(BarrierManager.TAG, "Exception happened during load dexposed so.", e);
            }
        }
    }

    /**
     * Synchronized so concurrent first callers run the probes, including the getprop process, only
     * once.
     */
    public synchronized static boolean isDeviceSupport() {
        try {
            if (isCheckedDeviceSupport) {
                return isDeviceSupportable;
            }

            if (isDalvikMode() && !isX86CPU() && !isYunOS()) {
                isDeviceSupportable = true;
            } else {
                isDeviceSupportable = false;
            }
        } finally {
            Log.d(BarrierManager.TAG, String.format("current device support = %s", String.valueOf(isDeviceSupportable)));
            isCheckedDeviceSupport = true;
        }

        return isDeviceSupportable;
    }

    /**
     * Below KitKat this is always true, and from API 21 on always false. On API 19 and 20, where
     * either runtime may be active, only a java.vm.version starting with "1" counts as Dalvik. A
     * version starting with "2" or a null version gives false.
     */
    static boolean isDalvikMode() {
        boolean isDalvik = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH){
                String vmVersion = System.getProperty("java.vm.version");
                if(vmVersion == null || !vmVersion.startsWith("1")){
                    isDalvik = false;
                }
            }
            else{
                isDalvik = false;
            }
        }

        return isDalvik;
    }

    /**
     * Mirrors isDalvikMode: always true from API 21 on and always false below KitKat. On API 19
     * and 20 it is true only for a java.vm.version starting with "2". A null version therefore
     * makes both probes false.
     */
    static boolean isARTMode() {
        boolean isArtMode = true;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH){
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH){
                String vmVersion = System.getProperty("java.vm.version");
                if(vmVersion == null || !vmVersion.startsWith("2")){
                    isArtMode = false;
                }
            }
            else{
                isArtMode = false;
            }
        }

        return isArtMode;
    }

    /**
     * Runs getprop and reads only the first output line. Any exception leaves the answer false.
     */
    static boolean isX86CPU() {
        boolean isX86 = false;

        Process process = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            isr = new InputStreamReader(process.getInputStream());
            br = new BufferedReader(isr);
            String line = br.readLine();
            // A substring test, so both "x86" and "x86_64" ABIs count as x86.
            if (line != null && line.contains("x86")) {
                isX86 = true;
            }
        } catch (Exception e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e) {
                }
            }
            // Runs after the streams are closed, so the child process is ended even when reading
            // failed.
            destroyProc(process);
        }

        return isX86;
    }

    /**
     * 根据YunOS系统特有属性，判断是否是运行在YunOS上<br/>
     */
    static boolean isYunOS() {
		/*
		 * method1.判断包含属性"ro.yunos.version"
		 */
        String yunOSKey = "ro.yunos.version";
        // Both values stay null if the reflective lookup fails, which makes the method return
        // false.
        String yunOSSystemProperty = null;

		/*
		 *  method2.判断虚拟机名称"java.vm.name"是否包含lemur字段
		 */
        String model = null;

        try {
            // SystemProperties is not public API, so it is reached through reflection. The single
            // get(String) method serves both lookups.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            yunOSSystemProperty = (String) get.invoke(null, yunOSKey);// android.os.SystemProperties.get
            model = (String) get.invoke(null, "java.vm.name"); //dalvik/lemur
        } catch (NoSuchMethodException e) {
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }

        // True when the VM name contains "lemur" in any case, or when the YunOS property is
        // non-blank after trimming.
        return ((model != null && model.toLowerCase().contains("lemur")) || // isLemur
                (yunOSSystemProperty != null && yunOSSystemProperty.trim().length() > 0));
    }

    /**
     * exitValue throws IllegalThreadStateException while the process is still running. So destroy
     * is called only for a process that has not exited, and any error it raises is swallowed.
     */
    private static void destroyProc(Process proc) {

        if (proc != null) {
            boolean isExit = false;
            try {
                proc.exitValue();
                isExit = true;
            } catch (IllegalThreadStateException e) {
            }

            if (!isExit) {
                try {
                    proc.destroy();
                } catch (Throwable e) {
                }
            }
        }
    }

}

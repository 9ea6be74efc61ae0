/*
 * Finds the current process's name to tell the app's main process from others, and can end the
 * process after a short delay. getCurrentProcessName tries three sources in turn, a reflective
 * ActivityThread call, the ActivityManager running-process list, then /proc/<pid>/cmdline, and
 * caches the first non-empty answer in cachedProcessName. isMainProcess compares that name with
 * the package name. The cache is a plain static field with no locking.
 */
package app.util4;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtils {
    private static transient IpChange $ipChange;

    /**
     * An empty value means every lookup failed; the emptiness check in getCurrentProcessName sends
     * later calls through the lookups again instead of reusing it.
     */
    private static String cachedProcessName;

    private static String getProcessNameFromProc() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-91076889")) {
            return (String) ipChange.ipc$dispatch("-91076889", new Object[0]);
        }
        BufferedReader bufferedReader = null;
        String processName;
        try {
            int myPid = Process.myPid();
            bufferedReader = new BufferedReader(new FileReader("/proc/" + myPid + "/cmdline"));
            // The file holds NUL-separated arguments, often with trailing NUL padding; trim()
            // strips leading and trailing characters up to U+0020, NUL included, so the package
            // name followed by several NULs reduces to the name alone.
            processName = bufferedReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable th) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable th2) {
                }
            }
            // Any failure opening or reading the file gives null, leaving the caller to fall back
            // to an empty name.
            return null;
        }
        try {
            bufferedReader.close();
        } catch (Throwable th) {
        }
        return processName;
    }

    private static String getProcessNameFromManager(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "488026309")) {
            return (String) ipChange.ipc$dispatch("488026309", new Object[]{context});
        }
        if (context == null) {
            return null;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        if (activityManager == null) {
            return null;
        }
        try {
            int myPid = Process.myPid();
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                    // Entries are matched by pid; a null list, no match or any exception from the
                    // system service yields null.
                    if (runningAppProcessInfo != null && runningAppProcessInfo.pid == myPid) {
                        return runningAppProcessInfo.processName;
                    }
                }
                return null;
            }
            return null;
        } catch (Throwable th) {
            return null;
        }
    }

    @SuppressLint({"PrivateApi"})
    private static String getProcessNameFromActivityThread() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-858530731")) {
            return (String) ipChange.ipc$dispatch("-858530731", new Object[0]);
        }
        try {
            // currentProcessName is a hidden framework method reached by reflection; if it is
            // missing or blocked, the Throwable catch returns null and the next source is tried.
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentProcessName");
            declaredMethod.setAccessible(true);
            return (String) declaredMethod.invoke(null);
        } catch (Throwable th) {
            return null;
        }
    }

    public static String getCurrentProcessName(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-9842201")) {
            return (String) ipChange.ipc$dispatch("-9842201", new Object[]{context});
        }
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }
        // Try ActivityThread first, then ActivityManager, then /proc
        cachedProcessName = getProcessNameFromActivityThread();
        if (TextUtils.isEmpty(cachedProcessName)) {
            cachedProcessName = getProcessNameFromManager(context);
            if (TextUtils.isEmpty(cachedProcessName)) {
                cachedProcessName = getProcessNameFromProc();
            }
        }
        // Turning null into an empty string keeps the return non-null for callers.
        if (cachedProcessName == null) {
            cachedProcessName = "";
        }
        return cachedProcessName;
    }

    public static boolean isMainProcess(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1979888626")) {
            return ((Boolean) ipChange.ipc$dispatch("1979888626", new Object[]{context})).booleanValue();
        } else if (context == null) {
            return true;
        } else {
            String currentProcessName = getCurrentProcessName(context);
            String packageName = context.getPackageName();
            // A null context or an unknown name counts as the main process; a secondary process
            // named like "pkg:remote" differs from the package name and returns false.
            return TextUtils.isEmpty(currentProcessName) || TextUtils.equals(currentProcessName, packageName);
        }
    }

    public static void killProcessDelayed(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1883456397")) {
            ipChange.ipc$dispatch("-1883456397", new Object[]{context});
        } else if (context == null) {
        } else {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread; the kill fires 300 ms later.
            new Handler().postDelayed(() -> killCurrentProcess(), 300L);
        }
    }

    private static void killCurrentProcess() {
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}

/*
 * Finds the current process's name once and keeps it in a static field. It tries ActivityThread
 * reflection first, then ActivityManager's running-process list, then /proc/<pid>/cmdline, and
 * stores "" if all three fail. Each lookup catches its own failures and returns null so the next
 * one runs. isMainProcess and getCurrentProcessSimpleName both build on that cached name.
 */
package com.alibaba.doraemon;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.List;

@SuppressLint("PrivateApi")
public class ProcessUtils {
    private static transient IpChange $ipChange;

    /**
     * Only a non-empty name short-circuits later calls. If every lookup failed, the stored ""
     * fails the isEmpty test and all three lookups run again. The method is not synchronized, so
     * concurrent first calls may each run the lookups, with the last write winning.
     */
    public static String getCurrentProcessName(Context context) {
        final IpChange $ipChange = ProcessUtils.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1762759095")) {
            return (String) $ipChange.ipc$dispatch("1762759095", new Object[]{context});
        }
        if (!TextUtils.isEmpty(sCurrentProcessName)) {
            return sCurrentProcessName;
        }
        sCurrentProcessName = getProcessNameFromReflection();
        if (TextUtils.isEmpty(sCurrentProcessName)) {
            //查原生的ActivityManagerService
            sCurrentProcessName = getProcessNameFromAms(context);
        }
        if (TextUtils.isEmpty(sCurrentProcessName)) {
            //查内核
            sCurrentProcessName = getProcessNameFromKernel();
        }
        // Only the kernel step can leave null here; replacing it with "" means this method never
        // returns null.
        if (sCurrentProcessName == null) {
            sCurrentProcessName = "";
        }
        return sCurrentProcessName;
    }

    /**
     * A null context or an unknown name counts as the main process. Otherwise the name must equal
     * the package name: for package "com.example.app", "com.example.app:push" is not main.
     */
    public static boolean isMainProcess(Context context) {
        final IpChange $ipChange = ProcessUtils.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-917550558")) {
            return ((Boolean) $ipChange.ipc$dispatch("-917550558", new Object[]{context})).booleanValue();
        }
        if (context == null) {
            return true;
        }
        String processName = getCurrentProcessName(context);
        String pkgName = context.getPackageName();
        return TextUtils.isEmpty(processName) || TextUtils.equals(processName, pkgName);
    }

    private static String sCurrentProcessName;

    /**
     * Returns the name of the first running-process entry whose pid matches this process. A null
     * context, no ActivityManager, a null list or any Throwable gives null.
     */
    private static String getProcessNameFromAms(Context context) {
        final IpChange $ipChange = ProcessUtils.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-2034339691")) {
            return (String) $ipChange.ipc$dispatch("-2034339691", new Object[]{context});
        }
        if (context == null) {
            return null;
        }
        final ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        try {
            final int pid = Process.myPid();
            List<RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
            if (processInfoList != null) {
                for (RunningAppProcessInfo info : processInfoList) {
                    if (info != null && info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Throwable e) {
            // Ignore
        }
        return null;
    }

    /**
     * cmdline holds NUL-separated arguments and no newline, so readLine returns all of it. trim
     * then strips leading and trailing characters up to U+0020, which includes NUL padding.
     */
    private static String getProcessNameFromKernel() {
        final IpChange $ipChange = ProcessUtils.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1744059721")) {
            return (String) $ipChange.ipc$dispatch("-1744059721", new Object[0]);
        }
        BufferedReader reader = null;
        try {
            int currentPid = Process.myPid();
            reader = new BufferedReader(new FileReader("/proc/" + currentPid + "/cmdline"));
            String procName = reader.readLine();
            if (!TextUtils.isEmpty(procName)) {
                procName = procName.trim();
            }
            return procName;
        } catch (Throwable e) {
        } finally {
            // Closed in finally, so the reader is released on both the return path and the failure
            // path; a failing close is ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e) {
                }
            }
        }
        return null;
    }

    @SuppressLint("PrivateApi")
    private static String getProcessNameFromReflection() {
        final IpChange $ipChange = ProcessUtils.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-695537627")) {
            return (String) $ipChange.ipc$dispatch("-695537627", new Object[0]);
        }
        try {
            // currentProcessName is a static method, so it is invoked with a null receiver. Any
            // failure, such as the method being absent, returns null.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method getProcessName = activityThread.getDeclaredMethod("currentProcessName");
            getProcessName.setAccessible(true);

            return (String) getProcessName.invoke(null);
        } catch (Throwable e) {
        }
        return null;
    }

    public static final String PROCESS_MAIN = "MAIN";

    public static String getCurrentProcessSimpleName(Context context) {
        final IpChange $ipChange = ProcessUtils.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1368314267")) {
            return (String) $ipChange.ipc$dispatch("-1368314267", new Object[]{context});
        }
        String processName = getCurrentProcessName(context);
        if (!TextUtils.isEmpty(processName)) {
            // Only a name with exactly one colon yields a suffix: "com.example.app:push" gives
            // "push". "com.example.app", "a:b:c" and "com.example.app:" all give MAIN, the last
            // because split drops the trailing empty part.
            String []split = processName.split(":");
            if (split.length == 2) {
                return split[1];
            }
        }
        return PROCESS_MAIN;
    }
}

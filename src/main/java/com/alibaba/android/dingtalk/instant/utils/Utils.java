/*
 * Finds the name of the process this code runs in. It first matches the current pid against the
 * running app processes that ActivityManager reports, then falls back to reading
 * `/proc/<pid>/cmdline`; errors in either step are printed and swallowed.
 */
package com.alibaba.android.dingtalk.instant.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class Utils {

    public static String getMainProcess(Context context) {
        int currentPid = android.os.Process.myPid();
        String curProcName = null;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                // No break: the last process with a matching pid wins
                for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                    if (processInfo != null && processInfo.pid == currentPid) {
                        curProcName = processInfo.processName;
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // The fallback runs when the manager is null, no entry matched, the lookup threw, or the
        // matched name was empty.
        if (TextUtils.isEmpty(curProcName)) {
            FileInputStream in = null;
            InputStreamReader isr = null;
            BufferedReader reader = null;
            try {
                File file = new File("/proc/" + currentPid + "/cmdline");
                in = new FileInputStream(file);
                isr = new InputStreamReader(in);
                reader = new BufferedReader(isr);
                curProcName = reader.readLine();
                if(!TextUtils.isEmpty(curProcName)){
                    // `trim()` removes every char at or below a space, which includes the NUL
                    // bytes that `cmdline` uses as separators and terminator.
                    curProcName = curProcName.trim();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            } finally {
                // The reader, then the wrapper, then the raw stream are closed, each only if it
                // was opened before any failure.
                try {
                    if(reader != null){
                        reader.close();
                    }
                    if(isr != null){
                        isr.close();
                    }
                    if(in != null){
                        in.close();
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        // Null when both lookups fail.
        return curProcName;
    }
}

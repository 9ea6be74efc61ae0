/*
 * Builds the paths of the app's log and crash files under a per-package folder on external
 * storage, and packs the existing ones into a zip. Each path getter calls getLogDirectory, which
 * joins getExternalStorageRoot, "/log/" and the package name from FrameworkFacade's context. The
 * getters catch its exceptions and return an empty string. packLogs checks each path for an
 * existing file, gathers the files in a fixed order and hands them to ZipUtils. Each method first
 * offers the call to the $ipChange handler.
 */
package app.log3;

import android.os.Environment;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.FrameworkFacade;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogFileHelper {
    private static transient IpChange $ipChange;

    public static String getLogBackup1Path() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "894699961")) {
            return (String) ipChange.ipc$dispatch("894699961", new Object[0]);
        } else {
            try {
                // The files share one directory: log.txt with backups log.txt.1 and log.txt.2, and
                // crash.txt with crash.txt.1. Any exception from the directory lookup turns into
                // an empty path.
                return getLogDirectory() + "/log.txt.1";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    public static String getLogBackup2Path() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1587801658")) {
            return (String) ipChange.ipc$dispatch("1587801658", new Object[0]);
        } else {
            try {
                return getLogDirectory() + "/log.txt.2";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    public static String getCrashBackup1Path() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2039001734")) {
            return (String) ipChange.ipc$dispatch("-2039001734", new Object[0]);
        } else {
            try {
                return getLogDirectory() + "/crash.txt.1";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    public static String getCrashPath() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1041313894")) {
            return (String) ipChange.ipc$dispatch("1041313894", new Object[0]);
        } else {
            try {
                return getLogDirectory() + "/crash.txt";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    public static String getLogPath() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "222943683")) {
            return (String) ipChange.ipc$dispatch("222943683", new Object[0]);
        } else {
            try {
                return getLogDirectory() + "/log.txt";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    public static String getLogDirectory() throws Exception {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1835541183")) {
            return (String) ipChange.ipc$dispatch("-1835541183", new Object[0]);
        } else {
            // The package name is read before the try, so a failure in
            // FrameworkFacade.getContext() propagates just like one from the storage root.
            String packageName = FrameworkFacade.getContext().getPackageName();
            try {
                // With storage at /storage/emulated/0 and package com.example, the result is
                // /storage/emulated/0/log/com.example. Unmounted storage gives an empty root and
                // so /log/com.example.
                return getExternalStorageRoot() + "/log" + File.separator + packageName;
            } catch (Exception e) {
                throw e;
            }
        }
    }

    public static String getExternalStorageRoot() throws Exception {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1017245364")) {
            return (String) ipChange.ipc$dispatch("1017245364", new Object[0]);
        }
        try {
            // Only the exact state "mounted" counts. Read-only or removed storage yields an empty
            // string rather than an exception.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                return Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            return "";
        } catch (Exception e) {
            throw e;
        }
    }

    public static String packLogs() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1674525771")) {
            return (String) ipChange.ipc$dispatch("-1674525771", new Object[0]);
        } else {
            List<File> arrayList = new ArrayList<>();
            File file = new File(getLogPath());
            // Missing files are skipped, so the list holds 0 to 5 files in the order log, two log
            // backups, crash, crash backup.
            if (file.exists()) {
                arrayList.add(file);
            }
            File file2 = new File(getLogBackup1Path());
            if (file2.exists()) {
                arrayList.add(file2);
            }
            File file3 = new File(getLogBackup2Path());
            if (file3.exists()) {
                arrayList.add(file3);
            }
            File file4 = new File(getCrashPath());
            if (file4.exists()) {
                arrayList.add(file4);
            }
            File file5 = new File(getCrashBackup1Path());
            if (file5.exists()) {
                arrayList.add(file5);
            }
            try {
                File file6 = new File(getLogDirectory(), "log.zip");
                // Any earlier log.zip is deleted before ZipUtils.zipFiles writes to the same path.
                if (file6.exists()) {
                    file6.delete();
                }
                ZipUtils.zipFiles(arrayList, file6);
                return file6.getAbsolutePath();
            } catch (Exception e) {
                // Any failure, whether in the directory lookup or in zipping, returns null instead
                // of a path, so callers must check for it.
                e.printStackTrace();
                return null;
            }
        }
    }
}
